/*
 * Turns picked images into files: copyUriToFile streams any content URI into a new temporary file
 * in the app cache, and getRealPathFromUri asks the content resolver for the MediaStore data
 * column. createTimestampedImageFile names a JPEG after the current date and time inside the
 * Pictures directory from getPictureDirectory. The instance methods share the Context given at
 * construction; the static copy takes its own.
 */
package com.jalnoria.eber.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.cabe.rider.R;
import com.jalnoria.eber.parse.ParseContent;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageFileHelper {

    private final Context context;
    private static final String TAG = "j";

    public ImageFileHelper(Context context) {
        this.context = context;
    }

    /**
     * Swallows every Throwable, so closing in a finally block never replaces the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignored) {
            // ignore
        }
    }

    /**
     * Returns null for a null URI or for any failure while opening, creating or copying.
     */
    public static File copyUriToFile(Context ctxt, ContentResolver cr, Uri uri) {
        if (uri == null)
            return null;
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            pfd = cr.openFileDescriptor(uri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            fis = new FileInputStream(fd);
            String tmpPath = createCacheTempPath(ctxt);
            fos = new FileOutputStream(tmpPath);
            // Copies in 4 KB chunks until read signals end of stream with -1.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            return new File(tmpPath);
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return null;
        } finally {
            // All three are closed on every path, including the successful return.
            closeQuietly(fis);
            closeQuietly(fos);
            closeQuietly(pfd);
        }
    }

    private static String createCacheTempPath(Context ctxt) throws IOException {
        // The suffix has no leading dot, so names end in "tmp" rather than ".tmp"; createTempFile
        // makes each name unique.
        return File.createTempFile("image", "tmp",
                ctxt.getCacheDir()).getAbsolutePath();
    }

    /**
     * Shared date and time formats; two calls within the same formatted time give the same file
     * name.
     */
    private final ParseContent parseContent = ParseContent.getInstance();

    public File createTimestampedImageFile() {
        Date now = new Date();
        final String date = parseContent.dateFormat.format(now);
        final String time = parseContent.timeFormat.format(now);
        String imageFileName = "IMG_" + date + "_" + time + ".jpg";
        File storageDir = getPictureDirectory();

        return new File(storageDir, imageFileName);
    }

    public File getPictureDirectory() {
        File directory = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            directory = context
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // A null directory skips the creation check and is returned as null.
            if (directory != null && !directory.mkdirs()
                    && !directory.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }
        } else {
            Log.v(context
                    .getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return directory;
    }

    public String getRealPathFromUri(Uri imageUri) {
        String res = "";
        Cursor cursor = context.getContentResolver().query(imageUri, null, null, null, null);
        // A null cursor falls back to the URI's own path.
        if (cursor == null) {
            return imageUri.getPath();
        } else {
            // An empty cursor or a missing data column makes getString throw; that is caught
            // below, where the user sees a toast and "" is returned.
            cursor.moveToFirst();
            try {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            } catch (Exception e) {
                LogUtils.logError(ImageFileHelper.class.getName(), e);
                Toast.makeText(context, context.getResources().getString(R.string.error_get_image), Toast.LENGTH_SHORT).show();
                res = "";
            }
            cursor.close();
        }
        return res;
    }

}
