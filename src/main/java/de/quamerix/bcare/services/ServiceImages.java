/*
 * Loads stored image files into bitmaps sized for display, corrects EXIF rotation and prunes the
 * image folder. Loads run either synchronously or through background tasks that fill an ImageView.
 * The asynchronous path first checks an LRU memory cache keyed by file name. On a miss it puts a
 * DownloadedDrawable placeholder in the view that holds a weak reference to the task, and the task
 * only writes its result while that placeholder still points to it. Decoding reads bounds first,
 * picks a power-of-two sample size capped by the screen, then processLoadedBitmap scales to the
 * requested box while keeping the aspect ratio. A missing or unreadable file falls back to a
 * drawable resource.
 */
package de.quamerix.bcare.services;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.Image;
import de.quamerix.bcare.services.daos.DaoFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ServiceImages {

    /**
     * Heap limit in kilobytes; one eighth of it is the cache budget, e.g. a 256 MB heap gives
     * 262144 KB and a 32768 KB cache.
     */
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    final int cacheSize = maxMemory / 8;
    
    private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
        
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entries are weighed in kilobytes so the weight uses the same unit as cacheSize; a
            // 200 by 200 ARGB_8888 bitmap weighs 160000 / 1024 = 156.
            return bitmap.getByteCount() / 1024;
        }
    };
    
    private final Context context;
    private final Resources resources;
    private final DisplayMetrics metrics;
    
    /**
     * Resources and display metrics are read once here; the metrics cap sample-size requests and
     * scale corner radii to pixels.
     */
    public ServiceImages(Context context) {
    
        this.context = context;
        resources = context.getResources();
        metrics = resources.getDisplayMetrics();
    }

    /**
     * Uses the fragment's host activity as context, so the fragment must be attached when this
     * runs.
     */
    public ServiceImages(Fragment fragment) {
    
        this(fragment.getActivity());
    }

    /**
     * Overwrites the Image's size to 200 by 200, sets radius 36 and enables upscaling before a
     * synchronous load, with a gender-specific placeholder when the file is missing.
     * extractThumbnail then centre-crops the result to the Image's previous width and height and
     * recycles its input. The drawable's corner radius is 36 dp converted through the screen
     * density.
     */
    private RoundedBitmapDrawable loadProfileDrawable(Image image, boolean isFemale) {
    
        final int originWidth = image.getWidth();
        final int originHeight = image.getHeight();
        final int maxSideLength = 200;
    
        image.setWidth(maxSideLength);
        image.setHeight(maxSideLength);
        image.setRoundedCornerRadius(36);
        // allow images smaller than the requested size to be scaled up
        image.setDoUpScaleIfNeeded(true);
    
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(loadBitmap(image, true, isFemale ? R.drawable.img_no_profil_female : R.drawable.img_no_profil_male),
                originWidth,
                originHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    
        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        roundedBitmap.setCornerRadius(36 * metrics.density);
        roundedBitmap.setAntiAlias(true);
    
        return roundedBitmap;
    }

    public void getProfileBitmap(Image image, ImageSwitcher imageSwitcher, boolean isFemale) {
    
        imageSwitcher.setImageDrawable(loadProfileDrawable(image, isFemale));
    }

    public Bitmap getProfileBitmap(Image image, boolean isFemale) {
    
        return loadProfileDrawable(image, isFemale).getBitmap();
    }

    /**
     * Asynchronous: shows a placeholder at once and fills the view later; noImageResId 0 selects
     * the default no-picture drawable.
     */
    public void loadBitmap(Image pImage, ImageView pImageView, boolean pDoScale, int noImageResId) {
    
        loadBitmap(pImage, new BitmapLoadTask(pImageView, pDoScale), noImageResId);
    }

    /**
     * Same flow, but the task crops a 200-pixel-box load to the Image's requested size, with the
     * default no-picture drawable as fallback.
     */
    public void loadPreviewBitmap(Image pImage, ImageView pImageView, boolean pDoScale) {
    
        loadBitmap(pImage, new ThumbnailBitmapLoadTask(pImageView, pDoScale), R.drawable.no_picture);
    }

    /**
     * Synchronous load that resolves the file from the image's folder and file name. If either is
     * empty, the file stays null and the fallback resource is decoded instead.
     */
    public Bitmap loadBitmap(Image image, boolean doScale, int noImageResId) {
    
        File file = null;
    
        String directory = DaoFiles.getFileFolder(image, context);
    
        if(StringUtils.isNotEmpty(image.getFileName()) && StringUtils.isNotEmpty(directory)) {
    
            file = new File(directory, image.getFileName());
        }
    
        return loadBitmap(file, image, doScale, noImageResId);
    }

    /**
     * Any exception while reading or scaling the file is logged and handled like a missing file.
     */
    private Bitmap loadBitmap(File file, Image image, boolean doScale, int noImageResId) {
    
        Bitmap bitmap = null;
    
        if(file != null && file.exists()) {
    
            try {
                BitmapData bitmapData = loadBitmapFromFile(file, image.getWidth(), image.getHeight(), doScale, image.isDoUpScaleIfNeeded());
                bitmap = bitmapData.getBitmap();
            }
            catch(Exception e) {
                Log.e("BCARE", e.getLocalizedMessage(), e);
            }
        }
    
        if(bitmap == null) {
    
            // if image could not be load or file not found, load default.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Passing options to decodeResource fills outWidth and outHeight, which
            // processLoadedBitmap needs to scale the fallback to the same box as a real image.
            bitmap = processLoadedBitmap(BitmapFactory.decodeResource(resources, noImageResId == 0 ? R.drawable.no_picture : noImageResId, options),
                    options,
                    image.getWidth(),
                    image.getHeight(),
                    doScale,
                    image.isDoUpScaleIfNeeded()).getBitmap();
        }
    
        return bitmap;
    }

    /**
     * Cache hits are set immediately without a task; misses either reuse an in-flight task for the
     * same file or start this one.
     */
    private void loadBitmap(Image image, BaseBitmapLoadTask bitmapLoadTask, Integer noImageResId) {
    
        String fileName = image.getFileName();
        ImageView imageView = bitmapLoadTask.getImageView();
        Bitmap bitmap = getBitmapFromMemCache(image.getFileName());
    
        if(bitmap == null) {
    
            // A non-null result means a task for this same file is already filling this view, so
            // nothing new is started.
            BaseBitmapLoadTask task = returnOrStopAnAlreadyRunningBitmapLoadTask(fileName, imageView);
    
            if(task == null) {
    
                // The placeholder links the view to this task; onPostExecute checks that link
                // before writing, so a view reused for another image ignores stale results.
                imageView.setImageDrawable(new DownloadedDrawable(bitmapLoadTask, getResources()));
                bitmapLoadTask.setCustomNoImageBitmap(noImageResId);
                bitmapLoadTask.execute(image);
            }
        }
        else {
    
            // Cached bitmaps are rounded with the Image's own radius, while freshly loaded ones
            // get a fixed 36 dp radius in onPostExecute.
            if(image.getRoundedCornerRadius() > 0) {
                imageView.setImageDrawable(new de.quamerix.bcare.widgets.RoundedBitmapDrawable(bitmap, image.getRoundedCornerRadius()));
            }
            else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public Bitmap loadBitmapFromUri(Uri cameraPictureLocation) {
    
        InputStream stream = null;
        Bitmap returnValue = null;
    
        try {
    
            // The 1280 by 1280 box is further capped to the screen size inside
            // calculateInSampleSize.
            stream = context.getContentResolver().openInputStream(cameraPictureLocation);
            // you need to close before opening again
            int scale = calculateInSampleSize(getBitmapOptions(stream), 1280, 1280);
            stream.close();
    
            // now we need a new stream to decode the bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize makes the decoder keep every n-th pixel per side, so 2 yields a quarter
            // of the pixels.
            options.inSampleSize = scale;
            stream = context.getContentResolver().openInputStream(cameraPictureLocation);
            returnValue = BitmapFactory.decodeStream(stream, null, options);
        }
        catch(Exception e) {
    
            // Any failure, including an undecodable image whose bounds options come back null,
            // leaves the result null.
            Log.e("BCARE", "Couldn't load image from uri \"" + cameraPictureLocation + "\".");
        }
        finally {
    
            if(stream != null) {
    
                try {
                    stream.close();
                }
                catch(IOException ignore) {
                    // nothing to do
                }
            }
        }
    
        return returnValue;
    }

    /**
     * Two passes over the file: a bounds-only pass to choose inSampleSize, then the real decode.
     * An unreadable image makes getBitmapOptions return null, and the sample-size step then throws
     * to the caller.
     */
    private BitmapData loadBitmapFromFile(File pFile, int pMaxWidth, int pMaxHeight, boolean pDoScale, boolean doScaleToMinSize) throws Exception {
    
        int scale = calculateInSampleSize(getBitmapOptions(pFile), pMaxWidth, pMaxHeight);
    
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        FileInputStream stream = new FileInputStream(pFile);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        stream.close();
    
        return processLoadedBitmap(bitmap, options, pMaxWidth, pMaxHeight, pDoScale, doScaleToMinSize);
    }

    private BitmapData processLoadedBitmap(Bitmap pBitmap,
                                           BitmapFactory.Options pOptions,
                                           int pRequestedWidth,
                                           int pRequestedHeight,
                                           boolean pDoScale,
                                           boolean pDoScaleUp) {
    
        // After a decode, outWidth and outHeight hold the decoded, already subsampled size;
        // without pDoScale this size is kept unchanged.
        int height = pOptions.outHeight;
        int width = pOptions.outWidth;
    
        if(pDoScale) {
    
            float originRatio = width / height;
            boolean isUpScaled = false;
    
            if(pRequestedHeight > 0 && pRequestedWidth > 0) {
    
                // A portrait image narrower than requested is widened to the requested width;
                // otherwise an image shorter than requested is stretched to the requested height.
                // For example, a decoded 100 by 80 image in a 200 by 200 box becomes height 200
                // and width 250.
                if(pDoScaleUp) {
    
                    // upscale is allowed - check if upscale needed
                    if(pOptions.outWidth < pOptions.outHeight && pOptions.outWidth < pRequestedWidth) {
    
                        width = pRequestedWidth;
                        height = (int) (pOptions.outHeight * ((float) pRequestedWidth / pOptions.outWidth));
                        isUpScaled = true;
                    }
                    else if(pOptions.outHeight < pRequestedHeight) {
    
                        height = pRequestedHeight;
                        width = (int) (pOptions.outWidth * ((float) pRequestedHeight / pOptions.outHeight));
                        isUpScaled = true;
                    }
                }
    
                // Downscaling happens only when no upscale took place. A landscape image wider
                // than requested is fitted to the width, and any other image taller than requested
                // is fitted to the height. For example, 2000 by 1500 in a 200 by 200 box gives 200
                // by 150.
                if(! isUpScaled) {
    
                    if(pOptions.outWidth > pOptions.outHeight && pOptions.outWidth > pRequestedWidth) {
    
                        width = pRequestedWidth;
                        height = (int) (pOptions.outHeight * ((float) pRequestedWidth / pOptions.outWidth));
                    }
                    else if(pOptions.outHeight > pRequestedHeight) {
    
                        height = pRequestedHeight;
                        width = (int) (pOptions.outWidth * ((float) pRequestedHeight / pOptions.outHeight));
                    }
                }
    
                // else image is in default dimension
                boolean isResized = (float) pOptions.outWidth / pOptions.outHeight == 1 && originRatio == 1;
    
                // Applies only to square images whose originRatio is 1. Each side is clamped to
                // the requested side, or kept when the original is smaller. For example, a 100 by
                // 100 image upscaled for 150 by 300 first grows to 300 by 300, then returns to 100
                // by 100.
                if(isResized && (width > pRequestedWidth || height > pRequestedHeight)) {
    
                    width = pOptions.outWidth < pRequestedWidth && pRequestedWidth > 0
                            ? pOptions.outWidth
                            : pRequestedWidth;
                    height = pOptions.outHeight < pRequestedHeight && pRequestedHeight > 0
                             ? pOptions.outHeight
                             : pRequestedHeight;
                }
            }
    
            // recalculate dimensions for desired ratio - otherwise image is maybe skewed
            if(pOptions.outWidth > pOptions.outHeight) {
                // Landscape: height is recomputed from width with the decoded ratio, e.g. width
                // 250 of a 100 by 80 image gives height 200.
                height = Double.valueOf(width / ((double) pOptions.outWidth / pOptions.outHeight)).intValue();
            }
            else {
                // Square or portrait: width is recomputed from height, truncated to an int.
                width = Double.valueOf(height / ((double) pOptions.outHeight / pOptions.outWidth)).intValue();
            }
        }
    
        // The input is recycled only when a different bitmap came back, so the returned object is
        // never one that was recycled.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(pBitmap, width, height, true);
    
        if(scaledBitmap != pBitmap) {
            pBitmap.recycle();
        }
    
        return new BitmapData(scaledBitmap, width, height);
    }

    /**
     * Opens the file for a bounds-only decode and closes it even when decoding throws.
     */
    public static BitmapFactory.Options getBitmapOptions(File pFile) throws Exception {
    
        FileInputStream stream = new FileInputStream(pFile);
    
        try {
            return getBitmapOptions(stream);
        }
        finally {
            stream.close();
        }
    }

    private static BitmapFactory.Options getBitmapOptions(InputStream pInputStream) {
    
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(pInputStream, null, options);
        
        // BitmapFactory leaves outWidth at -1 when bounds cannot be decoded, so null signals an
        // unreadable image.
        return options.outWidth == -1 ? null : options;
    }

    /**
     * Returns the largest power of two for which the halved source still exceeds the requested
     * box, starting from 1. Example: 4000 by 3000 with a 1280 by 1280 request on a 1080 by 1920
     * screen caps the width to 1080. Halves 2000 and 1500 need one doubling (1500 > 1280), after
     * which 1000 and 750 fit, giving 2.
     */
    public int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
    
        // Raw height and width of image
        final int height = pOptions.outHeight;
        final int width = pOptions.outWidth;
        int inSampleSize = 1;
    
        // Zero or larger-than-screen requests are replaced by the screen size, so the sample never
        // targets more than the display.
        if(pReqHeight > metrics.heightPixels || pReqHeight == 0) {
    
            pReqHeight = metrics.heightPixels;
            Log.w("BCARE", "Image height higher than screen height. Screen height will be used.");
        }
    
        if(pReqWidth > metrics.widthPixels || pReqWidth == 0) {
    
            pReqWidth = metrics.widthPixels;
            Log.w("BCARE", "Image width higher than screen width. Screen width will be used.");
        }
    
        // Images already within the box keep inSampleSize 1; the decoder never scales up.
        if(height > pReqHeight || width > pReqWidth) {
    
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
    
            // Double inSampleSize until both halved dimensions fit into the requested height and width.
            while ((halfHeight / inSampleSize) > pReqHeight
                    || (halfWidth / inSampleSize) > pReqWidth) {
                inSampleSize *= 2;
            }
        }
    
        return inSampleSize;
    }

    public static boolean isExistsProfilImageForChild(Child pChild, Context pContext) {
    
        boolean exists = false;
    
        // An empty profile image name counts as no image without touching the file system.
        if(StringUtils.isNotEmpty(pChild.getProfilImageName())) {
    
            File image = new File(DaoFiles.getFileTypeDirectory(EFileType.IMAGE, pContext), pChild.getProfilImageName());
            exists = image.exists();
        }
    
        return exists;
    }

    /**
     * Reads the EXIF orientation and, when a turn is needed, decodes a downsampled copy, rotates
     * it and encodes it as PNG at quality 100. The result goes to DaoFiles.saveTmpFile under the
     * same file name. A null context, zero degrees or a failed rotation leaves nothing written.
     */
    public static void rotateBitmapIfNeeded(File pImageFile, Context pContext) {
    
        if(pContext != null) {
            Uri uri = Uri.fromFile(pImageFile);
            int degress = getRotatingDegressOfImage(uri, pContext);
    
            if(degress != 0) {
                Bitmap bitmap = rotateBitmap(uri, degress, pContext);
    
                if(bitmap != null) {
    
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        DaoFiles.saveTmpFile(new ByteArrayInputStream(stream.toByteArray()), pContext, pImageFile.getName());
                    }
                    catch(Exception e) {
                        Log.e("BCARE", "Couldn't rotate image!", e);
                    }
                    // The rotated bitmap is recycled whether or not saving succeeded, since only
                    // the PNG bytes are passed on.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * The image is read through the content resolver, so file and content Uris carry EXIF here;
     * before Android 7 only the path of the Uri is read, so only file Uris do. Mirrored or unknown
     * orientations and unreadable EXIF all yield 0, meaning no rotation.
     */
    public static int getRotatingDegressOfImage(Uri pUri, Context pContext) {
    
        int degress = 0;
    
        try (InputStream stream = pContext.getContentResolver().openInputStream(pUri)) {
            // From Android 7 EXIF is read from the opened stream; before that the stream is opened
            // but unused and EXIF comes from the Uri path.
            ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(stream) : new ExifInterface(pUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    
            /*
            * Normal = 1
            * Rotate 90 = 6
            * Rotate 180 = 3
            * Rotate 270 = 8
            * 
            * Reflection probably wont matter (2,4,5,7)
            */
    
            switch (orientation) {
            
                // The degree values are the counterclockwise turns rotateBitmap applies to undo
                // the stored orientation, which is why 90 and 270 trade places.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degress = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degress = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degress = 90;
                    break;
            }
        }
        catch(IOException e) {
    
            Log.e("BCARE", "Couldn't load exif data.", e);
        }
        return degress;
    }

    /**
     * Decodes a downsampled copy with loadBitmapFromUri and turns it counterclockwise by pDegress
     * pixel by pixel. Other degree values return the decoded bitmap unchanged. Once the source is
     * recycled, any later failure returns null.
     */
    public static Bitmap rotateBitmap(Uri pUri, int pDegress, Context pContext) {
    
        Bitmap bitmapToRotate = new ServiceImages(pContext).loadBitmapFromUri(pUri);
        Bitmap returnValue = bitmapToRotate;
    
        if(bitmapToRotate != null && (pDegress == 90 || pDegress == 180 || pDegress == 270)) {
            int height = bitmapToRotate.getHeight();
            int width = bitmapToRotate.getWidth();
            // The full-size int arrays exist alongside the bitmap, which is why OutOfMemoryError
            // is caught separately below.
            int numPixels = width * height;
            int[] pixels = new int[numPixels];
            int[] rotatedPixels = null;
    
            try {
    
                //store all pixels in a array, height * width is the size
                bitmapToRotate.getPixels(pixels, 0, width, 0, 0, width, height);
                Bitmap.Config config = bitmapToRotate.getConfig();
                bitmapToRotate.recycle();
                returnValue = null;
    
                if(pDegress == 90) {
    
                    // Each row is copied and reversed, so pixels2d[y][x] is the original pixel at
                    // (width-1-x, y). Writing it to row x, column y of a height-wide result is a
                    // quarter counterclockwise turn; in a 3 by 2 image, the top-right pixel lands
                    // top-left.
                    int[][] pixels2d = new int[height][width];
    
                    for(int offset = 0; offset < height; offset ++) {
    
                        int begin = (offset * width);
                        pixels2d[offset] = Arrays.copyOfRange(pixels, begin, begin + width);
                        ArrayUtils.reverse(pixels2d[offset]);
                    }
    
                    rotatedPixels = new int[numPixels];
    
                    for(int x = 0; x < width; ++ x) {
                        for(int y = 0; y < height; ++ y) {
                            rotatedPixels[x * height + y] = pixels2d[y][x];
                        }
                    }
                }
                else if(pDegress == 180) {
    
                    // Reversing the flat array mirrors both axes, which is a half turn.
                    ArrayUtils.reverse(pixels);
                    rotatedPixels = pixels;
                    // swap width and height, the bitmap below is created with swapped dimensions
                    int temp = width;
                    width = height;
                    height = temp;
                }
                else if(pDegress == 270) {
    
                    // Here the row order is reversed instead, so pixels2d[y][x] is the original
                    // pixel at (x, height-1-y). The same transpose then gives a quarter clockwise
                    // turn, with the bottom-left pixel landing top-left.
                    int[][] pixels2d = new int[height][width];
    
                    for(int offset = 0; offset < height; offset ++) {
    
                        int begin = (offset * width);
                        pixels2d[offset] = Arrays.copyOfRange(pixels, begin, begin + width);
                    }
    
                    ArrayUtils.reverse(pixels2d);
                    rotatedPixels = new int[numPixels];
    
                    for (int x = 0; x < width; ++x) {
                        for (int y = 0; y < height; ++y) {
                            rotatedPixels[x * height + y] = pixels2d[y][x];
                        }
                    }
                }
    
                // Each branch leaves rotatedPixels with a row stride of height: the original
                // height for quarter turns, the swapped-back original width for the half turn. One
                // call therefore covers all three cases.
                returnValue = Bitmap.createBitmap(height, width, config);
                // set pixels to rotated bitmap
                returnValue.setPixels(rotatedPixels, 0, height, 0, 0, height, width);
            }
            catch(Exception e) {
    
                Log.e("BCARE", "Error during image rotate! Passed degress: " + pDegress, e);
            }
            catch(OutOfMemoryError e) {
    
                Log.e("BCARE", "OutOfMemory during image rotate! Passed degress: " + pDegress, e);
            }
        }
    
        return returnValue;
    }

    /**
     * Returns the view's unfinished task when it loads the same file, so the caller starts
     * nothing. A task for another file is cancelled and null returned, and so is a finished one or
     * none at all.
     */
    private BaseBitmapLoadTask returnOrStopAnAlreadyRunningBitmapLoadTask(String pFileName, ImageView pImageView) {
    
        BaseBitmapLoadTask bitmapDownloaderTask = getBitmapLoadTask(pImageView);
    
        if(bitmapDownloaderTask != null) {
            if(bitmapDownloaderTask.getStatus() != AsyncTask.Status.FINISHED) {
    
                // image is only set once doInBackground runs, so a task that has not started yet
                // has none and is cancelled too.
                Image image = bitmapDownloaderTask.image;
    
                if(image == null || ! image.getFileName().equals(pFileName)) {
                    bitmapDownloaderTask.cancel(true);
                    bitmapDownloaderTask = null;
                }
            }
            else {
                bitmapDownloaderTask = null;
            }
        }
    
        return bitmapDownloaderTask;
    }

    /**
     * A view counts as loading only while its drawable is the DownloadedDrawable placeholder; once
     * a result is set the link is gone.
     */
    private static BaseBitmapLoadTask getBitmapLoadTask(ImageView imageView) {
    
        if(imageView != null) {
    
            Drawable drawable = imageView.getDrawable();
    
            if(drawable instanceof DownloadedDrawable) {
    
                return ((DownloadedDrawable)drawable).getBitmapDownloaderTask();
            }
        }
    
        return null;
    }

    private Resources getResources() {
    
        return context.getResources();
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
    
        // The first bitmap stored under a file name is kept; a later bitmap for the same key is
        // not put.
        if(bitmap != null && getBitmapFromMemCache(key) == null) {
    
            mMemoryCache.put(key, bitmap);
        }
    }
    
    private Bitmap getBitmapFromMemCache(String key) {
    
        return mMemoryCache.get(key);
    }

    public void clearCache() {
    
        mMemoryCache.evictAll();
    }

    /**
     * images holds the names to keep. Every other file directly in the image folder is deleted, so
     * an empty set empties the folder. Delete results are not checked.
     */
    public void deleteAllImages(Set<String> images) {
    
        // only delete images if external (device) memory is mounted
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    
            File imagesDirectory = new File(DaoFiles.getFileTypeDirectory(EFileType.IMAGE, context));
            File[] imagesInDirectory = imagesDirectory.listFiles();
    
            if(imagesInDirectory != null && imagesInDirectory.length > 0) {
    
                for (File imageInDir : imagesDirectory.listFiles()) {
                    if (!images.contains(imageInDir.getName())) {
                        imageInDir.delete();
                    }
                }
            }
        }
    }

    /**
     * Background load shared by both view tasks: doInBackground runs the synchronous loadBitmap,
     * and onPostExecute on the UI thread swaps the placeholder for the result. Subclasses only
     * decide how the view is held and how the bitmap is set.
     */
    private abstract class BaseBitmapLoadTask extends AsyncTask<Image, Void, Bitmap> {
    
        protected final boolean scale;
        /**
         * Set on the worker thread in doInBackground and read on the UI thread by
         * returnOrStopAnAlreadyRunningBitmapLoadTask and onPostExecute.
         */
        protected Image image;
        /**
         * 0 means the default no_picture drawable, both for the load fallback and in
         * onPostExecute.
         */
        protected int customNoImageBitmap;

        public BaseBitmapLoadTask(boolean scale) {
    
            this.scale = scale;
        }

        public void setCustomNoImageBitmap(int noImageBitmap) {
    
            this.customNoImageBitmap = noImageBitmap;
        }
    
        @Override
        protected Bitmap doInBackground(Image... params) {
    
            image = params[0];
            return loadBitmap(image, scale, customNoImageBitmap);
        }

        @Override
        protected void onPostExecute(Bitmap Bitmap) {
    
            // A null or cancelled result is replaced by the placeholder resource, so the view
            // never ends up blank.
            if(Bitmap == null || isCancelled()) {
                Bitmap = BitmapFactory.decodeResource(resources, customNoImageBitmap == 0 ? R.drawable.no_picture : customNoImageBitmap);
                Log.w("BCARE", "BILD WURDE NICHT GELADEN!");
            }
    
            if(isImageViewReferenceAvailable()) {
    
                ImageView imageView = getImageView();
                BaseBitmapLoadTask bitmapDownloaderTask = getBitmapLoadTask(imageView);
    
                // Only the task the view still points to may cache and set its bitmap; an outdated
                // task's result is dropped without caching.
                if (this == bitmapDownloaderTask) {
    
                    // The cache key is the file name, the same key loadBitmap checks before
                    // starting a task.
                    addBitmapToMemoryCache(image.getFileName(), Bitmap);
    
                    if(image.getRoundedCornerRadius() > 0) {
    
                        RoundedBitmapDrawable roundedBitmap = RoundedBitmapDrawableFactory.create(getResources(), Bitmap);
                        roundedBitmap.setCornerRadius(36 * metrics.density);
                        roundedBitmap.setAntiAlias(true);
    
                        setBitmapDrawable(roundedBitmap);
                    }
                    else {
    
                       setBitmap(Bitmap);
                    }
                }
            }
        }

        protected abstract void setBitmap(Bitmap Bitmap);

        protected abstract void setBitmapDrawable(RoundedBitmapDrawable roundedBitmap);

        public abstract ImageView getImageView();

        public abstract boolean isImageViewReferenceAvailable();
    }

    /**
     * Holds its ImageView weakly so a pending load does not keep a discarded view alive; the
     * bitmap is set directly on the view.
     */
    private class BitmapLoadTask extends BaseBitmapLoadTask {
    
        private final WeakReference<ImageView> imageViewReference;

        public BitmapLoadTask(ImageView imageView, boolean doScale) {
            super(doScale);
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        public ImageView getImageView() {
    
            return imageViewReference != null ? imageViewReference.get() : null;
        }

        @Override
        public boolean isImageViewReferenceAvailable() {
    
            return imageViewReference != null;
        }

        @Override
        protected void setBitmapDrawable(RoundedBitmapDrawable roundedBitmap) {
    
            imageViewReference.get().setImageDrawable(roundedBitmap);
        }

        @Override
        protected void setBitmap(Bitmap Bitmap) {
    
            imageViewReference.get().setImageBitmap(Bitmap);
        }
    }

    /**
     * Same weak view holding as BitmapLoadTask, but the loaded bitmap is cropped to the requested
     * size and set through a BitmapDrawable.
     */
    private class ThumbnailBitmapLoadTask extends BaseBitmapLoadTask {
    
        private final WeakReference<ImageView> imageViewReference;
        
        public ThumbnailBitmapLoadTask(ImageView imageView, boolean doScale) {
            super(doScale);
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Image... params) {
    
            Image image = params[0];
            
            // The requested size is saved before being overwritten, so the image first loads to
            // fit a 200-pixel box and extractThumbnail then centre-crops it to that saved size.
            // The input is recycled by the crop.
            final int originWidth = image.getWidth();
            final int originHeight = image.getHeight();
            final int maxSideLength = 200;
            
            image.setWidth(maxSideLength);
            image.setHeight(maxSideLength);
    
            // super.doInBackground also stores the image in the shared field, which onPostExecute
            // needs for the cache key.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(super.doInBackground(image),
                    originWidth,
                    originHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            
            return bitmap;
        }

        @Override
        public ImageView getImageView() {
    
            return imageViewReference != null ? imageViewReference.get() : null;
        }

        @Override
        public boolean isImageViewReferenceAvailable() {
    
            return imageViewReference != null;
        }

        @Override
        protected void setBitmapDrawable(RoundedBitmapDrawable roundedBitmap) {
    
            imageViewReference.get().setImageDrawable(roundedBitmap);
        }

        @Override
        protected void setBitmap(Bitmap Bitmap) {
    
            imageViewReference.get().setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap));
        }
    }
    
    /**
     * Carries a bitmap with its final size; processLoadedBitmap fills only bitmap, width and
     * height, and both names keep their empty defaults.
     */
    public static class BitmapData {
    
        private Bitmap bitmap;
        private int width;
        private int height;
        private String fileName = "";
        private String fullFileName = "";
        
        public BitmapData() {
    
            width = 0;
            height = 0;
        }
    
        public BitmapData(Bitmap pBitmap, int pWidth, int pHeight) {
    
            bitmap = pBitmap;
            width = pWidth;
            height = pHeight;
        }
    
        public void setFileName(String pFileName) {
            fileName = pFileName;
        }
    
        public String getFileName() {
            return fileName;
        }
    
        public void setFullFileName(String pFullFileName) {
            fullFileName = pFullFileName;
        }
    
        public String getFullFileName() {
            return fullFileName;
        }
    
        public Bitmap getBitmap() {
            return bitmap;
        }
    
        public void setWidth(int pWidth) {
            width = pWidth;
        }
    
        public int getWidth() {
            return width;
        }
    
        public void setHeight(int pHeight) {
            height = pHeight;
        }
    
        public int getHeight() {
            return height;
        }
    }
    
    /**
     * Empty placeholder drawable that ties an ImageView to its pending task. The weak reference
     * lets a dropped task be collected, after which the lookup yields null.
     */
    static class DownloadedDrawable extends BitmapDrawable {
    
        private final WeakReference<BaseBitmapLoadTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BaseBitmapLoadTask bitmapDownloaderTask, Resources resources) {
            super(resources);
            bitmapDownloaderTaskReference = new WeakReference<BaseBitmapLoadTask>(bitmapDownloaderTask);
        }

        public BaseBitmapLoadTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
