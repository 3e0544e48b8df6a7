/*
 * Static helpers that write input streams and bitmaps to storage, move files out of a temp folder,
 * pick a folder per file type, and delete files through MediaStore or directly on disk. saveFile
 * is the core writer. It checks that external storage is mounted and has more than 2 MB free, then
 * prepares the folder (creating it, or deleting an old file of the same name). It copies the
 * stream in 1 KB chunks and reports an EFileSaveStatus; saveTmpFile and saveStream wrap it. Folder
 * paths come from getTmpFolder and getFileTypeDirectory, and getFileFolder chooses between them.
 * Both return an empty string when no usable directory exists.
 */
package de.quamerix.bcare.services.daos;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import de.quamerix.bcare.BCareExceptionHandler;
import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.services.ServiceImages;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class DaoFiles {

    /**
     * saveFile yields SUCCESS, INTERRUPTED, SD_NOT_MOUNTED or NO_SPACE; callers compare against
     * SUCCESS.
     */
    public enum EFileSaveStatus {
        SUCCESS,
        INTERRUPTED,
        NOT_FOUND,
        SD_NOT_MOUNTED,
        NO_SPACE
    }

    /**
     * An existing file of the same name is replaced. A null stream still produces an empty file
     * and returns SUCCESS. The caller's stream is closed here whenever it is non-null, so callers
     * must not reuse it.
     */
    public static EFileSaveStatus saveFile(InputStream inputStream, String filename, String folder, Context context) {

        EFileSaveStatus status;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;

        // When this check fails, the else branch asks about space first, so low space is reported
        // as NO_SPACE even if storage is also unmounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isSpaceAvailable()) {

            try {
                File outputFile = new File(folder, filename);
                createPathAndDeleteExistingFiles(outputFile, folder, context);

                // The return value is ignored because FileOutputStream creates or truncates the
                // file anyway.
                outputFile.createNewFile();

                if (inputStream != null) {
                    fileOutputStream = new FileOutputStream(outputFile);
                    bufferedInputStream = new BufferedInputStream(inputStream);

                    byte data[] = new byte[1024];
                    int count;

                    // read returns -1 at end of stream and may fill fewer than 1024 bytes, so only
                    // count bytes are written each pass; a 2500-byte stream takes writes of 1024,
                    // 1024 and 452.
                    while ((count = bufferedInputStream.read(data)) != -1) {
                        fileOutputStream.write(data, 0, count);
                    }
                }

                status = EFileSaveStatus.SUCCESS;
            } catch (Exception e) {
                // Any failure while creating or writing lands here; the partly written file is
                // left in place.
                status = EFileSaveStatus.INTERRUPTED;
                Log.e("BCARE", e.getLocalizedMessage(), e);
            } finally {
                // Closing the buffered wrapper also closes the caller's underlying input stream.
                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception e) {
                        Log.e("BCARE", e.getLocalizedMessage(), e);
                    }
                }

                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        Log.e("BCARE", e.getLocalizedMessage(), e);
                    }
                }
            }
        } else {

            if (!isSpaceAvailable()) {
                status = EFileSaveStatus.NO_SPACE;
            } else {
                status = EFileSaveStatus.SD_NOT_MOUNTED;
            }
        }

        return status;
    }

    /**
     * Returns the saved file in the temp folder, or null for any status other than SUCCESS.
     */
    public static File saveTmpFile(InputStream inputStream, Context context, String filename) throws IOException {

        File outputFile = null;
        String folder = getTmpFolder(context);

        EFileSaveStatus status = saveFile(inputStream, filename, folder, context);

        if (status == EFileSaveStatus.SUCCESS) {
            outputFile = new File(folder, filename);
        }

        return outputFile;
    }

    /**
     * Rotates the bitmap upright according to the EXIF orientation of imagePath, then writes it as
     * JPEG. The returned BitmapData stays empty when storage is unmounted, the file can't be
     * created or an exception occurs. On success the bitmap is recycled, so the caller must not
     * use it afterwards.
     */
    public static ServiceImages.BitmapData saveBitmapOnDevice(Bitmap bitmap, String fileName, String destinationFolder, int quality, String imagePath, Context context) {

        ServiceImages.BitmapData bitmapData = new ServiceImages.BitmapData();
        OutputStream os = null;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            try {

                if (StringUtils.isNotEmpty(imagePath)) {

                    ExifInterface ei = new ExifInterface(imagePath);
                    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    int degree;

                    // Only the three pure rotations are handled; flipped or transposed
                    // orientations fall to the default and are saved unrotated.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            degree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            degree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            degree = 270;
                            break;

                        default:
                            degree = 0;
                            break;
                    }

                    if (degree != 0) {
                        try {
                            Bitmap rotatedBitmap = rotateBitmap(bitmap, degree);

                            // createBitmap can hand back the source itself when no transform is
                            // needed; recycling only a distinct result keeps the bitmap about to
                            // be written alive.
                            if (rotatedBitmap != bitmap) {
                                bitmap.recycle();
                                bitmap = rotatedBitmap;
                            }
                        } catch (OutOfMemoryError e) {
                            Log.e("BCARE", "OutOfMemory during rotate image!", e);
                            BCareExceptionHandler.logToFile(e);
                        }
                    }
                }

                File outputFile = new File(destinationFolder, fileName);
                createPathAndDeleteExistingFiles(outputFile, destinationFolder, context);

                // The width and height are read before compress and recycle, so a 90-degree
                // rotation of 400x300 records 300x400. If creation fails, the bitmap is not
                // recycled.
                if (outputFile.createNewFile()) {

                    bitmapData.setFileName(fileName);
                    bitmapData.setFullFileName(outputFile.getAbsolutePath());
                    bitmapData.setWidth(bitmap.getWidth());
                    bitmapData.setHeight(bitmap.getHeight());

                    os = new BufferedOutputStream(new FileOutputStream(outputFile));
                    // quality is the JPEG quality passed straight to Bitmap.compress, which
                    // accepts 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                    bitmap.recycle();
                } else {
                    Log.e("BCARE", "Couldn't save bitmap! Filename: " + fileName);
                }
            } catch (Exception e) {
                Log.e("BCARE", e.getLocalizedMessage(), e);
            } finally {
                // flush pushes the BufferedOutputStream's remaining bytes to the file before it is
                // closed.
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (Exception e) {
                        Log.e("BCARE", e.getLocalizedMessage(), e);
                    }
                }
            }
        }

        return bitmapData;
    }

    /**
     * Rotates around the origin with filtering on, producing a new bitmap sized to the rotated
     * bounds; the source is left untouched.
     */
    public static Bitmap rotateBitmap(Bitmap source, float degree) {

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Uses profilId as the file name in the image directory; the empty imagePath skips the EXIF
     * rotation step.
     */
    public static ServiceImages.BitmapData saveProfilBitmapOnDevice(Bitmap bitmap, String profilId, int quality, Context context) {
        return saveBitmapOnDevice(bitmap, profilId, getFileTypeDirectory(EFileType.IMAGE, context), quality, "", context);
    }

    /**
     * Returns false without writing when the file exists and overwrite is off; otherwise it
     * returns true only when saveFile reports SUCCESS.
     */
    public static boolean saveStream(InputStream inputStream, String filename, String folder, boolean allowOverwrite, Context context) {

        boolean streamSaved = false;

        if (!allowOverwrite && new File(folder, filename).exists()) {
            Log.e("BCARE", "File " + folder+"/" + filename + " already exists!");
        } else {

            EFileSaveStatus saveStatus = saveFile(inputStream, filename, folder, context);

            if (EFileSaveStatus.SUCCESS == saveStatus) {
                streamSaved = true;
            }
        }
        return streamSaved;
    }

    public static boolean isSpaceAvailable() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // The block count is widened to long before multiplying so large volumes don't overflow
        // int; 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000, beyond the int range.
        // The check is strictly greater than, so exactly 2097152 bytes counts as no space.
        long availableBlocks = (long) stat.getAvailableBlocks();
        long availableSize = (long) stat.getBlockSize() * (availableBlocks);

        // if available memory on sd is less then 2 MB return false;
        if (availableSize > 2097152L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Either creates the missing folder or deletes an existing target file, never both, since a
     * freshly created folder holds no files. A ".nomedia" file in a new image folder keeps the
     * Android media scanner from indexing it. getFileTypeDirectory, called here for the
     * comparison, creates the image directory as a side effect.
     */
    private static void createPathAndDeleteExistingFiles(File outputFile, String folder, Context context) {

        File folderPath = new File(folder);

        if (!folderPath.exists()) {
            folderPath.mkdirs();

            if (getFileTypeDirectory(EFileType.IMAGE, context).equals(folder)) {
                File noMediaFile = new File(folder + "/.nomedia");

                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    Log.e("BCARE", "Couldn't create \".nomedia\" file!", e);
                }
            }
        } else if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Returns the DATA column of the first row the resolver returns for the uri, or null when
     * it returns no row.
     */
    public static String getStringFromUri(Uri uri, Context context) {

        String result;
        // MediaStore.Audio.Media.DATA is the shared "_data" column of MediaStore.MediaColumns, so
        // the same projection works for image and video uris too.
        String[] projection = {MediaStore.Audio.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks the column,
        // and nothing here catches it.
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        result = cursor.getString(column_index);

        return result;
    }

    /**
     * Keeps the temp name as the destination name and never overwrites an existing file.
     */
    public static boolean moveTmpFileToDestination(String fileName, String dstPath, Context context) {
        return moveTmpFileToDestination(context, fileName, fileName, dstPath, false);
    }

    /**
     * Copies the temp file into dstPath through file channels, creating the folder if needed, and
     * deletes the temp file only after a copy. Returns false when the temp file is missing, the
     * destination exists and overwrite is off, or an I/O error occurs.
     */
    public static boolean moveTmpFileToDestination(Context context, String tmpFileName, String dstFileName, String dstPath, boolean overwriteExistingFile) {

        File src = new File(getTmpFolder(context) + "/" + tmpFileName);
        boolean moved = false;
        FileChannel source = null;
        FileChannel destination = null;

        try {
            if (!src.exists()) {
                Log.e("BCARE", "Tmp file \"" + tmpFileName + "\" in \"" + dstPath + "\" couldn't be found!");
            } else {

                File destFolder = new File(dstPath);

                if (!destFolder.exists()) {
                    destFolder.mkdirs();
                }

                File dest = new File(dstPath + "/" + dstFileName);

                // The delete result is ignored; if it fails, dest still exists and the copy below
                // is skipped, giving false.
                if (overwriteExistingFile) {
                    dest.delete();
                }

                if (!dest.exists()) {

                    dest.createNewFile();

                    source = new FileInputStream(src).getChannel();
                    destination = new FileOutputStream(dest).getChannel();
                    // Copies source.size() bytes from the temp file into the new destination,
                    // starting at position 0.
                    destination.transferFrom(source, 0, source.size());
                    moved = true;
                }
            }

        } catch (FileNotFoundException fnfe) {
            Log.e("BCARE", "Tmp file \"" + tmpFileName + "\" in \"" + dstPath + "\" couldn't be found!");
        } catch (IOException e) {
            Log.e("BCARE", "Error during move tmp file \"" + tmpFileName + "\" to \"" + dstPath + "\"" + dstFileName + "!", e);
        } finally {

            try {
                if (source != null) {
                    source.close();
                }

                if (destination != null) {
                    destination.close();
                }

                // delete tmp file if file was copied
                if (moved) {
                    // The temp file is removed only after both channels have been closed.
                    src.delete();
                }
            } catch (Exception e) {
                Log.e("BCARE", "Error during close the channels during move tmp file \"" + tmpFileName + "\" in \"" + dstPath + "\"!", e);
            }
        }

        return moved;
    }


    /**
     * Tries the external cache dir, then the internal cache dir, then the external storage root.
     * Each fallback is used only while no existing candidate has been found. The "/bcare/tmp"
     * subpath is appended but not created here; saveFile creates it through
     * createPathAndDeleteExistingFiles.
     */
    public static String getTmpFolder(Context context) {

        File cachedDir = null;

        if (context.getExternalCacheDir() != null) {
            cachedDir = new File(context.getExternalCacheDir().getAbsolutePath());
        }

        if ((cachedDir == null || !cachedDir.exists()) && context.getCacheDir() != null) {
            cachedDir = new File(context.getCacheDir().getAbsolutePath());
        }

        if ((cachedDir == null || !cachedDir.exists()) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory() != null) {
            cachedDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        if (cachedDir != null && cachedDir.exists()) {
            return cachedDir.getAbsolutePath() + "/bcare/tmp";
        }

        return "";
    }

    /**
     * Builds the external-storage root plus the type's relative path and creates it if missing. It
     * returns an empty string when storage is unmounted or mkdirs fails.
     */
    public static String getFileTypeDirectory(EFileType fileType, Context context) {

        File path = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory() != null) {
            path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileType.getRelativePath());
        }

        boolean pathExists = path != null && path.exists();

        if (!pathExists && path != null) {
            pathExists = path.mkdirs();
        }

        if (pathExists) {
            return path.getAbsolutePath();
        } else {
            return "";
        }
    }

    public static String getFileFolder(FileData fileData, Context context) {
        // files without an id are kept in the tmp folder, except profile images
        if (fileData.getId() > 0 || fileData.getFileType() == EFileType.PROFIL_IMAGE) {
            return getFileTypeDirectory(fileData.getFileType(), context);
        } else {
            return getTmpFolder(context);
        }
    }

    /**
     * connect is asynchronous. The client scans the file once connected and disconnects when the
     * scan completes, so it needs the connection set before connect is called.
     */
    public static void startMediaScan(File file, Context context) {

        FhmcMediaScannerConnectionClient client = new FhmcMediaScannerConnectionClient(file.getAbsolutePath());
        MediaScannerConnection connection = new MediaScannerConnection(context, client);
        client.setMediaScannerConnection(connection);
        connection.connect();
    }

    /**
     * First deletes the MediaStore image row whose DATA matches the file's absolute path. It falls
     * back to deleting the file directly when no row matched, the delete removed nothing or the
     * query failed. A null cursor ends in the catch block and takes the same fallback.
     */
    public static boolean deleteFile(FileData fileData, Context context) {

        boolean fileDeleted = false;
        File file = new File(getFileFolder(fileData, context) + "/" + fileData.getFileName());

        String[] projection = {MediaStore.Images.Media._ID};

        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {file.getAbsolutePath()};

        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor.moveToFirst()) {

                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                if (contentResolver.delete(uri, null, null) > 0) {
                    fileDeleted = true;
                }
            }
        } catch (Exception e) {
            Log.e("BCARE", "Error during delete file from mediastore! File: "+file.getAbsolutePath(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (!fileDeleted){
            fileDeleted = file.delete();
        }

        return fileDeleted;
    }

    /**
     * Deletes only the direct children of the temp folder; File.delete fails on non-empty
     * subdirectories, so their contents remain.
     */
    public static void deleteAllTmpFiles(Context context) {

        File file = new File(getTmpFolder(context));

        if (file.exists()) {
            final File[] files = file.listFiles();

            if (files != null) {
                for (File element : files) {
                    element.delete();
                }
            }
        }
    }

    /**
     * The UUID's 36 characters minus its four hyphens leave 32 hex digits between the "IMG" prefix
     * and the suffix, so names are unique without a counter.
     */
    public static String createImageFileName() {
        return "IMG" + UUID.randomUUID().toString().replaceAll("-", "") + "..jpg";
    }

    /**
     * The same random 32-hex-digit name as createImageFileName, without the "IMG" prefix.
     */
    public static String createProfilImageName() {
        return UUID.randomUUID().toString().replaceAll("-", "") + "..jpg";
    }

    /**
     * Holds the path to scan and the connection it must call back into; the connection is set
     * after construction because the connection itself needs the client.
     */
    private static class FhmcMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mediaScannerConnection;
        private final String imagePath;

        public FhmcMediaScannerConnectionClient(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setMediaScannerConnection(MediaScannerConnection mediaScannerConnection){
            this.mediaScannerConnection = mediaScannerConnection;
        }

        @Override
        public void onMediaScannerConnected() {
            // Runs once the scanner service is bound; a null MIME type lets the scanner infer it
            // from the file extension.
            mediaScannerConnection.scanFile(imagePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Disconnecting after the single scan releases the service binding opened by
            // startMediaScan.
            mediaScannerConnection.disconnect();
        }
    }

    /**
     * Pairs a save status with the resulting file. As a non-static inner class, each instance
     * needs an enclosing DaoFiles instance.
     */
    public class FileDownloadResult {

        private final EFileSaveStatus status;
        private final File file;

        public FileDownloadResult(EFileSaveStatus status, File file) {
            this.status = status;
            this.file = file;
        }

        public EFileSaveStatus getStatus() {
            return status;
        }

        public File getFile() {
            return file;
        }

    }
}
