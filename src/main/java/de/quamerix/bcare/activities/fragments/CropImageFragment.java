/*
 * Lets the user crop an image given by the host activity's intent, with an optional fixed aspect
 * ratio and quarter-turn rotation, and returns the cropped file's URI as the activity result.
 * onResume reads the URI, file name and aspect extras. It loads the bitmap directly, or through
 * RotateBitmapTask when ServiceImages reports a nonzero rotation for the URI, and then wires the
 * ready, cancel and rotate buttons. rotateDegrees, rotateBitmaptask and cropImageView are shared
 * by the click handlers, the task callback and onPause; onPause cancels any rotation, resets the
 * angle and drops the view reference, which onResume looks up again.
 */
package de.quamerix.bcare.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.edmodo.cropper.CropImageView;

import de.quamerix.bcare.activities.asynctasks.AbstractAsyncWaitDialogTask;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is an fragment to crop an image.
 */
public class CropImageFragment extends AbstractBaseFragment
{

    /**
     * The view element to crop the image.
     */
    private CropImageView cropImageView;

    /**
     * The uri of the bitmap to handle.
     */
    private Uri bitmapUri;

    /**
     * The x aspect ratio default value.
     */
    private int aspectX;

    /**
     * The y aspect ratio default value.
     */
    private int aspectY;

    /**
     * The current rotating degree of the shown bitmap.
     */
    private int rotateDegrees = 0;

    /**
     * The async task to handle image rotating.
     */
    private RotateBitmapTask rotateBitmaptask;

    /**
     * Creates the view of the fragment.
     *
     * @param inflater
     *            layout inflater
     * @param container
     *            parent container
     * @param savedInstanceState
     *            saved instance
     *
     * @return The view of the fragment.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Retaining the instance keeps the running rotation task and the current angle across
        // activity recreation instead of rebuilding the fragment.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    /**
     * Stops handling the fragment.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Reset so the next onResume starts from the angle ServiceImages reports for the source,
        // not from any manual rotation.
        this.rotateDegrees = 0;

        if (this.rotateBitmaptask != null)
        {
            // cancel(true) interrupts the background rotation; a result that still arrives goes to
            // onCancelled, which recycles it.
            this.rotateBitmaptask.cancel(true);
        }

        if (this.cropImageView != null)
        {
            // Clearing the bitmap before dropping the reference frees the image while paused; a
            // late task callback then sees a null view and recycles its result.
            this.cropImageView.setImageBitmap(null);
            this.cropImageView = null;
        }
    }

    /**
     * Starts handling the fragment.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Looked up again on every resume because onPause set the field to null.
        this.cropImageView = (CropImageView) getActivity().findViewById(R.id.cropImageView);
        final ServiceImages serviceImages = new ServiceImages(this);

        final Intent callerIntent = getActivity().getIntent();

        // Kept in a field because every rotation decodes the image again from this URI in the
        // background.
        this.bitmapUri = callerIntent.getData();
        final String fileName = callerIntent.getStringExtra("de.quamerix.bcare.activities.constants.crop_image_name");
        // A missing extra yields 0, which selects a free crop ratio below.
        this.aspectX = callerIntent.getIntExtra("de.quamerix.bcare.activities.constants.crop_image_aspect_x", 0);
        this.aspectY = callerIntent.getIntExtra("de.quamerix.bcare.activities.constants.crop_image_aspect_y", 0);

        // Both values must be positive: for example 4 and 3 lock the crop frame to 4:3, while 16
        // and 0 leave it free.
        if ((aspectX > 0) && (aspectY > 0))
        {
            // set image crop aspect ratio
            cropImageView.setFixedAspectRatio(true);
            cropImageView.setAspectRatio(aspectX, aspectY);
        }
        else
        {
            cropImageView.setFixedAspectRatio(false);
        }

        // test if the bitmap needs to be rotated
        this.rotateDegrees = ServiceImages.getRotatingDegressOfImage(this.bitmapUri, getActivity());

        // startRotateBitmap shows a wait dialog, disables the rotate buttons and decodes the image
        // turned by this angle; the task's finished callback makes the view visible again.
        if (this.rotateDegrees != 0)
        {
            // make the crop view invisible before adjusting
            this.cropImageView.setVisibility(View.INVISIBLE);

            // set rotated bitmap
            startRotateBitmap();
        }
        else
        {
            // load the normal bitmap
            final Bitmap imageBitmap = serviceImages.loadBitmapFromUri(this.bitmapUri);

            // If the URI cannot be decoded, the view stays empty.
            if (imageBitmap != null)
            {
                cropImageView.setImageBitmap(imageBitmap);
            }

            // enable rotate buttons, a rotation cancelled on pause left them disabled
            getActivity().findViewById(R.id.cropImageRotateLeft).setEnabled(true);
            getActivity().findViewById(R.id.cropImageRotateRight).setEnabled(true);
        }

        // set ready link
        getActivity().findViewById(R.id.cropImageReady).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Guards against a click that arrives after onPause released the view.
                    if (cropImageView != null)
                    {
                        // cropped image to store
                        final Bitmap croppedBitmap = cropImageView.getCroppedImage();

                        // save bitmap on device
                        final ServiceImages.BitmapData bitmapData = DaoFiles.saveBitmapOnDevice(croppedBitmap, fileName,
                                DaoFiles.getTmpFolder(getActivity()), 88, null, getActivity());

                        // An empty file name counts as a failed save: the activity finishes
                        // without setting RESULT_OK, so the caller receives the default canceled
                        // result.
                        if (StringUtils.isNotEmpty(bitmapData.getFileName()))
                        {
                            // The caller reads the cropped file's location from the
                            // MediaStore.EXTRA_OUTPUT extra as a file URI.
                            getActivity().setResult(Activity.RESULT_OK,
                                    new Intent().putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(new File(bitmapData.getFullFileName()))));

                            getActivity().finish();
                        }
                        else
                        {
                            getActivity().finish();
                        }
                    }
                }
                catch (final Exception exception)
                {
                    // Exceptions and OutOfMemoryError are only logged, so the activity stays open
                    // and the user can try again; OutOfMemoryError is an Error and needs its own
                    // catch.
                    Log.e("BCARE", "Exception occured during crop image!.", exception);
                }
                catch (final OutOfMemoryError error)
                {
                    Log.e("BCARE", "An out of memory error occured during crop image!.", error);
                }
            }
        });

        getActivity().findViewById(R.id.cropImageCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        getActivity().findViewById(R.id.cropImageRotateLeft).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Left adds 90 per press and only wraps once the angle has reached 360, so from
                // 270 the presses give 360 and then 0.
                if (rotateDegrees >= 360)
                {
                    rotateDegrees = 0;
                }
                else
                {
                    rotateDegrees = rotateDegrees + 90;
                }

                startRotateBitmap();
            }
        });

        getActivity().findViewById(R.id.cropImageRotateRight).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Right subtracts 90 and wraps from 0 to 270; from 360 the next press gives 270.
                if (rotateDegrees <= 0)
                {
                    rotateDegrees = 270;
                }
                else
                {
                    rotateDegrees = rotateDegrees - 90;
                }

                startRotateBitmap();
            }
        });
    }

    /**
     * Handling on menu option item selection.
     *
     * @param item
     *            menu item
     *
     * @return true if handled
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            getActivity().finish();
        }

        // Returning true marks every item as consumed, even though only the home item is acted on.
        return true;
    }

    /**
     * Starts a rotation only when no task exists or the previous one was cancelled or has
     * finished, so two decodes never run at once.
     */
    private synchronized void startRotateBitmap()
    {
        if ((this.rotateBitmaptask == null) || this.rotateBitmaptask.isCancelled()
                || (this.rotateBitmaptask.getStatus() == AsyncTask.Status.FINISHED))
        {
            final WaitDialog waitDialog = new WaitDialog();
            waitDialog.setTextResourceId(R.string.dialog_please_wait);
            waitDialog.show(this);

            this.rotateBitmaptask = new RotateBitmapTask(waitDialog);
            // The absolute angle at this moment is the single parameter, which doInBackground
            // reads as rotate[0].
            this.rotateBitmaptask.execute(this.rotateDegrees);

            // disable rotate buttons till the action finished
            getActivity().findViewById(R.id.cropImageRotateLeft).setEnabled(false);
            // They are enabled again by the task's finished callback or, after a cancel on pause,
            // by onResume.
            getActivity().findViewById(R.id.cropImageRotateRight).setEnabled(false);
        }
    }

    @Override
    protected int getTitleResourceId()
    {
        return R.string.text_image_crop;
    }

    @Override
    protected boolean isEnableUpNavigation()
    {
        return true;
    }

    @Override
    protected void setToolbarBehavior(final Toolbar toolbar)
    {
        // disable buttons on toolbar
        toolbar.findViewById(R.id.toolbarButtonCustomAction).setVisibility(View.GONE);

        // handle colors for status and toolbar
        final int toolbarColorId = getActivity().getIntent()
                .getIntExtra("de.quamerix.bcare.activities.constants.crop_image_toolbar_color", 0);
        final int statusBarColorId = getActivity().getIntent()
                .getIntExtra("de.quamerix.bcare.activities.constants.crop_image_statusbar_color", 0);

        // Applied only when both extras are non-zero. Both extras are colour resource ids.
        if ((toolbarColorId != 0) && (statusBarColorId != 0))
        {
            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar needs a resolved colour value, while the toolbar accepts the resource
            // id directly.
            getActivity().getWindow().setStatusBarColor(getResources().getColor(statusBarColorId));
            toolbar.setBackgroundResource(toolbarColorId);
        }
    }

    /**
     * This is an async task to handle the image rotating.
     */
    private class RotateBitmapTask extends AbstractAsyncWaitDialogTask<Integer, Bitmap>
    {

        /**
         * Runs one rotation behind the given wait dialog and hands the bitmap to the callback
         * below, which swaps it into the view or recycles it when the view is gone.
         */
        public RotateBitmapTask(final WaitDialog dialog)
        {
            super(dialog, new AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<Bitmap>()
            {
                @Override
                public void finished(final Bitmap result)
                {
                    if ((result != null) && (cropImageView != null))
                    {
                        cropImageView.setImageBitmap(null);
                        cropImageView.setImageBitmap(result);
                    }
                    else if (result != null)
                    {
                        // The view was released by onPause, so this bitmap has no owner and is
                        // recycled.
                        result.recycle();
                    }

                    // enabled buttons for rotating
                    CropImageFragment.this.getActivity().findViewById(R.id.cropImageRotateLeft).setEnabled(true);
                    CropImageFragment.this.getActivity().findViewById(R.id.cropImageRotateRight).setEnabled(true);

                    // make crop view visible again
                    cropImageView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Bitmap doInBackground(final Integer... rotate)
        {
            // Rotates the image at the original URI by the absolute angle, so each result does not
            // depend on the bitmap currently shown.
            return ServiceImages.rotateBitmap(bitmapUri, rotate[0], CropImageFragment.this.getActivity());
        }

        @Override
        protected void onCancelled(final Bitmap result)
        {
            super.onCancelled(result);

            if (result != null)
            {
                // rotation request cancelled, so release the rotated bitmap
                result.recycle();
            }
        }
    }
}
