/*
 * Loads a Bitmap from a file or content Uri. File Uris are decoded straight from their path; every
 * other scheme is read through the ContentResolver. On a read or decode failure it returns null
 * instead of throwing.
 */
package com.lorlevo.app.util.photocropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /** The image behind uri (file or content), or null when it cannot be read. */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded.
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The finally block closes the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
