/*
 * Keeps the state the whole process shares, set up once in onCreate before any screen runs.
 * onCreate fixes the download folder, sends undelivered RxJava errors to the log, creates msgApi,
 * restores the device id, channel, token and userId from the SPUtils preferences, and then
 * registers on the default EventBus. Screens reach the instance fields through getApp() and read
 * or write the static fields directly. Within this class only onMyEvent writes the static member
 * fields, clearing them on a logout. getApp() is null until onCreate has run.
 */
package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.UUID;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The application. Holds the app-wide state that the screens share: the download folder, the
 * signed-in user's token and id, the device id (imei), the channel, the WeChat API, and the
 * static member/package fields that the screens fill from the server and read back.
 */
public class App extends Application {

    private static final String TAG = "App";

    /**
     * Set first thing in onCreate and returned by getApp(), so it is null only before Android has
     * called onCreate.
     */
    private static App app;

    /** Folder for downloaded results; ends with "/". Created in onCreate. */
    public static String APP_DOWN_PATH = "";
    public static int MY_PERMISSION_REQUEST_CODE = 1001;
    /** Pages a non-member may convert of a document. */
    public static int OtherFreePage = 3;

    /** "1" = member, "0" = not. */
    public static String isVip = "0";
    public static String vip_type = "";
    public static String vip_times = "";
    public static String free_times = "";
    public static String name = "";
    public static String head = "";
    public static String mobile = "";
    /** "0" = has not bought the single-day package. */
    public static String buySingPack = "";
    public static String vipName = "";
    public static String vipTime = "";
    public static String vipTimeText = "";

    /** Member's file size limit in MB. */
    public static int Viplimit;
    /** Member's conversions per day (0 = unlimited). */
    public static int VipDayCiShu;
    public static int VipShuiYin;
    public static int VipHeBing;
    public static int VipPiLiang;
    /** Free conversions the server counted for this device. */
    public static int mianfeiwenjian;
    /** Free conversions allowed to a signed-in non-member. */
    public static int usercishu = 3;
    /** Free conversions allowed to a guest. */
    public static int youkecishu = 1;
    public static int HintViplimit;
    public static int goodsNumber;

    public static BigDecimal payMoney = new BigDecimal(0);
    public static boolean isSuperPack;
    public static String goodsId = "";
    public static String goodsName = "";

    public static String CJtitle = "";
    public static String CJNumber = "";
    public static String CJTime = "";
    public static String CJSize = "";
    public static String Yeartitle = "";
    public static String YearNumber = "";
    public static String YearTime = "";
    public static String YearSize = "";
    public static String WeekName = "";
    public static String WeekNumber = "";
    public static String WeekDay = "";
    public static String WeekSize = "";
    public static String WeekPrice = "";

    /**
     * Public field, not a getter: Context already has a hidden `int getUserId()`, so a
     * `String getUserId()` cannot be declared here. Kotlin reads and writes it as `userId`.
     */
    public String userId = "";
    private String token = "";
    private String imei = "";
    private String appChannel = "";

    /**
     * Created in onCreate with the app id from resources; null before that.
     */
    public IWXAPI msgApi;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Runs before SPUtils.getInstance below, which works from the application context handed
        // to Utils here.
        Utils.init(this);

        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files folder is used instead; neither needs a storage permission.
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        File downDir = new File(root, "download");
        // mkdirs creates missing parents and leaves an existing folder alone, so every start ends
        // with the same folder.
        downDir.mkdirs();
        // The trailing separator lets callers append a bare file name: a root of …/files gives
        // …/files/download/.
        APP_DOWN_PATH = downDir.getAbsolutePath() + File.separator;

        // Errors that reach no consumer end here (a stream whose subscribe() has none, or an error
        // that comes after its screen disposed it); log it and go on instead of crashing.
        RxJavaPlugins.setErrorHandler(e -> Log.e(TAG, "RxJava error", e));

        msgApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);

        SPUtils sp = SPUtils.getInstance();
        imei = sp.getString("imei", "");
        // A missing id reads as the default "", so the first start makes one: a UUID without its
        // four dashes (32 hex characters), saved so later starts reuse it.
        if (imei == null || imei.isEmpty()) {
            imei = UUID.randomUUID().toString().replace("-", "");
            sp.put("imei", imei);
        }
        appChannel = getString(R.string.app_channel);
        // An empty token and userId mean nobody is signed in; the setters below change only the
        // fields, not these saved values.
        token = sp.getString("token", "");
        userId = sp.getString("userId", "");
        // EventBus only accepts an object that has a @Subscribe method, here onMyEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * MyEvent types other than login, updata, updataInfor and pay are a logout (as MyFragment reads
     * them): the token, the user id and the user's fields are cleared here and in the preferences.
     */
    @Subscribe
    public void onMyEvent(MyEvent event) {
        // A null type is not in the list, so it also counts as a logout.
        if (Arrays.asList("login", "updata", "updataInfor", "pay").contains(event.getType())) {
            return;
        }
        token = "";
        userId = "";
        SPUtils.getInstance().put("token", "");
        SPUtils.getInstance().put("userId", "");
        // Saving "0" makes the next start treat the user as a non-member too.
        SPUtils.getInstance().put("isVip", "0");
        isVip = "0";
        vip_type = vip_times = free_times = name = head = mobile = buySingPack = "";
        vipName = vipTime = vipTimeText = "";
        // mianfeiwenjian, usercishu, youkecishu, OtherFreePage and the package fields are left as
        // they are.
        Viplimit = VipDayCiShu = VipShuiYin = VipHeBing = VipPiLiang = 0;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }
}
