/*
 * Shows a resource, a bitmap, a file or an http(s) image in an ImageView, optionally cropped to a
 * circle. Every call records in WANTED what the view should now show: resource and bitmap loads
 * clear the entry, and path loads set it. Local files are decoded at once on the calling thread
 * with power-of-two down-sampling. A remote image shows the placeholder while ThreadManager2
 * downloads it; the result is posted to the main thread and is kept only if the view's entry still
 * names that URL.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews with BitmapFactory. Local files are decoded down to at most
 * MAX_SIDE pixels; http(s) URLs are fetched on a worker thread and shown if the view still asks
 * for the same URL. Anything that cannot be read shows the placeholder.
 */
public class ImageLoadUtils {
    private static final int MAX_SIDE = 1080;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The source each view shows last, so a late download does not land in a reused row. */
    private static final Map<ImageView, String> WANTED = new WeakHashMap<>();

    public static void loadImage(Integer res, ImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        // Clearing the entry makes any download still running for this view fail the URL check, so
        // it cannot replace this image.
        WANTED.remove(view);
        // Null or 0 falls back to the placeholder.
        view.setImageResource(res != null && res != 0 ? res : placeholder);
    }

    public static void loadImage(Bitmap bitmap, ImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        WANTED.remove(view);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(placeholder);
        }
    }

    public static void loadImage(String path, ImageView view, int placeholder) {
        load(path, view, placeholder, false);
    }

    /** model is a resource id (Integer), a file path or a URL; shown cropped to a circle. */
    public static void loadCircleCropImage(Object model, ImageView view, int errorRes) {
        if (view == null) {
            return;
        }
        if (model instanceof Integer) {
            WANTED.remove(view);
            Bitmap bm = BitmapFactory.decodeResource(view.getResources(), (Integer) model);
            if (bm != null) {
                view.setImageBitmap(circle(bm));
            } else {
                view.setImageResource((Integer) model); // not a bitmap resource (e.g. a shape)
            }
            return;
        }
        // Any other model is turned into a string and loaded as a path or URL, with errorRes as
        // the placeholder.
        load(model == null ? null : model.toString(), view, errorRes, true);
    }

    private static void load(final String path, final ImageView view, final int placeholder, final boolean round) {
        if (view == null) {
            return;
        }
        // The source is recorded before the empty check, so even an empty path stops an earlier
        // download from landing in this view.
        WANTED.put(view, path);
        if (path == null || path.isEmpty()) {
            view.setImageResource(placeholder);
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            view.setImageResource(placeholder);
            ThreadManager2.getInstance().run(new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread; fetch returns null on any failure, which leaves the
                    // placeholder in place.
                    final Bitmap bm = fetch(path);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread. If the view has since been asked for
                            // another source, or its entry was cleared, the bitmap is dropped.
                            if (bm != null && path.equals(WANTED.get(view))) {
                                view.setImageBitmap(round ? circle(bm) : bm);
                            }
                        }
                    });
                }
            });
            return;
        }
        // Decoding happens synchronously on the calling thread.
        Bitmap bm = decodeFile(path);
        if (bm == null) {
            view.setImageResource(placeholder);
        } else {
            view.setImageBitmap(round ? circle(bm) : bm);
        }
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight. A missing or undecodable file leaves
        // them at zero or below, and null is returned.
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        o.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For 4000x3000 the longer side goes
        // 4000, 2000, 1000, so inSampleSize is 4 and the result is about 1000x750.
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_SIDE) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, o);
    }

    /**
     * Downloads the full image with 15-second connect and read timeouts and no down-sampling. Any
     * exception, HTTP error statuses included, gives null.
     */
    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bitmap circle(Bitmap src) {
        // The output is the largest centred square; the shorter side sets its size.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Shifts the shader so that the centre square is what gets drawn. A 300x200 image gives
        // size 200 and a shift of 50 to the left.
        m.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        // Pixels outside the circle stay transparent in the ARGB_8888 output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }
}
