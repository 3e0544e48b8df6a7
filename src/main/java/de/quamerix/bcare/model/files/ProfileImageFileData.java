package de.quamerix.bcare.model.files;

import android.content.Context;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.services.daos.DaoFiles;

public class ProfileImageFileData extends Image {

    /**
     * Unboxing a null density throws a NullPointerException. The 36 x 36 size is scaled after
     * density is set, so density 2.0 gives 72 x 72.
     */
    public ProfileImageFileData(final String imageName, final Float density) {
        super(-1, imageName, EFileType.PROFIL_IMAGE, density);
        setWidth(36);
        setHeight(36);
    }

    public ProfileImageFileData(final String imageName, final int width, final int height) {
        // Density 1.0 stores width and height unchanged, so the caller passes pixel values.
        super(-1, imageName, EFileType.PROFIL_IMAGE, 1.0f);
        setWidth(width);
        setHeight(height);
    }

    /**
     * Returns the path to the profile image directory.
     *
     * @param context the context to get path to the profile image directory
     *
     * @return the path to the profile image directory
     */
    @Override
    public String getAbsolutePath(final Context context) {
        // This returns only the profile image directory, whatever the id or fileName.
        return DaoFiles.getFileTypeDirectory(EFileType.PROFIL_IMAGE, context);
    }
}
