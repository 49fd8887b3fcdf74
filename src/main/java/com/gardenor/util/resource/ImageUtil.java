package com.gardenor.util.resource;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;
import androidx.exifinterface.media.ExifInterface;

import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.exception.BadResizingSizeException;
import com.gardenor.util.io.IOUtil;
import com.gardenor.util.network.UriUtil;
import com.gardenor.util.primitives.PrimitiveUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Image helpers: sampled decoding, exact resizing, camera and gallery intents, and post-processing
 * of picked images driven by a Bundle of EXTRA_* keys.
 */
public final class ImageUtil {
    public static final String CAMERA_PREFIX = "camera_";
    /**
     * Bundle key holding a long byte limit for the output file. When absent there is no limit.
     */
    public static final String EXTRA_MAX_FILE_SIZE = "maxFileSize";
    /**
     * Bundle key holding the name of a Bitmap.CompressFormat constant, for example "PNG". The name
     * must be present and valid, because valueOf throws on null or an unknown name.
     */
    public static final String EXTRA_COMPRESS_FORMAT = "compressFormat";
    private static final String TAG = "ImageUtil";
    private static final int COMPRESS_QUALITY = 90;
    private static final String RESULT_PREFIX = "result_";
    private static final String POSTPROCESS_PREFIX = "postprocess_";
    private static final String GALLERY_PREFIX = "gallery_";
    private static final String PNG_MIME_TYPE = "image/png";
    private static final String WEBP_MIME_TYPE = "image/webp";
    private static final String[] JPG_MIME_TYPES = {"image/jpeg", "image/jpg"};

    /**
     * Only the three pure rotations are handled. Mirrored and transposed orientations keep relying
     * on the EXIF tag.
     */
    private static final int[] PROBLEMATIC_ORIENTATIONS = new int[] {
            ExifInterface.ORIENTATION_ROTATE_90,
            ExifInterface.ORIENTATION_ROTATE_180,
            ExifInterface.ORIENTATION_ROTATE_270
    };
    /**
     * Bundle key holding an int limit for the longest side, in pixels. When absent there is no
     * limit.
     */
    public static final String EXTRA_MAX_SIZE = "maxSize";

    public enum ImageSource {
        GALLERY,
        CAMERA,
    }

    private ImageUtil() {
    }

    /**
     * Returns a power of two of at least 1 for BitmapFactory.Options.inSampleSize, and the
     * arguments are the full source sizes. Example: a 4000x3000 image with a 500x500 request gives
     * 2000x1500 after halving; 1 and 2 both keep both sides above 500, 4 does not, so the result
     * is 4 and decoding yields 1000x750.
     */
    public static int calculateInSampleSize(int halfWidth, int halfHeight, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // A source already within the request is decoded at full size (returns 1).
        if (halfHeight > reqHeight || halfWidth > reqWidth) {
            halfHeight /= 2;
            halfWidth /= 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Convert a Picture to a Bitmap (vector to raster)
     * @param picture picture to convert
     * @return Bitmap created from Picture
     */
    public static Bitmap convertPictureToBitmap(Picture picture) {
        if (picture == null) {
            return null;
        }
        // createBitmap throws IllegalArgumentException when the picture has a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        picture.draw(canvas);
        return bitmap;
    }

    public static Bitmap decodeAutoScaledBitmap(Context context, int resId, int reqWidth, int reqHeight) {
        return decodeAutoScaledBitmap(context, resId, null, reqWidth, reqHeight);
    }

    public static Bitmap decodeExactScaledBitmap(Context context, int resId, int reqWidth, int reqHeight) throws BadResizingSizeException {
        return decodeExactScaledBitmap(context, resId, null, reqWidth, reqHeight);
    }

    /**
     * Get available sources for images (camera, gallery)
     * @param context application context
     * @return a list of available {@link ImageSource}
     */
    public static List<ImageSource> getAvailableImageSources(Context context) {
        List<ImageSource> imageSources = new ArrayList<>();
        String galleryIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent = Intent.ACTION_OPEN_DOCUMENT;
        }
        else {
            galleryIntent = Intent.ACTION_GET_CONTENT;
        }
        Intent intent = new Intent(galleryIntent);
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            imageSources.add(ImageSource.GALLERY);
        }

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // An app that declares CAMERA but has not been granted it leaves the camera out.
            // Returning here is fine because camera is the last source checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && AppsUtil.declaresPermission(context, Manifest.permission.CAMERA)
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                return imageSources;
            }
            imageSources.add(ImageSource.CAMERA);
        }

        return imageSources;
    }

    /**
     * Get camera intent to take a photo
     * @param context application context
     * @return the intent or null if no cache directory is available
     */
    public static Intent getCameraIntent(Context context) {
        File cache;
        File imagePath = context.getExternalCacheDir();
        // External cache is used only when it exists and its storage is mounted; otherwise the
        // internal cache is used.
        if ((imagePath != null) && imagePath.exists() && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(imagePath))) {
            cache = imagePath;
        }
        else {
            cache = context.getCacheDir();
        }

        if (cache != null && cache.exists()) {
            imagePath = new File(cache, "images");
            // The target file is not created here. The camera app writes it through the content
            // URI.
            if (imagePath.exists() || imagePath.mkdirs()) {
                // Save image in the app cache
                File file = new File(imagePath, CAMERA_PREFIX + UUID.randomUUID().toString());
                // Retrieve the fileprovider uri, this wrap will be available from the camera app
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

                // Create the camera intent
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // Grant the permission to each application that will handle the intent to get the image
                List<ResolveInfo> resolvedIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    String packageName = resolvedIntentInfo.activityInfo.packageName;

                    // The camera app runs in another process, so it needs both write access to
                    // store the photo and read access to the URI.
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                // Set the uri in the intent
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                return intent;
            }
        }

        // Reached when neither cache directory exists or the images folder cannot be created.
        return null;
    }

    /**
     * Get the gallery intent with the right ACTION, whether the device is running KitKat+ or
     * previous versions
     * @return the right intent for the requested purpose picking an image in the gallery
     */
    public static Intent getGalleryIntent() {
        String galleryIntent;
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent = Intent.ACTION_OPEN_DOCUMENT;
            intent = new Intent(galleryIntent);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // The persistable flag lets the caller keep access to the picked document with
            // takePersistableUriPermission.
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        else {
            galleryIntent = Intent.ACTION_GET_CONTENT;
            intent = new Intent(galleryIntent);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/*");

        return intent;
    }

    /**
     * Get the rotation matrix for the given orientation
     * @param orientation orientation defined in ExifInterface
     * @return a matrix with the rotation applied
     */
    private static Matrix getRotationMatrix(int orientation) {
        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270f);
                break;
            default:
        }

        return matrix;
    }

    /**
     * A null or unknown mimeType never matches, so an undecodable source is always re-encoded when
     * a format is requested.
     */
    private static boolean isRequestedMimeType(String mimeType, Bitmap.CompressFormat requestedCompressFormat) {
        boolean requestedFormat;
        switch (requestedCompressFormat) {
            case JPEG:
                requestedFormat = false;
                for (String type : JPG_MIME_TYPES) {
                    if (type.equals(mimeType)) {
                        requestedFormat = true;
                        break;
                    }
                }
                break;
            case PNG:
                requestedFormat = PNG_MIME_TYPE.equals(mimeType);
                break;
            case WEBP:
                requestedFormat = WEBP_MIME_TYPE.equals(mimeType);
                break;
            default:
                requestedFormat = false;
        }
        return requestedFormat;
    }

    /**
     * Check if we need to correct the image orientation because of a non JPEG bitmap format
     * on a potentially problematic image orientation.
     * @param requestedCompressFormat requested compress format
     * @param orientation image orientation exif tag
     * @return whether the image has to be rotated
     */
    private static boolean needsRotation(Bitmap.CompressFormat requestedCompressFormat, int orientation) {
        return requestedCompressFormat != Bitmap.CompressFormat.JPEG
                && PrimitiveUtil.contains(PROBLEMATIC_ORIENTATIONS, orientation);
    }

    /**
     * Process image from an intent result and return a file that contains the result<br>
     * The image may be post processed according to the bundle parameters<br>
     * If the source can be read as a file, the source file will be post-processed and returned<br>
     * Otherwise, the image will be stored in the app cache dir and the returned file will be
     * this new one
     * @param context application context
     * @param data uri of the intent result
     * @param bundle post process parameters (can be null)
     * @return null if the operation couldn't be done, the result file otherwise
     */
    public static File onResult(Context context, Uri data, Bundle bundle) {
        String path = UriUtil.getFilePath(context, data);
        File resultFile = null;
        if (path != null) {
            resultFile = new File(path);
        }

        // A file path that can be read is post-processed in place. Otherwise the bytes are copied
        // first, because a content URI gives no direct file.
        if ((resultFile != null) && resultFile.exists() && resultFile.canRead()) {
            return postProcessImage(context, resultFile, bundle);
        }
        // Result file doesn't exist or cannot be read, copy its content through the content resolver
        ContentResolver contentResolver = context.getContentResolver();
        try {
            InputStream inputStream = contentResolver.openInputStream(data);

            // Save image in the app cache
            File cacheDir = AppsUtil.findBestCacheDir(context, false);
            if (cacheDir != null && (cacheDir.exists() || cacheDir.mkdirs())) {
                resultFile = new File(cacheDir, RESULT_PREFIX + UUID.randomUUID().toString());
                if (IOUtil.copy(inputStream, new FileOutputStream(resultFile))) {
                    return postProcessImage(context, resultFile, bundle);
                }
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Unable to open gallery file for uri " + data, e);
        }

        return null;
    }

    /**
     * Post process the src image (compression and resizing according to the bundle parameters)
     * @param context application context
     * @param src source image
     * @param bundle post process parameters (can be null)
     * @return the new image file if the operation could be done, the src image otherwise
     */
    public static File postProcessImage(Context context, File src, Bundle bundle) {
        // Every decoded or scaled bitmap is added here so that the finally block can recycle it on
        // any exit path, including exceptions.
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            if (!src.exists() || !src.canRead()) {
                // Original image doesn't exist, should not happen
                return src;
            }

            // Check first if we have to resize
            long originalSize = src.length();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Get image width and height without loading it in memory
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src.getCanonicalPath(), options);
            int height = options.outHeight;
            int width = options.outWidth;
            // outMimeType is null when the file cannot be decoded.
            String type = options.outMimeType;

            int orientation;
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(src.getPath());
                // A missing or unreadable EXIF block counts as normal orientation.
                orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }

            if ((bundle == null) || bundle.isEmpty()) {
                // No bundle parameters, don't apply anything and return original resource
                return src;
            }

            int maxSize = bundle.getInt(EXTRA_MAX_SIZE, Integer.MAX_VALUE);
            long maxFileSize = bundle.getLong(EXTRA_MAX_FILE_SIZE, Long.MAX_VALUE);

            boolean fileSizeOk = originalSize <= maxFileSize;
            // Both sides are checked against the same limit, so maxSize bounds the longest side.
            boolean dimensionsOk = height <= maxSize && width <= maxSize;

            boolean requestedFormat = true;
            Bitmap.CompressFormat requestedCompressFormat = null;
            if (bundle.containsKey(EXTRA_COMPRESS_FORMAT)) {
                requestedCompressFormat = Bitmap.CompressFormat.valueOf(bundle.getString(EXTRA_COMPRESS_FORMAT));
                requestedFormat = isRequestedMimeType(type, requestedCompressFormat);
            }

            // Nothing to change, return the original image
            if (fileSizeOk && dimensionsOk && requestedFormat) {
                return src;
            }

            // Get file cache dir and copy the source file in it
            File cacheDir = AppsUtil.findBestCacheDir(context, false);

            File dst;
            // The source is copied first so that later passes, which decode from dst, always have
            // a valid image there even when an earlier pass wrote nothing.
            if ((cacheDir != null) && (cacheDir.exists() || cacheDir.mkdirs())) {
                dst = new File(cacheDir, POSTPROCESS_PREFIX + UUID.randomUUID().toString());

                if (!IOUtil.copy(src, dst)) {
                    // Unable to copy file
                    return src;
                }
            }
            else {
                // Cache dir unavailable, return original image
                return src;
            }

            options.inJustDecodeBounds = false;
            // inPurgeable lets older platforms reclaim pixel memory; from Lollipop on it has no
            // effect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                options.inPurgeable = true;
            }
            if (requestedCompressFormat == null) {
                // If no compression format has been forced, we will compress as JPEG format
                requestedCompressFormat = Bitmap.CompressFormat.JPEG;
            }

            if (!dimensionsOk) {
                // The image is too large, scale it down to the max size
                Bitmap srcImage = BitmapFactory.decodeFile(src.getCanonicalPath(), options);
                if (srcImage != null) {
                    bitmaps.add(srcImage);
                    int maxImageSize = Math.max(width, height);
                    // Calculate the ratio to have the right size of image
                    double ratio = (maxSize*1.0)/(maxImageSize*1.0);
                    // Calculate the new image size
                    width = (int) (width * 1.0 * ratio);
                    height = (int) (height * 1.0 * ratio);

                    Bitmap dstImage;
                    if (needsRotation(requestedCompressFormat, orientation)) {
                        dstImage = resizeAndRotate(srcImage, requestedCompressFormat, orientation, width, height);
                        // The pixels are now upright, so later passes must not rotate again.
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                    }
                    else {
                        dstImage = Bitmap.createScaledBitmap(srcImage, width, height, false);
                    }
                    bitmaps.add(dstImage);
                    // A scale to the same size can return the same instance; recycling it here
                    // would destroy dstImage before compression.
                    if (dstImage != srcImage) {
                        srcImage.recycle();
                    }
                    // Save the result into the destination file
                    FileOutputStream outputStream = new FileOutputStream(dst);
                    dstImage.compress(requestedCompressFormat, COMPRESS_QUALITY, outputStream);
                    outputStream.close();
                    dstImage.recycle();
                    setExifOrientation(dst, requestedCompressFormat, orientation);
                    // From here the size checks use the re-encoded file, not the source.
                    originalSize = dst.length();

                    if (originalSize <= maxFileSize) {
                        // The original image was too big and has been resized
                        return dst;
                    }
                    // The resized file is still too large. The pass below shrinks dst further
                    // using the resized width and height.
                    fileSizeOk = false;
                }
            }

            if (!fileSizeOk) {
                // A format change alone may already bring the size under the limit, so plain
                // re-encoding is tried before any scaling.
                if (!requestedFormat && dimensionsOk) {
                    // Not requested format, compress the original source image
                    Bitmap dstImage = BitmapFactory.decodeFile(src.getCanonicalPath(), options);
                    if (dstImage != null) {
                        bitmaps.add(dstImage);

                        FileOutputStream outputStream = new FileOutputStream(dst);
                        dstImage.compress(requestedCompressFormat, COMPRESS_QUALITY, outputStream);
                        outputStream.close();
                        dstImage.recycle();
                        setExifOrientation(dst, requestedCompressFormat, orientation);
                        originalSize = dst.length();

                        if (originalSize <= maxFileSize) {
                            // The original image has been compressed and is ok
                            return dst;
                        }
                    }
                }

                // Compress further the image to have compliant size
                // Calculate the ratio to have the right size of image
                double ratio = (maxFileSize*1.0)/(originalSize*1.0);
                ratio /= 1.1;
                // Calculate the new image size
                int newWidth = (int) (width * 1.0 * ratio);
                int newHeight = (int) (height * 1.0 * ratio);

                // Only one scaling attempt is made, and its result is returned without checking
                // the size again.
                Bitmap originalBitmap = BitmapFactory.decodeFile(dst.getCanonicalPath(), options);
                if (originalBitmap != null) {
                    bitmaps.add(originalBitmap);

                    Bitmap scaledBitmap;
                    if (needsRotation(requestedCompressFormat, orientation)) {
                        scaledBitmap = resizeAndRotate(originalBitmap, requestedCompressFormat, orientation, newWidth, newHeight);
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                    }
                    else {
                        scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
                    }
                    bitmaps.add(scaledBitmap);
                    if (scaledBitmap != originalBitmap) {
                        originalBitmap.recycle();
                    }

                    FileOutputStream outputStream = new FileOutputStream(dst);
                    scaledBitmap.compress(requestedCompressFormat, COMPRESS_QUALITY, outputStream);
                    outputStream.close();
                    scaledBitmap.recycle();
                    setExifOrientation(dst, requestedCompressFormat, orientation);
                    return dst;
                }
            }

            // Size and dimensions are fine and only the encoding differs.
            if (!requestedFormat) {
                // Only the output format has to change, compress the copied image
                Bitmap dstImage = BitmapFactory.decodeFile(dst.getCanonicalPath(), options);
                if (dstImage != null) {
                    bitmaps.add(dstImage);
                    if (needsRotation(requestedCompressFormat, orientation)) {
                        dstImage = resizeAndRotate(dstImage, requestedCompressFormat, orientation, dstImage.getWidth(), dstImage.getHeight());
                        bitmaps.add(dstImage);
                        orientation = ExifInterface.ORIENTATION_NORMAL;
                    }

                    FileOutputStream outputStream = new FileOutputStream(dst);
                    dstImage.compress(requestedCompressFormat, COMPRESS_QUALITY, outputStream);
                    outputStream.close();
                    dstImage.recycle();
                    setExifOrientation(dst, requestedCompressFormat, orientation);
                    return dst;
                }
            }
        }
        catch (IOException | OutOfMemoryError e) {
            Log.w(TAG, "Error while processing file " + src.getName(), e);
            return src;
        }
        finally {
            for (Bitmap bitmap: bitmaps) {
                // Bitmaps already recycled along the way are skipped.
                if ((bitmap != null) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        return src;
    }

    /**
     * Resize and rotate bitmap to the current requested output format.
     * @param srcImage source image
     * @param compressFormat requested compress format
     * @param orientation image orientation
     * @param resultWidth resulting image width
     * @param resultHeight resulting image height
     * @return a new processed bitmap
     */
    private static Bitmap resizeAndRotate(Bitmap srcImage, Bitmap.CompressFormat compressFormat, int orientation, int resultWidth, int resultHeight) {
        Matrix matrix = getRotationMatrix(orientation);
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        float ratioX = resultWidth / (1.0f * width);
        float ratioY = resultHeight / (1.0f * height);
        matrix.preScale(ratioX, ratioY);

        return Bitmap.createBitmap(srcImage, 0, 0, width, height, matrix, false);
    }

    /**
     * Resize a bitmap to desired resolution<br/>
     * @param image source bitmap
     * @param newWidth resulting width
     * @param newHeight resulting height
     * @return a resized bitmap according to the given parameters
     */
    public static Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight) throws BadResizingSizeException {
       return resizeBitmap(image, newWidth, newHeight, false);
    }

    /**
     * Restore image orientation exif value if the requested image format is JPEG
     * @param file file to correct
     * @param requestedCompressFormat requested compress format
     * @param orientation image orientation
     */
    private static void setExifOrientation(File file, Bitmap.CompressFormat requestedCompressFormat, int orientation) {
        if (requestedCompressFormat != Bitmap.CompressFormat.JPEG) {
            return;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(file.getPath());
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            exifInterface.saveAttributes();
        } catch (IOException e) {
            Log.w(TAG, "Unable to set exif orientation", e);
        }
    }

    /**
     * The most optimal way to rescale a bitmap to the desired size during the decoding process.
     * @param context context used to get the resources
     * @param resId id of the image resource
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio
     */
    public static Bitmap decodeAutoScaledBitmap(Context context, int resId, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // First decode to just know the image bounds
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with the sample size
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Decode then rescale a bitmap to the desired size during the decoding process.
     * @param context context used to get the resources
     * @param resId id of the image resource
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio and resized
     */
    public static Bitmap decodeExactScaledBitmap(Context context, int resId, BitmapFactory.Options options, int reqWidth, int reqHeight) throws BadResizingSizeException {
        Bitmap scaled = decodeAutoScaledBitmap(context, resId, options, reqWidth, reqHeight);
        Bitmap resized = resizeBitmap(scaled, reqWidth, reqHeight);
        if (scaled != null && scaled != resized) {
            scaled.recycle();
        }

        return resized;
    }

    /**
     * Resize a bitmap to desired resolution<br/>
     * @param image source bitmap
     * @param newWidth resulting width
     * @param newHeight resulting height
     * @param filter filter source image
     * @return a resized bitmap according to the given parameters
     */
    public static Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight, boolean filter) throws BadResizingSizeException {
        if (image == null) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(image, newWidth, newHeight, filter);
        } catch (IllegalArgumentException e) {
            throw new BadResizingSizeException(image.getWidth(), image.getHeight(), newWidth, newHeight);
        }
    }

    /**
     * Decode then rescale a bitmap to the desired size during the decoding process.
     * @param fileName full path to the bitmap file
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio and resized
     */
    public static Bitmap decodeExactScaledBitmap(String fileName, int reqWidth, int reqHeight) throws BadResizingSizeException {
        return decodeExactScaledBitmap(fileName, null, reqWidth, reqHeight);
    }

    /**
     * Decode then rescale a bitmap to the desired size during the decoding process.
     * @param fileName full path to the bitmap file
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio and resized
     */
    public static Bitmap decodeExactScaledBitmap(String fileName, BitmapFactory.Options options, int reqWidth, int reqHeight) throws BadResizingSizeException {
        Bitmap scaled = decodeAutoScaledBitmap(fileName, options, reqWidth, reqHeight);
        Bitmap resized = resizeBitmap(scaled, reqWidth, reqHeight);
        if (scaled != null && scaled != resized) {
            scaled.recycle();
        }

        return resized;
    }

    /**
     * The most optimal way to rescale a bitmap to the desired size during the decoding process.
     * @param fileName full path to the bitmap file
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio
     */
    public static Bitmap decodeAutoScaledBitmap(String fileName, int reqWidth, int reqHeight) {
        return decodeAutoScaledBitmap(fileName, null, reqWidth, reqHeight);
    }

    /**
     * The most optimal way to rescale a bitmap to the desired size during the decoding process.
     * @param fileName full path to the bitmap file
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio
     */
    public static Bitmap decodeAutoScaledBitmap(String fileName, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // First decode to just know the image bounds
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with the sample size
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * Decode then rescale a bitmap to the desired size during the decoding process.
     * @param data bitmap raw data
     * @param offset bitmap raw data offset
     * @param length bitmap raw data length
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio and resized
     */
    public static Bitmap decodeExactScaledBitmap(byte[] data, int offset, int length, int reqWidth, int reqHeight) throws BadResizingSizeException {
        return decodeExactScaledBitmap(data, offset, length, null, reqWidth, reqHeight);
    }

    /**
     * Decode then rescale a bitmap to the desired size during the decoding process.
     * @param data bitmap raw data
     * @param offset bitmap raw data offset
     * @param length bitmap raw data length
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio and resized
     */
    public static Bitmap decodeExactScaledBitmap(byte[] data, int offset, int length, BitmapFactory.Options options, int reqWidth, int reqHeight) throws BadResizingSizeException {
        Bitmap scaled = decodeAutoScaledBitmap(data, offset, length, options, reqWidth, reqHeight);
        Bitmap resized = resizeBitmap(scaled, reqWidth, reqHeight);
        if (scaled != null && scaled != resized) {
            scaled.recycle();
        }

        return resized;
    }

    /**
     * The most optimal way to rescale a bitmap to the desired size during the decoding process.
     * @param data bitmap raw data
     * @param offset bitmap raw data offset
     * @param length bitmap raw data length
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio
     */
    public static Bitmap decodeAutoScaledBitmap(byte[] data, int offset, int length, int reqWidth, int reqHeight) {
        return decodeAutoScaledBitmap(data, offset, length, null, reqWidth, reqHeight);
    }

    /**
     * The most optimal way to rescale a bitmap to the desired size during the decoding process.
     * @param data bitmap raw data
     * @param offset bitmap raw data offset
     * @param length bitmap raw data length
     * @param options options for the decoding factory
     * @param reqWidth requested width of the bitmap
     * @param reqHeight requested height of the bitmap
     * @return the scaled bitmap with the appropriate ratio
     */
    public static Bitmap decodeAutoScaledBitmap(byte[] data, int offset, int length, BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }

        // First decode to just know the image bounds
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, offset, length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

        // Decode bitmap with the sample size
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }
}
