/*
 * Streams one HTTP GET response into a file, starting a new thread per call, and hands the outcome
 * to the main thread. startDown runs download, which creates missing parent folders, rejects
 * non-2xx answers and copies the body in 8 KB chunks. Any throwable deletes the target file and is
 * reported through post. The single listener is shared by every download and read only when a
 * result is delivered, so whichever listener was set last receives all pending results.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL to a file on a background thread. The result goes to the listener that is
 * set when the download ends, on the main thread.
 */
public class DownLoadManager {
    /**
     * Created lazily under the class lock in getInstance, so one client and one listener serve
     * every caller.
     */
    private static DownLoadManager instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnDownStatusListen listen;

    public interface OnDownStatusListen {
        void onSuccess(String newFilePath);

        void onError(Throwable e);
    }

    public static synchronized DownLoadManager getInstance() {
        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    public void setOnDownStatusListen(OnDownStatusListen l) {
        listen = l;
    }

    public void startDown(final String savePath, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(savePath, url);
                    post(savePath, null);
                } catch (Throwable e) {
                    if (savePath != null) {
                        // Removes a partly written file so a failed download leaves no truncated
                        // result at savePath.
                        new File(savePath).delete();
                    }
                    post(savePath, e);
                }
            }
        }).start();
    }

    private void download(String savePath, String url) throws IOException {
        // Null or empty inputs fail as an IOException, which startDown turns into an onError call.
        if (savePath == null || url == null || url.isEmpty()) {
            throw new IOException("no url or save path");
        }
        File file = new File(savePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; if the folder is still missing, FileOutputStream
            // throws and the error path runs.
            dir.mkdirs();
        }
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response even when the status check throws, releasing the
        // connection.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // isSuccessful is true only for codes 200 to 299, so a 404 becomes IOException "HTTP
            // 404".
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
        }
    }

    private void post(final String path, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the listener on the main thread at delivery time, so a null listener drops
                // the result without a call.
                OnDownStatusListen l = listen;
                if (l == null) {
                    return;
                }
                if (error == null) {
                    l.onSuccess(path);
                } else {
                    l.onError(error);
                }
            }
        });
    }
}
