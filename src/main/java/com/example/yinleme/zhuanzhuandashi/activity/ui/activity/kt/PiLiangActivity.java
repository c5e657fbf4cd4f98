/*
 * Processes a batch of files strictly one at a time. The list arrives as JSON in the "data" extra,
 * and each row keeps its list position in mindex, which row refreshes and view lookups rely on.
 * startNext takes the first waiting row and either compresses it on an io thread or hands it to
 * upFile, then pollProgress, then the download-info request. isStart keeps two rows from running
 * at once, and row progress moves through 0, 120 (uploaded), 180 (compressing) and 240
 * (converted). Failures end in remoteFail or failHint, which mark the row and post DelayedTask.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.io.FilesKt;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Batch screen: runs the files handed in "data" one after another. Image compression runs on the
 * device and finishes through PiLiangHandler; every other task is uploaded, converted on the server
 * and downloaded through DownFileConsumer. Row status: 0 waiting, 1 running, 2 done, 3 failed.
 */
public class PiLiangActivity extends BaseActivity<BasePresent> {

    public PiLiangItemConverter mAdapter;
    /**
     * Result of the last compression, written on the io thread before the handler message is sent;
     * it is reset to false at every start.
     */
    public boolean isSuccess;
    private List<FileInForBean> mList = new ArrayList<>();
    private String title_2 = "";
    private String type = "";
    /**
     * Starts as the download folder; each compression replaces it with the full path of its output
     * file.
     */
    private String savePath = App.APP_DOWN_PATH;
    /**
     * Server key of the file being converted; it stays null until an upload succeeds, and a null
     * key makes upRecord send nothing.
     */
    private String fileKey;
    /**
     * Last value passed to showProgress, whichever row it belonged to.
     */
    private int progressNumber;
    /**
     * True while a row is running; startNext refuses to begin another row while it is set.
     */
    private boolean isStart;
    /**
     * Set once no row is waiting and at least one row succeeded; the start button then opens the
     * Files tab.
     */
    private boolean isDone;
    /**
     * Holds whichever network stage is live (upload, polling or download info), so cancelling it
     * stops the current stage.
     */
    private Disposable downDisposable;
    private Disposable yasuoDisposable;
    private PiLiangHandler mHandler;
    private RecyclerView mRecyclerView;
    private TextView startView;

    @Override
    public BasePresent createPresenter() {
        return new BasePresent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piliang);
        mHandler = new PiLiangHandler(this);
        // A missing extra makes Gson return null, which leaves the empty list in place.
        List<FileInForBean> data = new Gson().fromJson(getIntent().getStringExtra("data"),
                new TypeToken<List<FileInForBean>>() { }.getType());
        if (data != null) {
            mList = data;
        }
        // Missing extras become empty strings, so the title and type are never null when shown or
        // sent.
        title_2 = getIntent().getStringExtra("title") == null ? "" : getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type") == null ? "" : getIntent().getStringExtra("type");
        // mindex is the row's adapter position, and rows are never reordered, so notifyItemChanged
        // and findViewByPosition can use it directly. Every row starts waiting at progress 0.
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setMindex(i);
            mList.get(i).setStatus(0);
            mList.get(i).setProgress(0);
        }
        ((TextView) findViewById(R.id.activity_piliang_title)).setText(title_2);
        findViewById(R.id.activity_piliang_back).setOnClickListener(v -> finish());
        mRecyclerView = findViewById(R.id.activity_piliang_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new PiLiangItemConverter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
        startView = findViewById(R.id.activity_piliang_start);
        startView.setOnClickListener(v -> {
            if (isDone) {
                // 查看文件: the Files tab of MainActivity, which lists the results.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("tab", "files");
                // CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity and drops the
                // screens above it instead of stacking a new one; the tab extra then arrives
                // through onNewIntent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                // A click while a row is running does nothing, because startNext checks isStart.
                startNext();
            }
        });
        // Draws the 0/N bar before anything runs.
        modifyprogressbar();
    }

    /**
     * Returns the first row with status 0 in list order, or null when none is waiting. Failed rows
     * (status 3) are never picked again.
     */
    private FileInForBean nextWaiting() {
        for (FileInForBean bean : mList) {
            if (bean.getStatus() == 0) {
                return bean;
            }
        }
        return null;
    }

    /** Starts the next waiting file, unless one is running. */
    private void startNext() {
        FileInForBean bean = nextWaiting();
        if (isStart || bean == null) {
            return;
        }
        // The flags are set before any work starts, so a second click or callback cannot start a
        // parallel row.
        setStart(true);
        isSuccess = false;
        bean.setStatus(1);
        showProgress(bean, 0);
        // The batch title, not the type extra, selects on-device compression.
        if ("图片压缩".equals(title_2)) {
            showProgress(bean, 180);
            // yasuo blocks (decode, write, server record), so it runs on an io thread. Any
            // exception becomes false, and the subscriber still runs on that thread, so the result
            // goes to the main thread as message 1 carrying the row.
            yasuoDisposable = Observable.fromCallable(() -> yasuo(bean))
                    .subscribeOn(Schedulers.io())
                    .onErrorReturn(e -> false)
                    .subscribe(ok -> {
                        isSuccess = ok;
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = bean;
                        mHandler.sendMessage(msg);
                    });
        } else {
            upFile(bean);
        }
    }

    /** Compresses the image into App.APP_DOWN_PATH and records it on the server. */
    private boolean yasuo(FileInForBean bean) throws Exception {
        // decodeFile returns null for a file it cannot read as an image; the row then fails
        // without anything being written.
        Bitmap bm = BitmapFactory.decodeFile(bean.getPath());
        if (bm == null) {
            return false;
        }
        String name = new File(bean.getPath()).getName();
        // Example: photo.png gives photo, so the output is photo_yasuo.jpg. A name whose only dot
        // is its first character, such as .nomedia, is kept whole.
        String base = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        File out = new File(App.APP_DOWN_PATH + base + "_yasuo.jpg");
        // An existing output is never overwritten: a second photo.png yields photo_yasuo_ followed
        // by the current milliseconds and .jpg.
        if (out.exists()) {
            out = new File(App.APP_DOWN_PATH + base + "_yasuo_" + System.currentTimeMillis() + ".jpg");
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // The output is JPEG at quality 60 whatever the source format. try-with-resources
            // closes the stream even if compress throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        }
        savePath = out.getPath();
        bean.setNewFilePath(savePath);
        // The key is the lowercase MD5 of getImei(), the output name, the current time and a
        // 10-character random code, so two compressions of the same file get different keys.
        String key = EncryptUtils.encryptMD5ToString(mApp.getImei() + out.getName()
                + System.currentTimeMillis() + MyUtils.getRandomCode(10)).toLowerCase();
        bean.setKey(key);
        // This record call blocks the io thread. Its failure becomes an empty bean, so a lost
        // record never fails the compression itself.
        ApiManage.getApi().createFileRecord(key, out.getName(), "local", "imagecompress",
                String.valueOf(out.length()), mApp.getAppChannel(), mApp.getImei(), mApp.getToken(),
                MyUtils.getPhoneBrand(), AppUtils.getAppPackageName())
                .onErrorReturn(e -> new BaseSocketBean()).blockingSubscribe();
        return true;
    }

    /** Uploads the file, polls the conversion, then asks for the download info. */
    private void upFile(FileInForBean bean) {
        File file = new File(bean.getPath());
        // The file is sent as multipart field "file" with its original name and a generic binary
        // type; the type string passed to upFile goes with it.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        // Cleared first, so a failed upload leaves no key from the previous row for remoteFail to
        // report.
        fileKey = null;
        downDisposable = ApiManage.getApi().upFile(part, type, mApp.getToken(), mApp.getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(up -> {
                    // Only code 1 with data counts as uploaded. Anything else, including a null
                    // answer, fails the row and logs the answer as JSON.
                    if (up != null && up.getCode() == 1 && up.getData() != null) {
                        fileKey = up.getData().getFile_key();
                        showProgress(bean, 120);
                        pollProgress(bean);
                    } else {
                        remoteFail(bean, new Gson().toJson(up), "上传文件错误");
                    }
                }, e -> remoteFail(bean, "", "上传文件错误==" + e));
    }

    private void pollProgress(FileInForBean bean) {
        // Polls once a second, at most 120 times (about two minutes). concatMap waits for each
        // answer before sending the next request, and a failed request becomes an empty bean
        // instead of ending the stream.
        downDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .take(120)
                .concatMap(t -> ApiManage.getApi().getProgress(fileKey).subscribeOn(Schedulers.io())
                        .onErrorReturn(e -> new BaseSocketBean()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    // Code 1 means converted. Polling is disposed first, then downDisposable is
                    // reused for the download-info request, whose result DownFileConsumer gets
                    // together with the row's view.
                    if (p.getCode() == 1) {
                        cancelDisposable(downDisposable);
                        showProgress(bean, 240);
                        downDisposable = ApiManage.getApi().getDownFile(fileKey)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .onErrorReturn(e -> new DownFileInForBean())
                                .subscribe(new DownFileConsumer(this, bean, rowView(bean)));
                    } else if (p.getCode() != 0) {
                        remoteFail(bean, new Gson().toJson(p), "转换文件错误");
                    }
                }, e -> remoteFail(bean, "", "转换文件错误==" + e),
                        () -> remoteFail(bean, "", "转换文件超时"));
    }

    /**
     * Shared failure path of the server stages, in this order: log the answer, mark the server
     * record with status "2" if a key exists, stop the live stage, then fail the row.
     */
    private void remoteFail(FileInForBean bean, String json, String msg) {
        upLog(json, msg);
        upRecord("2", fileKey);
        cancelDisposable(downDisposable);
        failHint(rowView(bean), bean);
    }

    private View rowView(FileInForBean bean) {
        // findViewByPosition returns null for a row scrolled off screen. A new detached View
        // stands in, so callers always get a non-null view.
        View view = mRecyclerView.getLayoutManager().findViewByPosition(bean.getMindex());
        return view != null ? view : new View(this);
    }

    /**
     * Example: after the upload, showProgress(bean, 120) stores 120 on the row and in
     * progressNumber, then rebinds only that row.
     */
    private void showProgress(FileInForBean bean, int progress) {
        setProgressNumber(progress);
        bean.setProgress(progress);
        mAdapter.notifyItemChanged(bean.getMindex());
    }

    public void cancelDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public Disposable getDownDisposable() {
        return downDisposable;
    }

    public Disposable getYasuoDisposable() {
        return yasuoDisposable;
    }

    public void setProgressNumber(int progressNumber) {
        this.progressNumber = progressNumber;
    }

    public int getProgressNumber() {
        return progressNumber;
    }

    /**
     * Keeps the running flag and the button label in step, since both must change together.
     */
    public void setStart(boolean start) {
        isStart = start;
        startView.setText(start ? "转换中..." : "开始转换");
    }

    /** The batch bar: how many rows are done. */
    public void modifyprogressbar() {
        int done = 0;
        for (FileInForBean bean : mList) {
            if (bean.getStatus() == 2) {
                done++;
            }
        }
        ProgressBar bar = findViewById(R.id.activity_piliang_progressbar);
        // The max is at least 1, so an empty batch draws an empty bar rather than a zero-max one.
        // Example: with 2 of 5 rows done, the bar shows 2 and the text reads 已完成 2/5.
        bar.setMax(Math.max(mList.size(), 1));
        bar.setProgress(done);
        ((TextView) findViewById(R.id.activity_piliang_progress_text)).setText("已完成 " + done + "/" + mList.size());
    }

    public String getTitle_2() {
        return title_2;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileKey() {
        return fileKey;
    }

    /**
     * Sends a status update for a server record without waiting for it. A null key (nothing
     * uploaded) sends nothing, and request errors are swallowed.
     */
    public void upRecord(String status, String key) {
        if (key == null) {
            return;
        }
        ApiManage.getApi().upFileRecord(key, status)
                .subscribeOn(Schedulers.io())
                .onErrorReturn(e -> new BaseSocketBean())
                .subscribe();
    }

    /** Goes on with the next waiting file; when none waits, tells the user where the results are. */
    public void getGoToFile() {
        // The bar is redrawn first, so the row that just finished is counted.
        modifyprogressbar();
        if (nextWaiting() != null) {
            // startNext returns at once while isStart is set, so callers must clear it before
            // calling here.
            startNext();
            return;
        }
        // Only a batch with at least one success switches the button to the Files shortcut. If
        // every row failed, the button keeps its start label and further clicks find nothing to
        // run.
        for (FileInForBean bean : mList) {
            if (bean.getStatus() == 2) {
                isDone = true;
                startView.setText("查看文件");
                MyToastUtils.showToast("转换完成，结果已保存到「文件」页");
                return;
            }
        }
    }

    public void upLog(String json, String msg) {
        MyLogUtils.d("PiLiangActivity", msg + " " + json);
    }

    /** Marks the row failed, tells the user, and goes on with the next file. */
    public void failHint(View view, FileInForBean bean) {
        // Status 3 takes the row out of nextWaiting for good, and the progress reset shows its bar
        // empty.
        bean.setStatus(3);
        bean.setProgress(0);
        mAdapter.notifyItemChanged(bean.getMindex());
        setStart(false);
        MyToastUtils.showToast(new File(bean.getPath()).getName() + " 转换失败!");
        // new Handler() binds to the calling thread's looper, so this must run on the main thread,
        // as the observeOn paths do. DelayedTask runs 1.5 seconds later.
        new Handler().postDelayed(new DelayedTask(this), 1500);
    }

    /** Opens the result: images and folders in ImageYuLanActivity, other files in TbsWebviewActivity. */
    public void goToYuLan(FileInForBean bean) {
        File file = new File(bean.getNewFilePath());
        // A directory counts as an image result and opens in ImageYuLanActivity. The password
        // extra is always sent empty.
        boolean image = file.isDirectory() || isImage(file);
        Intent intent = new Intent(this, image ? ImageYuLanActivity.class : TbsWebviewActivity.class);
        intent.putExtra("path", file.getPath());
        intent.putExtra("title", file.getName());
        intent.putExtra("password", "");
        startActivity(intent);
    }

    private boolean isImage(File file) {
        // The extension is lowercased before the lookup, so PHOTO.JPG matches as jpg. A name with
        // no dot has an empty extension.
        return ImageYuLanActivity.IMAGE_TYPES.contains(FilesKt.getExtension(file).toLowerCase());
    }

    public void localShare(FileInForBean bean) {
        File file = new File(bean.getNewFilePath());
        // The authority must match the FileProvider declared for this package. The read grant lets
        // the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage(file) ? "image/*" : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "分享"));
    }

    /** Shares the download link as text (a local result has none: the file itself is shared). */
    public void showShareDialog(FileInForBean bean) {
        if (bean.getDownUrl() == null || bean.getDownUrl().isEmpty()) {
            localShare(bean);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the result file's name, a space, then the link.
        intent.putExtra(Intent.EXTRA_TEXT, new File(bean.getNewFilePath()).getName() + " " + bean.getDownUrl());
        startActivity(Intent.createChooser(intent, "分享"));
    }

    @Override
    protected void onDestroy() {
        // Stops the live network stage and the compression, and drops queued handler messages, so
        // no callback reaches this activity after it is gone.
        cancelDisposable(downDisposable);
        cancelDisposable(yasuoDisposable);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
