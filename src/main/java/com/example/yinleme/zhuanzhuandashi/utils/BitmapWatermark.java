/*
 * Copies an image into a mutable ARGB_8888 bitmap and draws a second bitmap, scaled to fit, at the
 * centre of that copy.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws a watermark onto a copy of an image.
 */
public class BitmapWatermark {

    /**
     * Returns a copy of src with watermark drawn at its centre. The mark is scaled down when it is
     * larger than half the image, so it never covers the whole picture.
     */
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        // The copy leaves src untouched and is mutable, which the Canvas needs; with no watermark
        // the plain copy is returned.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        // The scale fits the mark within half the width and half the height and never enlarges it.
        // A 1000x800 image with an 800x200 mark gives min(1, 0.625, 2) = 0.625, so the mark
        // becomes 500x125 and is drawn at left 250, top 337.5.
        float scale = Math.min(1f, Math.min(src.getWidth() / 2f / watermark.getWidth(),
                src.getHeight() / 2f / watermark.getHeight()));
        float w = watermark.getWidth() * scale;
        float h = watermark.getHeight() * scale;
        float left = (src.getWidth() - w) / 2f;
        float top = (src.getHeight() - h) / 2f;
        canvas.drawBitmap(watermark, null,
                new android.graphics.RectF(left, top, left + w, top + h), null);
        return result;
    }
}
