/*
 * Turns a row-major ARGB pixel array into JPEG bytes by way of a temporary Bitmap, which is
 * recycled once it is compressed.
 */
package com.cytalin.face.livenessdetectorsdk.utilities.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Image conversions.
 */
public class ImageUtil {

    /**
     * @param data ARGB pixels, row by row
     */
    public static byte[] convertARGBDataToJpegByteArray(int[] data, int width, int height, int quality) {
        // data must hold at least width*height entries; for example, 640 by 480 needs 307200.
        Bitmap bitmap = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The compressed bytes are already in the stream, so the bitmap's pixel memory can be
        // freed before returning.
        bitmap.recycle();
        return out.toByteArray();
    }
}
