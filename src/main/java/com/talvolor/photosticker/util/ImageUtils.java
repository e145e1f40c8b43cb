package com.talvolor.photosticker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换
 */
public class ImageUtils {

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return bytes == null || bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Scales the bitmap to fit within maxWidth by maxHeight, keeping its shape; with recycle set,
     * the source is recycled once a new bitmap stands in its place.
     */
    public static Bitmap scale(Bitmap src, int maxWidth, int maxHeight, boolean recycle) {
        if (src == null) {
            return null;
        }
        float ratio = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        Bitmap ret = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * ratio)),
                Math.max(1, Math.round(src.getHeight() * ratio)), true);
        if (recycle && ret != src) {
            src.recycle();
        }
        return ret;
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
