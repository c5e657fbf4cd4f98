/*
 * Static helpers; the largest part keeps a local history of results made or downloaded on the
 * device. The history is one JSON array string in private SharedPreferences. addLocalRecord adds a
 * record at the front, using the same field names as server records. getLocalData parses the array
 * into FilesListBean.Data.mData for the Files tab, and delLocalData rewrites it without the
 * records of one file_key. Image results are written under getSaveImagePath.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragmentDelFileTurnsType;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragmentGetLocalListTurnsType;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LocalFileBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers shared by the screens: file names and sizes, the saved-image folder, the local
 * file history shown in the Files tab, permissions, WeChat checks and unzipping.
 */
public class MyUtils {
    /**
     * The preferences file and key that hold the whole history as a single JSON array string.
     */
    private static final String LOCAL_PREFS = "local_files";
    private static final String LOCAL_KEY = "local_data";
    /**
     * The 62 characters getRandomCode draws from, each chosen uniformly.
     */
    private static final String CODE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension; 0 when the resource is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The last path segment of a URL, without query or fragment, decoded (%20 is a space). */
    public static String getUrlFileName(String url) {
        if (url == null) {
            return "";
        }
        String s = url;
        // The query is cut before the fragment, and with no slash the whole remainder is the name:
        // "files/a%20b.pdf?x=1#top" gives "a b.pdf".
        int cut = s.indexOf('?');
        if (cut >= 0) s = s.substring(0, cut);
        cut = s.indexOf('#');
        if (cut >= 0) s = s.substring(0, cut);
        return Uri.decode(s.substring(s.lastIndexOf('/') + 1));
    }

    /** The extension of a file name or path without the dot, as written; "" when there is none. */
    public static String getFileType(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "dir.v2/readme" gives "".
        // "name." gives "", and the case is kept, so "A.PDF" gives "PDF".
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Each unit divides by 1024 and shows two decimals: 1023 gives "1023B", 1536 gives "1.50KB",
     * and 1073741824 gives "1.00GB".
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Folder where the image tools save their results, ending in "/"; created on demand. */
    public static String getSaveImagePath() {
        App app = App.getApp();
        // App-specific external storage is preferred; getExternalFilesDir returns null when it is
        // not available, and internal storage is used instead.
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        File dir = new File(base, "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** Writes the bitmap as PNG into getSaveImagePath() and returns the file name ("" on failure). */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // A timestamp plus four random characters, so two saves in the same millisecond still get
        // different names. Only the name is returned; callers join it to getSaveImagePath
        // themselves.
        String name = System.currentTimeMillis() + "_" + getRandomCode(4) + ".png";
        try (OutputStream out = new FileOutputStream(getSaveImagePath() + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            MyLogUtils.d("MyUtils", "saveBitmap " + e);
            return "";
        }
        return name;
    }

    public static String getRandomCode(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    /** Tells the media scanner about a new file so galleries show it. */
    public static void updateGallery(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        // No MIME types and no callback are passed, so the scanner works out the type itself and
        // nobody is told when it finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Adds an image saved into getSaveImagePath() to the local history. size ("WxHpx") is only
     * descriptive; the record holds the file's length.
     */
    public static void saveData(String name, long time, String size) {
        String path = getSaveImagePath() + name;
        // The file name serves as both file_key and display name, and no handle_type is stored.
        addLocalRecord(name, name, path, time, null);
    }

    /** Adds a downloaded result (fileKey from the server, type "imagegeshi"/"imagecompress"). */
    public static void saveLocalData(String fileKey, String type, String path) {
        if (path == null) {
            return;
        }
        String name = new File(path).getName();
        // Without a server key the file name becomes the file_key, which delLocalData then matches
        // on.
        addLocalRecord(fileKey != null ? fileKey : name, name, path, System.currentTimeMillis(), type);
    }

    /**
     * Builds one record with the server's field names and stores the path as both localPath and
     * fileurl. File.length is 0 when nothing is at path. The record goes first and the old array
     * follows, which keeps the history newest first. A record with an existing key is added again,
     * not merged.
     */
    private static void addLocalRecord(String key, String name, String path, long time, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("file_key", key);
        o.addProperty("new_file_name", name);
        o.addProperty("localPath", path);
        o.addProperty("fileurl", path);
        o.addProperty("createtime", time);
        o.addProperty("new_file_size", new File(path).length());
        if (type != null) {
            o.addProperty("handle_type", type);
        }
        JsonArray list = readLocal();
        JsonArray out = new JsonArray();
        out.add(o);
        out.addAll(list);
        writeLocal(out);
    }

    /** The local history, newest first. */
    public static List<FilesListBean.Data.mData> getLocalData() {
        // The type token comes from FilesFragmentGetLocalListTurnsType. A null result is replaced
        // by an empty list so callers can iterate without a check.
        List<FilesListBean.Data.mData> list = new Gson().fromJson(readLocal(),
                new FilesFragmentGetLocalListTurnsType().getType());
        return list != null ? list : new ArrayList<FilesListBean.Data.mData>();
    }

    /** Drops the history records with this file_key (the file itself is left alone). */
    public static void delLocalData(String fileKey) {
        JsonArray list = readLocal();
        // The same array is parsed as LocalFileBean just to read each file_key. Index i in keys
        // and in list is the same record, so the raw JSON is copied over unchanged. A null fileKey
        // keeps every record.
        List<LocalFileBean> keys = new Gson().fromJson(list, new FilesFragmentDelFileTurnsType().getType());
        JsonArray out = new JsonArray();
        for (int i = 0; i < keys.size(); i++) {
            if (fileKey == null || !fileKey.equals(keys.get(i).getFile_key())) {
                out.add(list.get(i));
            }
        }
        writeLocal(out);
    }

    private static SharedPreferences localPrefs() {
        return App.getApp().getSharedPreferences(LOCAL_PREFS, Context.MODE_PRIVATE);
    }

    private static JsonArray readLocal() {
        // A missing key or text that is not a JSON array gives an empty history, and the next
        // write then replaces the stored text.
        String json = localPrefs().getString(LOCAL_KEY, null);
        if (json == null) {
            return new JsonArray();
        }
        try {
            return JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static void writeLocal(JsonArray list) {
        // apply writes to disk later, but SharedPreferences updates its in-memory value at once,
        // so a readLocal right after sees the new array.
        localPrefs().edit().putString(LOCAL_KEY, list.toString()).apply();
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        if (activity != null && permissions != null && permissions.length > 0) {
            // The request uses App.MY_PERMISSION_REQUEST_CODE, so the answer reaches the
            // activity's onRequestPermissionsResult with that code. A null or empty permission
            // array sends nothing.
            ActivityCompat.requestPermissions(activity, permissions, App.MY_PERMISSION_REQUEST_CODE);
        }
    }

    /** Sets the left and right compound drawables of a text view (top and bottom cleared). */
    public static void setTextDrawable(TextView view, Drawable left, Drawable right) {
        if (view != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(left, null, right, null);
        }
    }

    public static boolean isWXAppInstalled() {
        App app = App.getApp();
        // False when the App or its WeChat API object is not set up yet.
        return app != null && app.msgApi != null && app.msgApi.isWXAppInstalled();
    }

    /** WeChat is new enough to pay. */
    public static boolean isWXSupport() {
        App app = App.getApp();
        // Compares the API level the installed WeChat supports with the SDK's minimum for payment.
        return app != null && app.msgApi != null
                && app.msgApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    /** Unpacks zipFile into folderPath; throws when the archive cannot be read. */
    public static void unZipFiles(File zipFile, String folderPath) throws IOException {
        File dest = new File(folderPath);
        dest.mkdirs();
        // The separator stops a sibling folder from passing the prefix test: with destination
        // /x/out, an entry resolving to /x/outside/a does not start with "/x/out/".
        String destRoot = dest.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(destRoot)) {
                    continue; // an entry naming a place outside the folder
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive can list a file before, or
                // without, its directory entry.
                out.getParentFile().mkdirs();
                // Copies in 8 KB chunks; FileOutputStream replaces any existing file of the same
                // name.
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /** Same as unZipFiles for older Android versions; failures are only logged. */
    public static void upZipFile(File zipFile, String folderPath) {
        // Any IOException from unZipFiles, an unreadable archive included, is only logged here, so
        // the caller cannot tell whether unpacking worked.
        try {
            unZipFiles(zipFile, folderPath);
        } catch (IOException e) {
            MyLogUtils.d("MyUtils", "upZipFile " + e);
        }
    }
}
