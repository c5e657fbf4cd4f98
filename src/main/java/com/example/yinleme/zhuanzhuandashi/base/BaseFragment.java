/*
 * Lets each tab fragment show and hide one shared loading dialog and reach the App and the
 * preferences store. Both are read once, when the fragment object is built. The dialog is made on
 * first use and then reused, and it is dismissed when the fragment is destroyed. requireView gives
 * the root view or throws when the view does not exist.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

/**
 * Base of the tab fragments: the App, the preferences and the loading dialog.
 */
public class BaseFragment extends Fragment {

    /**
     * Field initializers run in the constructor, so App.getApp() must already be set when a
     * fragment is instantiated.
     */
    public App mApp = App.getApp();
    public SPUtils spUtils = SPUtils.getInstance();

    private ProgressDialog mLoadingDialog;

    /** Shows the loading dialog over the host activity. */
    public void showDialog() {
        // Skips a detached or finishing host so no dialog is attached to a window that is going
        // away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
            mLoadingDialog.setMessage(getString(R.string.core_loading));
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isShowing check makes repeated calls harmless: three showDialog calls still leave
        // one dialog.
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

    /** The root view made by onCreateView; support Fragment 28 has no requireView(). */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view yet or any more");
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Dismissing before super keeps the dialog's window from outliving the fragment.
        dismissDialog();
        super.onDestroy();
    }
}
