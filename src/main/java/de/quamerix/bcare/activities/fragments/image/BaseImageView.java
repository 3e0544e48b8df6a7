package de.quamerix.bcare.activities.fragments.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.activities.fragments.ChildDiaryFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the image view for display diary related images in full size. Adds support for zooming and other functionality.
 *
 */
public class BaseImageView {

    private final ChildDiaryFragment fragment;
    private final ImageAnimationData imageAnimationData = new ImageAnimationData();
    private ImageViewState imageViewState;
    private ChildDiaryDay lastChildDiaryDay;
    private FileData lastSelectedImage;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private boolean fadeOutCloseAnimation = false;

    private DeleteImageOnClickListener deleteImageOnClickListener = new DeleteImageOnClickListener();

    /**
     * Creates a new handler for the given diary fragment.
     *
     * @param fragment
     * The diary fragment that executes the handler.
     */
    public BaseImageView(final ChildDiaryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows the diary image view again with the provided {@link ImageViewState}.
     *
     * @param imageViewState
     * Contains settings for the view like position, zoom level, etc..
     */
    public void showImageView(final ImageViewState imageViewState) {

        // Only reopens while an image is still marked as shown, because closeImageView clears
        // lastChildDiaryDay, so a restore after closing does nothing.
        if (lastChildDiaryDay != null) {
            this.imageViewState = imageViewState;
            // No thumbnail bounds are recorded on this path, so closing must fade out instead of
            // shrinking back to a thumbnail.
            fadeOutCloseAnimation = true;
            // A null thumbnail makes the image appear without the zoom animation.
            showImageView(lastChildDiaryDay, lastSelectedImage, null);
        }
    }

    /**
     * Shows the image view for the given diary day and the selected thumbnail image.
     *
     * @param childDiaryDay
     * The {@link ChildDiaryDay} to show.
     *
     * @param selectedImage
     * The image to show.
     *
     * @param thumbnailView
     * The thumbnail that was selected by a click or tap event. If null the image view will open directly without any
     * animations.
     */
    public void showImageView(final ChildDiaryDay childDiaryDay, final FileData selectedImage, final View thumbnailView) {

        final List<FileData> imageFiles = getImageFiles(childDiaryDay);

        // A day without image files leaves the view and the remembered day and image untouched.
        if (!imageFiles.isEmpty()) {

            lastChildDiaryDay = childDiaryDay;
            lastSelectedImage = selectedImage;

            // The duration is read here and reused by closeImageView. Closing before any show
            // therefore animates with a duration of 0.
            mShortAnimationDuration = fragment.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            final AppCompatActivity activity = (AppCompatActivity)getActivity();
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(false);

            final Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);
            final ImageSwitcher customActionButton = (ImageSwitcher)toolbar.findViewById(R.id.toolbarButtonCustomAction);

            // One shared listener is retargeted on every show, so the delete button always refers
            // to the image shown last.
            deleteImageOnClickListener.selectedImage = selectedImage;

            customActionButton.setOnClickListener(deleteImageOnClickListener);

            final View imagePreviewLayout = getActivity().findViewById(R.id.childDiaryDayImagePreviewLayout);
            final SubsamplingScaleImageView imageView = getSubsamplingScaleImageView();
            // In the subsampling view a lower minimum DPI allows a higher maximum zoom.
            imageView.setMinimumDpi(20);
            imageView.setVisibility(View.VISIBLE);
            imagePreviewLayout.setVisibility(View.VISIBLE);

            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {

                @Override
                public void onReady() {
                }

                @Override
                public void onImageLoaded() {

                    // Without a thumbnail there is no zoom animation. The delete icon is set
                    // directly, but the button is hidden.
                    if (thumbnailView == null) {
                        customActionButton.setImageResource(R.drawable.selector_toolbar_delete_button);
                        toolbar.findViewById(R.id.toolbarButtonCustomAction).setVisibility(View.GONE);

                    } else {
                        // Posting defers the zoom until after layout, so the global visible
                        // rectangles measured in zoomImageFromThumb are current.
                        getActivity().findViewById(R.id.childDiaryDayDataLayout).post(new Runnable() {

                            @Override
                            public void run() {
                                zoomImageFromThumb(thumbnailView, imageView);
                            }
                        });
                    }
                }

                @Override
                public void onPreviewLoadError(final Exception paramException) {
                    Log.e("BCARE", "Error loading preview image in subsampling scale image view!", paramException);
                }

                @Override
                public void onPreviewReleased() {
                }

                @Override
                public void onImageLoadError(final Exception paramException) {
                    Log.e("BCARE", "Error in loading image in subsampling scale image view!", paramException);
                }

                @Override
                public void onTileLoadError(final Exception paramException) {
                    Log.e("BCARE", "Error om tile load in subsampling scale image view!", paramException);
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {
                    fragment.closeImageView();
                }
            });

            final String imagePath = selectedImage.getAbsolutePath(getActivity());

            // Existence is checked on getAbsolutePath, but the image is loaded from the file
            // folder plus file name. A missing file shows the bundled placeholder asset instead.
            if (new File(imagePath).exists()) {
                imageView
                        .setImage(
                                ImageSource.uri(new File(DaoFiles.getFileFolder(selectedImage, getActivity()), selectedImage.getFileName())
                                        .getAbsolutePath()), imageViewState);
            } else {
                // imageViewState is null on a first show, which gives the default scale and
                // position. After showImageView(ImageViewState) it restores the earlier zoom and
                // position.
                imageView.setImage(ImageSource.asset("no_picture.png"), imageViewState);
            }
        }
    }

    public boolean isImageShown() {
        // Becomes false as soon as closing starts, not when the close animation ends.
        return lastChildDiaryDay != null;
    }

    /**
     * Closes the image view with the provided animations.
     */
    public void closeImageView() {

        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);

        final Toolbar toolbar = (Toolbar)activity.findViewById(R.id.toolbar);

        // If there's an animation in progress, cancel it immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            // Cancelling a running zoom lets its listener reset mCurrentAnimator before the close
            // animation replaces it.
            mCurrentAnimator.cancel();
        }

        final AnimatorSet set = new AnimatorSet();

        final ImageSwitcher customActionButton = (ImageSwitcher)toolbar.findViewById(R.id.toolbarButtonCustomAction);
        final SubsamplingScaleImageView expandedImageView = getSubsamplingScaleImageView();
        final View imageViewBackground = getActivity().findViewById(R.id.childDiaryDayImagePreviewLayout);

        // returning to original position
        if (!fadeOutCloseAnimation) {
            // Reverses the zoom to the thumbnail position and scale stored in imageAnimationData.
            // It relies on the top-left pivot set in zoomImageFromThumb.
            set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, imageAnimationData.startBoundsLeft))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, imageAnimationData.startBoundsTop))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, imageAnimationData.startScaleFinal))
                    .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, imageAnimationData.startScaleFinal))
                    .with(ObjectAnimator.ofFloat(imageViewBackground, View.ALPHA, 1, 0));
        }
        // just fade away
        else {
            set.play(ObjectAnimator.ofFloat(expandedImageView, View.ALPHA, 1, 0)).with(
                    ObjectAnimator.ofFloat(imageViewBackground, View.ALPHA, 1, 0));
        }

        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                // The toolbar button switches back to the camera action and stays unclickable
                // until the animation ends.
                customActionButton.setClickable(false);
                customActionButton.setImageResource(R.drawable.selector_toolbar_camera_button);
                customActionButton.setVisibility(View.VISIBLE);
                customActionButton.setOnClickListener(fragment.getToolbarButtonTakePictureOnclickListener());
            }

            @Override
            public void onAnimationEnd(final Animator animation) {

                customActionButton.setClickable(true);
                imageViewBackground.setVisibility(View.GONE);
                expandedImageView.setVisibility(View.GONE);
                // The fade-out variant leaves alpha at 0. Resetting it keeps the next show from
                // being invisible.
                expandedImageView.setAlpha(1f);
                // Recycling releases the loaded image, so every later show has to call setImage
                // again.
                expandedImageView.recycle();
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                // A cancelled close still hides and releases the view, so it never stays half
                // visible.
                imageViewBackground.setVisibility(View.GONE);
                expandedImageView.setVisibility(View.GONE);
                expandedImageView.setAlpha(1f);
                expandedImageView.recycle();
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
        // Cleared right away so a later showImageView(ImageViewState) does not reopen a closed
        // image.
        lastChildDiaryDay = null;
    }

    /**
     * "Zooms" in a thumbnail view by animating the hidden "zoomed-in" image view from the thumbnail's bounds to the
     * bounds of the entire diary content area.
     * @param thumbView
     * The thumbnail image's view.
     * @param expandedImageView
     * The high resolution image.
     */
    private void zoomImageFromThumb(final View thumbView, final SubsamplingScaleImageView expandedImageView) {

        // If there's an animation in progress, cancel it immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        final Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        final ImageSwitcher customActionButton = (ImageSwitcher)toolbar.findViewById(R.id.toolbarButtonCustomAction);

        // Calculate the starting and ending bounds for the zoomed-in image. The goal is to calculate bounds that preserve
        // the image's width and height ratio.
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // The start bounds are the global visible rectangle of the thumbnail, and the
        // final bounds are the global visible rectangle of the container view. Set the container view's offset as the origin
        // for the bounds, since that's the origin for the positioning animation properties (X, Y).
        thumbView.getGlobalVisibleRect(startBounds);
        getActivity().findViewById(R.id.childDiaryDayDataLayout).getGlobalVisibleRect(finalBounds, globalOffset);

        // View.X and View.Y are relative to the container, so both rectangles are moved into the
        // container's coordinates.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        float startScale;

        // Compares aspect ratios so the start rectangle can be widened or heightened to the
        // container's ratio. Example: container 1000x2000, thumbnail 100x100. The ratio 0.5 is not
        // greater than 1, so startScale = 100/1000 = 0.1, startHeight = 0.1*2000 = 200,
        // deltaHeight = 50, and top and bottom each grow by 50 to give 100x200.
        if (finalBounds.width() / (float)finalBounds.height() > startBounds.width() / (float)startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float)startBounds.height() / finalBounds.height();
            final float startWidth = startScale * finalBounds.width();
            final float deltaWidth = (startWidth - startBounds.width()) / 2;
            // The float delta is truncated to int by the compound assignment.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float)startBounds.width() / finalBounds.width();
            final float startHeight = startScale * finalBounds.height();
            final float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }

        // Show the zoomed-in view. When the animation begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        expandedImageView.setVisibility(View.VISIBLE);

        final View imageViewBackground = getActivity().findViewById(R.id.childDiaryDayImagePreviewLayout);
        // The dark background starts transparent and fades in together with the zoom.
        imageViewBackground.setAlpha(0f);
        imageViewBackground.setVisibility(View.VISIBLE);

        // remember starting position and size. used for revert to this state on close.
        imageAnimationData.startBoundsLeft = startBounds.left;
        imageAnimationData.startBoundsTop = startBounds.top;
        imageAnimationData.startScaleFinal = startScale;

        // Set the pivot point for SCALE_X and SCALE_Y transformations to the top-left corner of the bounds.
        expandedImageView.setPivotX(0f);
        // A top-left pivot makes scaling grow from the X/Y position, which matches the offset
        // start rectangle.
        expandedImageView.setPivotY(0f);

        // Construct and run the parallel animation of the four translation and scale properties (X, Y, SCALE_X, and SCALE_Y).
        final AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(imageViewBackground, View.ALPHA, 0f, 1f));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());

        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(final Animator animation) {
                customActionButton.setClickable(false);
                // The toolbar button turns into the delete action while the image is expanded. It
                // is disabled until the zoom finishes.
                customActionButton.setImageResource(R.drawable.selector_toolbar_delete_button);
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                customActionButton.setClickable(true);
                // Makes sure the background ends fully opaque.
                imageViewBackground.setAlpha(1f);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;
    }

    /**
     * Returns the {@link Activity} that executes the handler.
     *
     * @return On success the {@link Activity} else null.
     */
    protected Activity getActivity() {
        return fragment.getActivity();
    }

    /**
     * Returns the {@link ChildDiaryDay} that is currently shown or was shown at last.
     *
     * @return On success the {@link ChildDiaryDay} else null.
     */
    public ChildDiaryDay getChildDiaryDay() {
        return lastChildDiaryDay;
    }

    /**
     * Returns the {@link FileData} that is currently selected or was the last selected.
     *
     * @return On success the {@link FileData} else null.
     */
    public FileData getLastSelectedImage() {
        return lastSelectedImage;
    }

    /**
     * Returns the initialized scale image view.
     *
     * @return {@link SubsamplingScaleImageView} that was initialized for the diary day image preview.
     */
    public SubsamplingScaleImageView getSubsamplingScaleImageView() {
        return (SubsamplingScaleImageView)getActivity().findViewById(R.id.childDiaryDayImagePreviewImageView);
    }

    /**
     * Keeps only IMAGE entries. Whether the result is empty decides if showImageView does
     * anything.
     */
    private List<FileData> getImageFiles(final ChildDiaryDay childDiaryDay) {

        final List<FileData> imageFiles = new ArrayList<FileData>();

        // Only the file type is checked; selectedImage itself is never looked up in this list.
        for (final FileData file : childDiaryDay.getFiles()) {
            if (file.getFileType() == EFileType.IMAGE) {
                imageFiles.add(file);
            }
        }
        return imageFiles;
    }

    /**
     * Container class for storing position, size and scaling of an opening image view.
     *
     */
    private static class ImageAnimationData {

        private int startBoundsLeft = 0;

        private int startBoundsTop = 0;

        private float startScaleFinal = 0.0f;
    }

    protected Integer getDetailsExtensionLayoutId() {
        return null;
    }

    public static class DeleteDiaryImageYesNoDialog extends AbstractYesNoDialog {

        /**
         * Name of the extra field of a dialog that contains the id of the file that should be deleted.
         */
        protected final static String DELETE_FILE_ID_ACTIVITY = "de.quamerix.bcare.dialogs.DELETE_FILE_ID_ACTIVITY";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
            return new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Deletes only when the target fragment is a ChildDiaryFragment. Otherwise the
                    // click does nothing and the dialog stays open.
                    if (getTargetFragment() instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment)getTargetFragment()).deleteChildDiaryFile(getArguments().getInt(DELETE_FILE_ID_ACTIVITY));
                        dialog.dismiss();
                    }
                }
            };
        }

        /**
         * Sets the id of the file that should be deleted.
         *
         * @param fileId
         * The id of the file that should be deleted.
         */
        public void setFileId(final int fileId) {
            getBundle().putInt(DELETE_FILE_ID_ACTIVITY, fileId);
        }
    }

    private class DeleteImageOnClickListener implements View.OnClickListener {

        private FileData selectedImage;

        @Override
        public void onClick(final View v) {
            final DeleteDiaryImageYesNoDialog deleteDialog = new BaseImageView.DeleteDiaryImageYesNoDialog();
            deleteDialog.setTitleResourceId(R.string.dialog_attention_title);
            deleteDialog.setMessage(R.string.dialog_delete_image);
            // selectedImage is the image passed to the most recent showImageView call that found
            // images.
            deleteDialog.setFileId(selectedImage.getId());
            deleteDialog.show(fragment);
        }
    }
}
