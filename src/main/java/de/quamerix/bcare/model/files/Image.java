/*
 * Image file data whose pixel width, height and corner radius are stored already multiplied by a
 * screen density fixed at construction. Setters scale their input and getters return the scaled
 * value, so passing a getter result back into a setter scales it twice.
 */
package de.quamerix.bcare.model.files;

import de.quamerix.bcare.activities.constants.EFileType;

public class Image extends FileData {

    private final float density;
    private int         roundedCornerRadius = 0;
    private boolean     isDoUpScaleIfNeeded;

    public Image(final int imageId, final String imageName, final float density) {
        super(imageId, imageName, EFileType.IMAGE);
        this.density = density;
    }

    public Image(final int imageId, final String imageName, final EFileType fileType, final float density) {
        super(imageId, imageName, fileType);
        this.density = density;
    }

    public void setRoundedCornerRadius(final int roundedCornerRadius) {
        // Casting truncates, so radius 5 at density 1.5 is stored as 7, not 7.5.
        this.roundedCornerRadius = (int) (roundedCornerRadius * density);
    }

    public int getRoundedCornerRadius() {
        return roundedCornerRadius;
    }

    public void setDoUpScaleIfNeeded(final boolean isDoUpScaleIfNeeded) {
        this.isDoUpScaleIfNeeded = isDoUpScaleIfNeeded;
    }

    public boolean isDoUpScaleIfNeeded() {
        return isDoUpScaleIfNeeded;
    }

    @Override
    public void setWidth(final int width) {
        // Example: width 36 at density 2.0 is stored and returned as 72.
        super.setWidth((int) (width * density));
    }

    @Override
    public void setHeight(final int height) {
        super.setHeight((int) (height * density));
    }
}
