/*
 * One grid cell of the batch image tool. It holds the image path, three bitmaps (the loaded image,
 * a watermarked copy and the result) and the pixel sizes before and after. It has no logic: the
 * int sizes are 0 and the bitmaps null until their setters run.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.Bitmap;

/** One image of the batch resize grid: the bitmaps and the sizes before and after. */
public class FileInForListBean {
    private String path;
    /**
     * Only references are kept here and no bitmap is ever recycled, so whoever drops a row or
     * replaces a bitmap decides when its pixels may be freed.
     */
    private Bitmap bitmap;
    private Bitmap waterBitmap;
    private Bitmap afterBitmap;
    private int originalWidth;
    private int originalHeight;
    private int afterWidth;
    private int afterHeight;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getWaterBitmap() {
        return waterBitmap;
    }

    public void setWaterBitmap(Bitmap waterBitmap) {
        this.waterBitmap = waterBitmap;
    }

    public Bitmap getAfterBitmap() {
        return afterBitmap;
    }

    public void setAfterBitmap(Bitmap afterBitmap) {
        this.afterBitmap = afterBitmap;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public int getAfterWidth() {
        return afterWidth;
    }

    public void setAfterWidth(int afterWidth) {
        this.afterWidth = afterWidth;
    }

    public int getAfterHeight() {
        return afterHeight;
    }

    public void setAfterHeight(int afterHeight) {
        this.afterHeight = afterHeight;
    }
}
