/*
 * Draws a bitmap fitted inside the padding, with a crop box over it that can be moved and resized.
 * setDrawable stores the bitmap and the request. layoutBitmap then fits the image and builds the
 * box, either at once or in onSizeChanged once the view has a size. Touches are hit-tested in view
 * pixels, divided by scale into image pixels, and applied by drag, which keeps the box inside the
 * bitmap. The crop field is shared by onDraw, the touch path, report and getCropImage, and stays
 * null until a layout or getCropImage builds it.
 */
package com.example.yinleme.zhuanzhuandashi.utils.imageucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop box on top. The box is kept in IMAGE pixels:
 * setDrawable(bm, w, h) centres a w x h box (-1 for one side keeps the bitmap's aspect ratio),
 * dragging a corner or an edge resizes it, dragging inside moves it. Every resize is reported in
 * image pixels through OnListener; each bitmap set is reported, once the view is laid out,
 * through OnListener1 with the bitmap's own size. getCropImage() returns the pixels in the box.
 */
public class CropImageView extends View {

    public interface OnListener {
        void locationRect(int width, int height);
    }

    public interface OnListener1 {
        void locationRect1(int rectWidth, int rectHeight);
    }

    /**
     * mode is a bit set: a corner grab is two edge bits ORed, such as LEFT | TOP = 6, and MOVE is
     * never combined with an edge.
     */
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private Bitmap bitmap;
    private int reqW, reqH;
    private RectF crop;              // in image pixels
    private final RectF imageRect = new RectF(); // where the bitmap is drawn, in view pixels
    /**
     * View pixels per image pixel, set by fit; crop coordinates are multiplied by it for drawing
     * and touch steps are divided by it.
     */
    private float scale = 1f;
    private int mode = NONE;
    private float lastX, lastY;
    private OnListener listener;
    private OnListener1 listener1;

    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSlop;
    private final float cornerLen;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1.5f));
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(dp(4));
        touchSlop = dp(24);
        cornerLen = dp(16);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setonListener(OnListener l) {
        listener = l;
    }

    public void setonListener1(OnListener1 l) {
        listener1 = l;
    }

    /** Shows bm with a centred w x h crop box (image pixels); a null bm clears the view. */
    public void setDrawable(Bitmap bm, int w, int h) {
        bitmap = bm;
        reqW = w;
        reqH = h;
        // Dropping the old box lets the next layout rebuild it for this bitmap; if the view has no
        // size yet, the first onSizeChanged does that layout.
        crop = null;
        if (bm != null && getWidth() > 0 && getHeight() > 0) {
            layoutBitmap();
        }
        invalidate();
    }

    /** The image pixels inside the crop box, or null when no bitmap is shown. */
    public Bitmap getCropImage() {
        if (bitmap == null) {
            return null;
        }
        if (crop == null) {
            crop = initialCrop();
        }
        // Rounding can push an edge a pixel past the bitmap, so the origin is clamped to zero and
        // the size to what remains; the floor of 1 keeps createBitmap from getting a zero size.
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        int w = Math.min(Math.round(crop.width()), bitmap.getWidth() - x);
        int h = Math.min(Math.round(crop.height()), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null && w > 0 && h > 0) {
            // With no box yet this is the first layout for the bitmap; otherwise only the drawing
            // rectangle is refitted, and the box, held in image pixels, survives the resize
            // unchanged.
            if (crop == null) {
                layoutBitmap();
            } else {
                fit();
            }
        }
    }

    /** Fits the bitmap, places the requested box and reports the bitmap size. */
    private void layoutBitmap() {
        fit();
        crop = initialCrop();
        // The post runs after the current pass; comparing with the field drops the report when
        // another setDrawable has replaced the bitmap meanwhile.
        final Bitmap shown = bitmap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener1 != null && shown != null && shown == bitmap) {
                    listener1.locationRect1(shown.getWidth(), shown.getHeight());
                }
            }
        });
    }

    private void fit() {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio fits the whole image and leaves bars on the other axis. Example: a
        // 1080 x 1080 view without padding and a 4000 x 3000 bitmap give scale 0.27, a 1080 x 810
        // image and a top offset of 135.
        scale = Math.min(vw / bw, vh / bh);
        float left = getPaddingLeft() + (vw - bw * scale) / 2f;
        float top = getPaddingTop() + (vh - bh * scale) / 2f;
        imageRect.set(left, top, left + bw * scale, top + bh * scale);
    }

    private RectF initialCrop() {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int cw, ch;
        // Example: a 4000 x 3000 bitmap with reqW 800 and reqH -1 gives ch = round(800 * 3000 /
        // 4000) = 600, so an 800 x 600 box at left 1600, top 1200.
        if (reqW > 0 && reqH > 0) {
            cw = reqW;
            ch = reqH;
        } else if (reqW > 0) {
            cw = reqW;
            ch = Math.round((float) reqW * bh / bw);
        } else if (reqH > 0) {
            ch = reqH;
            cw = Math.round((float) reqH * bw / bh);
        } else {
            cw = bw;
            ch = bh;
        }
        cw = Math.max(1, Math.min(cw, bw));
        ch = Math.max(1, Math.min(ch, bh));
        int left = (bw - cw) / 2;
        int top = (bh - ch) / 2;
        return new RectF(left, top, left + cw, top + ch);
    }

    private RectF cropOnView() {
        return new RectF(imageRect.left + crop.left * scale, imageRect.top + crop.top * scale,
                imageRect.left + crop.right * scale, imageRect.top + crop.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        if (crop == null) {
            return;
        }
        RectF r = cropOnView();
        // Four bands dim the image around the box: full-width strips above and below it, then side
        // pieces only as tall as the box, so nothing is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, r.top, dimPaint);
        canvas.drawRect(imageRect.left, r.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, imageRect.right, r.bottom, dimPaint);
        canvas.drawRect(r, linePaint);
        // Marks are capped at half the shorter side so that marks from opposite corners never
        // cross on a small box.
        float l = Math.min(cornerLen, Math.min(r.width(), r.height()) / 2f);
        canvas.drawLine(r.left, r.top, r.left + l, r.top, cornerPaint);
        canvas.drawLine(r.left, r.top, r.left, r.top + l, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right - l, r.top, cornerPaint);
        canvas.drawLine(r.right, r.top, r.right, r.top + l, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left + l, r.bottom, cornerPaint);
        canvas.drawLine(r.left, r.bottom, r.left, r.bottom - l, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right - l, r.bottom, cornerPaint);
        canvas.drawLine(r.right, r.bottom, r.right, r.bottom - l, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || crop == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = hitTest(x, y);
                lastX = x;
                lastY = y;
                // Keeps a scrolling parent from taking over the gesture while the box or an edge
                // is dragged.
                if (mode != NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return false;
                }
                drag((x - lastX) / scale, (y - lastY) / scale);
                lastX = x;
                lastY = y;
                invalidate();
                // Moving keeps the size, so only resizes are reported, in image pixels, on every
                // step and once more on release.
                if (mode != MOVE) {
                    report();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode != NONE && mode != MOVE) {
                    report();
                }
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private int hitTest(float x, float y) {
        RectF r = cropOnView();
        int m = NONE;
        boolean inY = y > r.top - touchSlop && y < r.bottom + touchSlop;
        boolean inX = x > r.left - touchSlop && x < r.right + touchSlop;
        // Left wins over right and top over bottom, so on a box narrower than twice touchSlop the
        // left or top edge takes the grab; a press near a corner sets both its edge bits.
        if (inY && Math.abs(x - r.left) < touchSlop) m |= LEFT;
        else if (inY && Math.abs(x - r.right) < touchSlop) m |= RIGHT;
        if (inX && Math.abs(y - r.top) < touchSlop) m |= TOP;
        else if (inX && Math.abs(y - r.bottom) < touchSlop) m |= BOTTOM;
        // The inside moves the box only where no edge zone reaches, so a small box may have no
        // move area at all.
        if (m == NONE && r.contains(x, y)) m = MOVE;
        return m;
    }

    /** Applies a drag of (dx, dy) image pixels to the box, kept inside the bitmap. */
    private void drag(float dx, float dy) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        // Smallest box side in image pixels: touchSlop converted to image pixels, at least 5,
        // never more than the bitmap's shorter side. Example: touchSlop 48 px and scale 0.5 give
        // 96.
        float min = Math.min(Math.max(5f, touchSlop / scale), Math.min(bw, bh));
        if (mode == MOVE) {
            // The step is clamped so the box stops at the bitmap edges with its size kept.
            // Example: left 10 and dx -30 give dx -10.
            dx = Math.max(-crop.left, Math.min(dx, bw - crop.right));
            dy = Math.max(-crop.top, Math.min(dy, bh - crop.bottom));
            crop.offset(dx, dy);
            return;
        }
        // Each moved edge stays inside the bitmap and at least min away from the opposite edge, so
        // the box cannot flip or vanish.
        if ((mode & LEFT) != 0) crop.left = Math.max(0, Math.min(crop.left + dx, crop.right - min));
        if ((mode & RIGHT) != 0) crop.right = Math.min(bw, Math.max(crop.right + dx, crop.left + min));
        if ((mode & TOP) != 0) crop.top = Math.max(0, Math.min(crop.top + dy, crop.bottom - min));
        if ((mode & BOTTOM) != 0) crop.bottom = Math.min(bh, Math.max(crop.bottom + dy, crop.top + min));
    }

    private void report() {
        if (listener != null) {
            listener.locationRect(Math.round(crop.width()), Math.round(crop.height()));
        }
    }
}
