/*
 * Hosts the three tabs and the image picking for the Home tools. onCreate reuses or creates the
 * three fragments, adds each one to main_container once under its tag, and shows Home. After that
 * the radio group swaps tabs through showTab, and onNewIntent can switch to Files by checking its
 * button. A Home tool calls showSelectXiangCeDialog, which stores the tool in selectName before it
 * opens the picker, and onActivityResult reads it back to choose the crop, size or batch screen.
 * checkVersion shares one request path between the silent check at start and the user's own check.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageCropActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizeActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSizePiLiangActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomeFragment
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The start screen: three tabs (Home, Files, My) over one container. The three fragments are
 * added once and then shown or hidden, so MyFragment refreshes itself in onHiddenChanged.
 */
class MainActivity : BaseActivity<BasePresent>() {
    /**
     * Non-null from onCreate on; showTab and the tab listener rely on that through !!.
     */
    var homeFragment: HomeFragment? = null
    var filesFragment: FilesFragment? = null
    var myFragment: MyFragment? = null

    /**
     * The Home tool whose images the picker is choosing; onActivityResult goes on with it.
     */
    var selectName = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // After a recreation the fragment manager already holds the fragments under their tags.
        val fm = supportFragmentManager
        // The safe cast gives null when no fragment has the tag, as on a first start, and the
        // elvis then makes a fresh one.
        homeFragment = fm.findFragmentByTag(TAG_HOME) as HomeFragment? ?: HomeFragment()
        filesFragment = fm.findFragmentByTag(TAG_FILES) as FilesFragment? ?: FilesFragment()
        myFragment = fm.findFragmentByTag(TAG_MY) as MyFragment? ?: MyFragment()
        val ft = fm.beginTransaction()
        // Adding a fragment that is already added throws IllegalStateException, so a recreated
        // screen skips the add.
        if (!homeFragment!!.isAdded) ft.add(R.id.main_container, homeFragment!!, TAG_HOME)
        if (!filesFragment!!.isAdded) ft.add(R.id.main_container, filesFragment!!, TAG_FILES)
        if (!myFragment!!.isAdded) ft.add(R.id.main_container, myFragment!!, TAG_MY)
        ft.hide(filesFragment!!).hide(myFragment!!).show(homeFragment!!).commit()

        // Fires when the checked button changes, also when onNewIntent checks Files from code.
        findViewById<RadioGroup>(R.id.main_tab_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.main_tab_home -> showTab(homeFragment!!)
                R.id.main_tab_files -> showTab(filesFragment!!)
                R.id.main_tab_my -> showTab(myFragment!!)
            }
        }

        // MyFragment's switch stores whether the update reminder is wanted (default true).
        if (spUtils.getBoolean("isUpDataHint", true)) {
            // Type "1" shows no loading dialog and no toast unless an update exists.
            checkVersion("1")
        }
    }

    private fun showTab(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Hiding rather than replacing keeps each fragment's views and state, so switching back
        // does not rebuild them; all the changes are committed in one transaction.
        for (f in arrayOf<Fragment>(homeFragment!!, filesFragment!!, myFragment!!)) {
            if (f !== fragment) {
                ft.hide(f)
            }
        }
        ft.show(fragment).commit()
    }

    /**
     * Picks images for the Home tool [name]; onActivityResult goes on with the tool. Size
     * changes and 图片转PDF take several images, the other tools one.
     */
    fun showSelectXiangCeDialog(name: String) {
        selectName = name
        // 图片裁剪 or 图片压缩, for example, gets SINGLE, so only one image can be picked.
        val mode = if (name == "图片尺寸修改" || name == "图片转PDF") PictureConfig.MULTIPLE else PictureConfig.SINGLE
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(mode)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or another request code leaves the screen as it was.
        if (requestCode != PictureConfig.CHOOSE_REQUEST || resultCode != Activity.RESULT_OK) {
            return
        }
        val result = PictureSelector.obtainMultipleResult(data)
        if (result.isEmpty()) {
            return
        }
        // The path of each pick becomes a FileInForBean whose name, type and size are read from
        // the file.
        val beans = result.map { FileListActivity.newFileInForBean(it.path) }
        val intent: Intent
        when (selectName) {
            "图片裁剪" -> {
                intent = Intent(this, ImageCropActivity::class.java)
                // Crop takes only the first bean; with the single picker it is the only one.
                intent.putExtra("data", Gson().toJson(beans[0]))
                intent.putExtra("password", "")
                intent.putExtra("type", "imagecrop")
            }
            "图片尺寸修改" -> {
                // One image opens the single editor with type imagesize; two or more open the
                // batch size screen, which gets only the JSON list and the title.
                if (beans.size == 1) {
                    intent = Intent(this, ImageSizeActivity::class.java)
                    intent.putExtra("data", Gson().toJson(beans[0]))
                    intent.putExtra("password", "")
                    intent.putExtra("type", "imagesize")
                } else {
                    intent = Intent(this, ImageSizePiLiangActivity::class.java)
                    intent.putExtra("data", Gson().toJson(beans))
                }
            }
            else -> {
                // 图片格式转换, 图片压缩 and 图片转PDF go on to the batch screen.
                intent = Intent(this, PiLiangActivity::class.java)
                intent.putExtra("data", Gson().toJson(beans))
                // 图片压缩, for example, gives "imagecompress"; any name that toolType does not know
                // gives "imagetopdf".
                intent.putExtra("type", ImageToPdfActivity.toolType(selectName))
            }
        }
        intent.putExtra("title", selectName)
        startActivity(intent)
    }

    /**
     * Tells the user that the member tier lacks the right to use [name] and offers to upgrade.
     * [l], when given, runs when the user declines.
     */
    fun showPiLiangHintDialog2(name: String, l: View.OnClickListener?) {
        // The decline button passes a null View to l, so l must not read its argument.
        AlertDialog.Builder(this)
            .setTitle(R.string.main_piliang_hint_title)
            .setMessage(getString(R.string.main_piliang_hint, name))
            .setPositiveButton(R.string.main_open_vip) { _, _ ->
                startActivity(Intent(this, OpenVipActivity::class.java))
            }
            .setNegativeButton(R.string.main_cancel) { _, _ ->
                l?.onClick(null)
            }
            .show()
    }

    /** The 解密 notice of the Home tiles (they pass "" as msg): 继续 runs [goOn]. */
    override fun showDecodeHintDialog(msg: String?, goOn: View.OnClickListener?, cancel: View.OnClickListener?) {
        // msg is not displayed; the text is always batch_decode_hint. A null listener leaves its
        // button only closing the dialog.
        AlertDialog.Builder(this)
            .setMessage(R.string.batch_decode_hint)
            .setPositiveButton(R.string.batch_go_on) { _, _ -> goOn?.onClick(null) }
            .setNegativeButton(R.string.main_cancel) { _, _ -> cancel?.onClick(null) }
            .show()
    }

    /** The batch screen's 查看文件 comes back here with "tab" = "files". */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent makes the comparison false. Checking the button fires the group listener,
        // which shows filesFragment.
        if (intent?.getStringExtra("tab") == "files") {
            findViewById<RadioButton>(R.id.main_tab_files).isChecked = true
        }
    }

    /**
     * Asks the server for the newest version of this channel and shows an update dialog when it
     * is newer than the installed one. Type "2" is the user's own check: it shows the loading
     * dialog and says so when the app is up to date or the check fails; type "1" (at start) is
     * silent then.
     */
    fun checkVersion(type: String) {
        if (type == "2") {
            // Only type "2" opens the loading dialog, but dismissDialog runs for both types on
            // every outcome.
            showDialog()
        }
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // dialogs and toasts may be shown.
        ApiManage.getApi().checkVersion(mApp.appChannel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                dismissDialog()
                // The response can arrive while the screen is closing; the dialog and toast are
                // then skipped.
                if (isFinishing) {
                    return@subscribe
                }
                val data = bean.data
                if (bean.code == 1 && data != null) {
                    // Integer version codes: a server code of 12 against an installed 11 shows the
                    // update, while 11 against 11 shows the up-to-date toast, and only for type
                    // "2".
                    if (data.version_code > AppUtils.getAppVersionCode()) {
                        // A null name falls back to the code as text (12 gives "12"); a null url
                        // becomes "", which leaves out the update button.
                        showUpdataDialog(data.version_name ?: data.version_code.toString(), data.url ?: "")
                    } else if (type == "2") {
                        MyToastUtils.showToast(getString(R.string.main_version_latest))
                    }
                } else if (type == "2") {
                    MyToastUtils.showToast("服务异常!")
                }
            }, {
                // Any failure of the request ends here, with the same toast as a bad code.
                dismissDialog()
                if (type == "2") {
                    MyToastUtils.showToast("服务异常!")
                }
            })
    }

    /**
     * The update dialog: the new version's name, and a button that opens its download address
     * when the server gives one.
     */
    private fun showUpdataDialog(versionName: String, url: String) {
        // Cancel has no listener, so it only closes the dialog.
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.main_version_new_title)
            .setMessage(getString(R.string.main_version_new, versionName))
            .setNegativeButton(R.string.main_cancel, null)
        if (url.isNotEmpty()) {
            builder.setPositiveButton(R.string.main_version_update) { _, _ ->
                try {
                    // Opens the address in whatever app handles it; when none does, the
                    // ActivityNotFoundException is caught and the address is shown as a toast.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    MyToastUtils.showToast(url)
                }
            }
        }
        builder.show()
    }

    companion object {
        /**
         * The tags let onCreate find the fragments again after a recreation, so they must stay
         * distinct.
         */
        const val TAG_HOME = "home"
        const val TAG_FILES = "files"
        const val TAG_MY = "my"
    }
}
