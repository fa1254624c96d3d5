package com.valrevia.ec.citizencard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo files of the ID-credential flow, under the app's image folder on external storage.
 */
public class FileUtils {

    private static final String IMG_FOLDER = "fdqImgs";

    /** A new path "&lt;external&gt;/fdqImgs/&lt;millis&gt;.jpg"; the folder is created, the file is not. */
    public static String generateImgePathInStoragePath() {
        File folder = new File(Environment.getExternalStorageDirectory(), IMG_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Opens the system crop screen on srcFile; the cropped JPEG goes to outFile. */
    public static void startPhotoZoom(Activity activity, File srcFile, File outFile, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri srcUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            srcUri = FileProvider.getUriForFile(activity, UIUtils.getPackageName() + ".fileprovider", srcFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            srcUri = Uri.fromFile(srcFile);
        }
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /** Saves the bitmap as a JPEG of the given quality to a new image path; the path, or null on failure. */
    public static String saveBitmapByQuality(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        String path = generateImgePathInStoragePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return path;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
