/*
 * Base class for the app's screens. onCreate sets up the App and SPUtils handles and then the
 * presenter. It registers with EventBus only if the subclass declares @Subscribe methods, and
 * onDestroy unregisters and closes the loading dialog. Sign-in runs as a chain. showloginDialog
 * feeds login, which stores the token and user id in App and in the preferences. getUser then
 * copies the account's VIP fields into App's statics. Last, loggedIn posts the login events and
 * closes the loading dialog that login opened. The hint dialogs read those same App fields, so
 * their text reflects the last getUser.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Base of the screens: the App and the preferences, the loading dialog, the hint dialogs of the
 * conversion gates, the sign-in dialog, and EventBus registration for screens that subscribe.
 */
public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {

    public App mApp;
    public SPUtils spUtils;
    /**
     * Created after mApp and spUtils are set, so createPresenter may use both.
     */
    protected P mPresenter;

    private ProgressDialog mLoadingDialog;

    protected abstract P createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = App.getApp();
        spUtils = SPUtils.getInstance();
        mPresenter = createPresenter();
        // isRegistered prevents registering the same object twice, which EventBus rejects by
        // throwing.
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Checked because screens without @Subscribe methods never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The dialog is closed before super.onDestroy so it does not outlive its window.
        dismissDialog();
        super.onDestroy();
    }

    /** EventBus refuses a subscriber without @Subscribe methods, so only those register. */
    private boolean hasSubscriber() {
        // getDeclaredMethods lists only the runtime class's own methods, not inherited ones, so
        // only @Subscribe methods declared there count.
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the loading dialog. */
    public void showDialog() {
        // A finishing activity cannot show a dialog without a window error, so the call is
        // skipped.
        if (isFinishing()) {
            return;
        }
        // The dialog is made once and reused. The isShowing check keeps repeated calls from
        // stacking dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage(getString(R.string.core_loading));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /** Closes the loading dialog. */
    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shows an HTML message. "Open VIP" runs openVip and "continue" runs goOn; a button whose
     * listener is null is left out, and with neither there is one button that only closes.
     */
    public void showDecodeHintDialog(String msg, final View.OnClickListener openVip,
                                     final View.OnClickListener goOn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(msg));
        if (openVip == null && goOn == null) {
            builder.setPositiveButton(R.string.core_ok, null);
        } else {
            if (openVip != null) {
                // The dialog's button View is passed on, so the listener's v is that button, not
                // the tile that opened the dialog.
                builder.setPositiveButton(R.string.core_open_vip, (dialog, which) ->
                        openVip.onClick(((AlertDialog) dialog).getButton(which)));
            }
            if (goOn != null) {
                builder.setNegativeButton(R.string.core_go_on, (dialog, which) ->
                        goOn.onClick(((AlertDialog) dialog).getButton(which)));
            }
        }
        builder.show();
    }

    /** Tells the user the free conversions are used up; the button opens OpenVipActivity. */
    public void showVipHintDialog(String type) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.core_vip_hint)
                .setPositiveButton(R.string.core_open_vip, (dialog, which) ->
                        startActivity(new Intent(this, OpenVipActivity.class)))
                .setNegativeButton(R.string.core_cancel, null)
                .show();
    }

    /** Tells the user the file (size in bytes) is over the member's size limit. */
    public void showSizeHintDialog2(long size) {
        // Converts bytes to megabytes with two decimals; for example, 5242880 gives "5.00M".
        // Locale.US keeps the decimal point a dot on every device.
        String sizeText = String.format(Locale.US, "%.2fM", size / 1048576.0);
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.core_size_hint, sizeText, App.Viplimit))
                .setPositiveButton(R.string.core_ok, null)
                .show();
    }

    /** Tells the user today's conversions are used up. */
    public void showNumberHintDialog() {
        // VipDayCiShu is filled by getUser from the account's file_limit_num.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.core_number_hint, App.VipDayCiShu))
                .setPositiveButton(R.string.core_ok, null)
                .show();
    }

    /** Tells the user the result of `title` was saved at path. */
    public void showZhOkDialog(String type, String title, Activity activity, String path) {
        // The dialog is built on the activity passed in, not on this one, so it appears on that
        // screen's window.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(getString(R.string.core_saved_at, path))
                .setPositiveButton(R.string.core_ok, null)
                .show();
    }

    /** Sign-in: a phone number and a button. */
    public void showloginDialog() {
        final EditText phone = new EditText(this);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setHint(R.string.core_login_phone_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.core_login_title)
                .setView(phone)
                .setPositiveButton(R.string.core_login_button, (dialog, which) ->
                        login(phone.getText().toString().trim()))
                .setNegativeButton(R.string.core_cancel, null)
                .show();
    }

    private void login(final String mobile) {
        // The text was trimmed in the dialog, so input made only of spaces counts as empty. No
        // other format check is made.
        if (mobile.isEmpty()) {
            MyToastUtils.showToast(getString(R.string.core_login_phone_hint));
            return;
        }
        // Opened here and closed on login's failure paths; after a successful login, loggedIn
        // closes it once getUser finishes.
        showDialog();
        // The request runs on the io thread, and results come back on the main thread because they
        // touch dialogs and toasts.
        ApiManage.getApi().login(mobile, mApp.getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // Success needs code 1 and a data object; any other reply shows the server's
                    // msg instead.
                    if (bean.getCode() == 1 && bean.getData() != null) {
                        LoginBean.Data data = bean.getData();
                        // A null token or user id is stored as empty, so the Home listeners' token
                        // isEmpty check treats the user as signed out.
                        String token = data.getToken() == null ? "" : data.getToken();
                        String userId = data.getUser_id() == null ? "" : data.getUser_id();
                        mApp.setToken(token);
                        mApp.setUserId(userId);
                        spUtils.put("token", token);
                        spUtils.put("userId", userId);
                        // Set before getUser so it holds even if getMy fails. A successful getMy
                        // replaces it with the account's mobile.
                        App.mobile = mobile;
                        // Called only from the success branch, so the loading dialog stays up
                        // across both requests.
                        getUser(token);
                    } else {
                        dismissDialog();
                        MyToastUtils.showToast(bean.getMsg());
                    }
                }, throwable -> {
                    dismissDialog();
                    MyToastUtils.showToast(getString(R.string.core_login_failed));
                });
    }

    /**
     * After sign-in: the user's fields from getMy into App (as the screens' getInfor copy them),
     * then the login events; they are posted also when getMy fails, the token being kept.
     */
    private void getUser(String token) {
        ApiManage.getApi().getMy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    MyBean.Data d = bean.getData();
                    if (bean.getCode() == 1 && d != null) {
                        // Copied field by field into App's statics. Of these, spUtils keeps only
                        // isVip, so the rest live only in memory.
                        App.isVip = d.getIsvip();
                        App.vip_type = d.getVip_type();
                        App.vip_times = d.getVip_times();
                        App.free_times = d.getFree_times();
                        App.name = d.getNickname();
                        App.head = d.getAvatar();
                        App.mobile = d.getMobile();
                        App.buySingPack = d.getHave_singleday_package();
                        spUtils.put("isVip", App.isVip);
                        MyBean.Data.Vip vip = d.getVip();
                        // Only a VIP ("1") with a vip object sets vipName and the limits.
                        // Otherwise these fields keep their earlier values.
                        if ("1".equals(d.getIsvip()) && vip != null) {
                            App.vipName = vip.getName();
                            MyBean.Data.Vip.PackageAuth auth = vip.getPackage_auth();
                            if (auth != null) {
                                // The limits arrive as strings. If parseInt throws on one, the
                                // error callback runs, so loggedIn still runs, and the fields
                                // already set stay set while the later ones keep their earlier
                                // values.
                                App.Viplimit = Integer.parseInt(auth.getFile_maxsize());
                                App.VipDayCiShu = Integer.parseInt(auth.getFile_limit_num());
                                App.VipShuiYin = Integer.parseInt(auth.getHave_watermark());
                                App.VipHeBing = Integer.parseInt(auth.getTable_merge());
                                App.VipPiLiang = Integer.parseInt(auth.getBatch_process());
                            }
                            // vip_type "1" is time-based, and exptime is in seconds, so 86400
                            // becomes 86400000 ms before formatting. Other types show the
                            // remaining vip_times instead.
                            if ("1".equals(App.vip_type)) {
                                App.vipTime = vip.getExptime();
                                App.vipTimeText = TimeUtils.millis2String(Long.parseLong(vip.getExptime()) * 1000,
                                        new SimpleDateFormat("yyyy-MM-dd")) + "到期";
                            } else {
                                App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                            }
                        }
                    }
                    // Runs for any reply, including a code other than 1.
                    loggedIn();
                }, throwable -> loggedIn());
    }

    private void loggedIn() {
        dismissDialog();
        // Both callbacks run on the main thread, so subscribers are invoked from it for these
        // posts.
        EventBus.getDefault().post(new MyEvent("login", null));
        EventBus.getDefault().post(new OpenVipEvent("login"));
    }

    /** Hides the soft keyboard. */
    public void hidden() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view, the decor view's window token is used, which still reaches the
        // keyboard for this window.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        if (imm != null) {
            // The zero flags argument hides the keyboard however it was opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
