/*
 * Shrinks a photo off the main thread: doInBackground passes the path to compressImage, which
 * reads only the image bounds, picks a target size and a sample factor with calculateInSampleSize,
 * and decodes. It then stretches the decoded image onto an RGB_565 canvas of exactly the target
 * size, rotates it by the file's EXIF orientation and writes a quality-80 JPEG under a new name
 * from createImageFile. onPostExecute hands that path, or null, to the listener on the main
 * thread, so setListener has to be called before the task finishes.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cabe.rider.R;
import com.jalnoria.eber.parse.ApiHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Takes one image path and produces a JPEG of at most 1280 px on the longer side; the listener
 * receives the new path, or null when no path was given or no JPEG could be written.
 */
public class ImageCompressTask extends AsyncTask<String, Integer, String> {

    /**
     * Used only to find the app's external Pictures directory and to read the app name for a log
     * tag.
     */
    private final Context context;
    private ImageCompressListener listener;

    public ImageCompressTask(Context context) {
        this.context = context;
    }

    /**
     * Picks the decode factor in two steps: first the smaller of the rounded side ratios, then a
     * raise until the pixel count is at most twice the requested one. For 4000x3000 into 1280x960,
     * both ratios round 3.125 to 3, and 12,000,000 / 9 = 1,333,333 is below the cap of 2,457,600,
     * so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within both requested sides keep a factor of 1; taking the smaller ratio
        // keeps both decoded sides near or above the request.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        final int totalPixels = width * height;
        final int totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public String compressImage(String imagePath) {
        String compressedImagePath = null;
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: no pixels are allocated and only outWidth and outHeight are filled,
        // so the returned bmp is null here.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float maxHeight = 1280.0f;
        float maxWidth = 1280.0f;
        float imgRatio = (float) actualWidth / (float) actualHeight;

        // The longer side is clamped to 1280 and the other is scaled by the same factor: 4000x3000
        // gives a factor of 0.32 and a target of 1280x960. A square image over the limit becomes
        // 1280x1280.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < 1) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 1) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }
        // Must come before inJustDecodeBounds is cleared, since it reads the raw size still held
        // in options.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // The bounds-only decode never yields a bitmap, so null here means the full decode failed
        // or ran out of memory.
        if (bmp == null) {
            return null;
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the decoded size, so these ratios
        // stretch the decoded bitmap onto the exact target; a 2000x1500 decode gives 0.64 on both
        // axes.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // If the target bitmap could not be allocated, nothing is drawn and no path is returned.
        if (scaledBitmap != null) {
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The bitmap is drawn centred on the canvas middle and scaled about that point, so it
            // lands exactly on the edges: with 0.64, the left edge at 640 - 1000 moves to 0 and
            // the right edge at 1640 moves to 1280.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2.0f, middleY - bmp.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        // Frees the decoded pixels once they are drawn, before the rotated copy is allocated.
        bmp.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);

            // Read from the source file because the drawn bitmap carries no metadata.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Any other orientation leaves the image as it is.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            if (scaledBitmap != null) {
                // Produces a rotated, filtered copy; 90 and 270 swap the sides, so 1280x960
                // becomes 960x1280.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // When EXIF can't be read, the unrotated bitmap is still written.
            e.printStackTrace();
        }

        FileOutputStream out = null;
        if (scaledBitmap == null) {
            return null;
        }

        // The path is made before writing is tried; it is dropped when the file can't be opened.
        compressedImagePath = createImageFile();
        try {
            out = new FileOutputStream(compressedImagePath);
            // Quality 80 on the 0 to 100 JPEG scale.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            compressedImagePath = null;
        } finally {
            // Runs on every path and accepts the null stream left when opening failed.
            ApiHelper.closeQuietly(out);
        }
        return compressedImagePath;
    }

    /**
     * A random UUID gives each call a distinct name, so earlier outputs are not overwritten.
     */
    public String createImageFile() {
        String imageFileName = "IMG_" + UUID.randomUUID().toString() + ".jpg";
        File storageDir = getPictureDirectory();
        return new File(storageDir, imageFileName).getAbsolutePath();
    }

    @Override
    protected String doInBackground(String... paths) {
        // Only the first path is used; further arguments are ignored.
        if (paths.length != 0 && paths[0] != null) {
            return compressImage(paths[0]);
        }
        return null;
    }

    /**
     * Returns the app's external Pictures directory, or null when it can't be created or external
     * storage is not mounted.
     */
    public File getPictureDirectory() {
        File directory = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            directory = context
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // mkdirs returns false for a directory that already exists, so the exists check tells
            // that case apart from a real failure.
            if (!directory.mkdirs() && !directory.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            Log.v(context
                    .getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return directory;

    }

    /**
     * Returns this, so the listener can be set in the same chain as execute.
     */
    public ImageCompressTask setListener(ImageCompressListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPostExecute(String compressedPath) {
        // Runs on the main thread with doInBackground's return value.
        if (listener != null) {
            listener.onImageCompressed(compressedPath);
        }
    }

    public interface ImageCompressListener {
        void onImageCompressed(String compressedPath);
    }

}
