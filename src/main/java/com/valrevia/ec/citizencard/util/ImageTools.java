/*
 * Opens the URI through the app context's ContentResolver and decodes it with BitmapFactory,
 * closing the stream on every path.
 */
package com.valrevia.ec.citizencard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.captainjacksparrow.util.UiUtil;

import java.io.IOException;
import java.io.InputStream;

public class ImageTools {

    /** The image at the URI (file or content), or null when it can't be read. */
    public static Bitmap decodeUriAsBitmap(Uri uri) {
        InputStream in = null;
        try {
            in = UiUtil.getContext().getContentResolver().openInputStream(uri);
            // decodeStream returns null for data it can't decode, so callers must null-check even
            // when nothing is thrown.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A close failure is ignored so it can't replace the result.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
