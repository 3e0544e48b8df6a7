/*
 * Runs the flow that adds a photo to today's diary entry of one child: an optional hint dialog,
 * then the camera, an optional crop step, and finally saving. The handler is built for either an
 * activity or a fragment, and that host must forward its activity results to handleCameraResult.
 * Request code 1002 marks the camera result and 1006 the crop result. The temporary camera file is
 * kept between launching the camera and handling its result, and is cleared once a save attempt
 * finishes.
 */
package de.quamerix.bcare.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.TakeDiaryImagePictureYesNoDialog;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.services.ServiceChildDiary;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class DiaryPictureHandler
{
    private final SharedPreferences sharedPreferences;
    /**
     * Exactly one of activity and fragment is set, depending on the constructor used. Every branch
     * below picks whichever is non-null.
     */
    private AppCompatActivity       activity;
    private Fragment                fragment;
    private final int               childId;
    private final int               toolbarColorResourceId;
    private final int               statusbarColorResourceId;
    /**
     * Set when the camera is launched, read when result 1002 arrives, and cleared in savePicture.
     * A new launch overwrites it.
     */
    private File                    tmpDiaryFile;

    public DiaryPictureHandler(AppCompatActivity activity, int childId, int toolbarColorResourceId,
            int statusbarColorResourceId)
    {
        this.activity = activity;
        this.childId = childId;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.toolbarColorResourceId = toolbarColorResourceId;
        this.statusbarColorResourceId = statusbarColorResourceId;
    }

    public DiaryPictureHandler(Fragment fragment, int childId, int toolbarColorResourceId,
            int statusbarColorResourceId)
    {
        this.fragment = fragment;
        this.childId = childId;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        this.toolbarColorResourceId = toolbarColorResourceId;
        this.statusbarColorResourceId = statusbarColorResourceId;
    }

    public void openCamera()
    {
        // Until the preference is set, only the hint dialog is shown, and this method does not
        // start the camera itself.
        if (!sharedPreferences.getBoolean("DONT_SHOW_TAKE_DIARY_PICTURE_HINT_DIALOG", false))
        {
            TakeDiaryImagePictureYesNoDialog dialog = new TakeDiaryImagePictureYesNoDialog();
            dialog.setTitleResourceId(R.string.dialog_title_take_picture);
            dialog.setMessage(R.string.dialog_take_diary_picture);
            if (this.fragment != null)
            {
                dialog.show(this.fragment);
            }
            else
            {
                dialog.show(this.activity);
            }
        }
        else
        {
            takeDiaryPicture();
        }
    }

    public void takeDiaryPicture()
    {
        NavigationService.Navigation navigation = null;
        String image_filename;

        try
        {
            image_filename = DaoFiles.createImageFileName();
            if (fragment != null)
            {
                navigation = NavigationService.navigateFrom(fragment);
                tmpDiaryFile = DaoFiles.saveTmpFile(null, fragment.getActivity(), image_filename);
            }
            else
            {
                navigation = NavigationService.navigateFrom(activity);
                tmpDiaryFile = DaoFiles.saveTmpFile(null, activity, image_filename);
            }
            // If no temp file could be created, the camera is not started and no result will
            // arrive.
            if (tmpDiaryFile != null)
            {
                // The camera writes into the temp file's URI, so handleCameraResult reads the
                // photo from tmpDiaryFile, not from the result intent.
                navigation.withRequestCode(1002).to(NavigationTo.camera())
                        .add(NavigationParameter.tmpFileUri(Uri.fromFile(tmpDiaryFile))).go();
            }
        }
        catch (IOException e)
        {
            Log.e("BCARE", "Error while creating temp file.", e);
        }
    }

    public void handleCameraResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled results are ignored for both request codes, and other request codes are
        // ignored entirely.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            if (requestCode == 1002)
            {
                if (tmpDiaryFile != null)
                {
                    // Cropping is on unless the user turned it off, since the default is true.
                    if (sharedPreferences.getBoolean("USER_SETTING_IMAGE_CROP_ENABLED", true))
                    {
                        if (Log.isLoggable("BCARE", Log.INFO))
                        {
                            Log.i("BCARE", "Modify picture is enabled. Starting modify activity.");
                        }
                        // The crop screen gets a content URI and cannot read the EXIF
                        // orientation, so the photo is turned upright here first.
                        ServiceImages.rotateBitmapIfNeeded(tmpDiaryFile, activity == null ? fragment.getActivity()
                                : activity);
                        // The file is not saved yet; saving happens when the crop screen returns
                        // with request code 1006.
                        startCropImage(Uri.fromFile(tmpDiaryFile));
                    }
                    else
                    {
                        if (Log.isLoggable("BCARE", Log.INFO))
                        {
                            Log.i("BCARE",
                                    "Save picture from camera. Modify not enabeld so the picture will be saved.");
                        }
                        ServiceImages.rotateBitmapIfNeeded(tmpDiaryFile, activity == null ? fragment.getActivity()
                                : activity);
                        savePicture(tmpDiaryFile);
                    }
                }
                else
                {
                    Log.e("BCARE",
                            "Error while processing camera picture. No tmp file was created!");
                }
            }
            else if (requestCode == 1006)
            {
                // The crop screen reports the written image as a Uri under
                // MediaStore.EXTRA_OUTPUT, and its path is saved.
                if (data.getExtras() != null)
                {
                    if (data.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null)
                    {
                        Uri imageUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                        savePicture(new File(imageUri.getPath()));
                    }
                }
            }
        }
    }

    /**
     * Adds the image to today's diary entry of childId, creating that entry if needed.
     */
    private void savePicture(File imageFile)
    {
        try
        {
            ServiceChildDiary serviceChildDiary = null;
            ChildDiaryDay childDiaryDay = null;
            FileData fileData = null;
            BitmapFactory.Options options;
            FragmentActivity context;

            context = activity == null ? fragment.getActivity() : activity;

            // A missing file or a childId of 0 or less skips saving, but the finally block still
            // clears the temp file.
            if (imageFile != null && imageFile.exists() && childId > 0)
            {
                options = ServiceImages.getBitmapOptions(imageFile);
                // A null options result means the image size could not be read, so nothing is
                // stored.
                if (options != null)
                {
                    serviceChildDiary = new ServiceChildDiary(context);
                    childDiaryDay = serviceChildDiary.getChildDiaryDayEntryForToday(childId);
                    if (childDiaryDay == null)
                    {
                        childDiaryDay = new ChildDiaryDay(childId, Calendar.getInstance());
                    }

                    fileData = new FileData(EFileType.IMAGE);
                    // Only the file name and the pixel size are stored, not the directory.
                    fileData.setFileName(imageFile.getName());
                    fileData.setHeight(options.outHeight);
                    fileData.setWidth(options.outWidth);
                    childDiaryDay.addFileData(fileData);

                    // A positive id marks an entry that already exists and is updated. Otherwise
                    // the entry built above is saved as new.
                    if (childDiaryDay.getId() > 0)
                    {
                        serviceChildDiary.updateChildDiaryDay(childDiaryDay);
                    }
                    else
                    {
                        serviceChildDiary.saveChildDiaryDay(childDiaryDay);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("BCARE", "Error while processing camera picture. No tmp file was created!", e);
        }
        finally
        {
            // Cleared on success, skip or failure alike, so a later 1002 result without a new
            // launch finds no temp file.
            tmpDiaryFile = null;
        }
    }

    private void startCropImage(Uri imagePath)
    {
        NavigationService.Navigation navigation = null;

        navigation = fragment != null ? NavigationService.navigateFrom(fragment) : NavigationService.navigateFrom(activity);

        // The crop screen gets a new image file name plus the host's toolbar and status bar
        // colors. Its result comes back as request code 1006.
        navigation.withRequestCode(1006).to(NavigationTo.cropImage())
                .add(NavigationParameter.fileUri(imagePath))
                .add(NavigationParameter.cropImageName(DaoFiles.createImageFileName()))
                .add(NavigationParameter.cropImageToolbarColor(toolbarColorResourceId))
                .add(NavigationParameter.cropImageStatusbarColor(statusbarColorResourceId)).go();
    }
}
