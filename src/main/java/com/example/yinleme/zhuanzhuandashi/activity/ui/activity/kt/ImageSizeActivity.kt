/*
 * Lets the user resize one image, loaded from the path in the "data" extra, and save it. The image
 * is resized either proportionally, live as one side is typed, or to an exact width and height on
 * button press. The current result always lives in saveBitmap. Proportional edits run cropBitmap
 * in the focused field's TextWatcher, then post a message so reSetImageHandler refreshes the
 * preview, the size label and the other field. Save starts a chain of requests: getFileCount("2"),
 * getInfor for logged-in users, optionally getFileCount2, then getService and finally
 * getZhuanHuan, which writes saveBitmap to disk. Each request is wrapped in
 * showDialog/dismissDialog, and any step may stop the chain with a hint dialog or toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_image_size.*

import java.io.File
import java.text.SimpleDateFormat

class ImageSizeActivity : BaseActivity<BasePresent>() {
    /**
     * Parsed from the "data" extra; its path is decoded in onCreate and reused for every file-size
     * check in the request chain.
     */
    var mBean: FileInForBean? = null
    var title = ""
    var pwd = ""
    var size = "70"
    var type = ""
    /**
     * The bitmap that is previewed and finally saved; replaced by the checkbox listener, the
     * confirm button and cropBitmap.
     */
    var saveBitmap: Bitmap? = null
    var widthFocus = false//宽是否获取焦点
    var heightFocus = false//高是否获取焦点
    /**
     * Only the two text watchers set this true, and both checkbox branches reset it to false, so
     * the handler fills the other field only after a proportional edit.
     */
    var check = false//是否选择等比
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_size)

        // Sizes the spacer view to the status bar height so the layout content starts below the
        // status bar.
        val layoutParams = activity_image_size_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        activity_image_size_back.setOnClickListener { finish() }
        //判断当前是否可做转换
        getFileCount("1")
        // bm stays the original decoded image; every later resize starts from it rather than from
        // the previous result, so repeated edits never compound scaling loss.
        val bm = BitmapFactory.decodeFile(mBean?.path)
        saveBitmap = bm
        activity_image_size_text.text = "当前宽高：" + bm.width + "X" + bm.height
        activity_image_size_image.setImageBitmap(bm)

        activity_image_size_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                //等比，清空其他输入框，传递数据
                check = false
                // Clearing focus first makes the focus listeners set widthFocus and heightFocus to
                // false, so the setText("") calls below do not trigger scaling in the watchers.
                activity_image_size_width.clearFocus()
                activity_image_size_height.clearFocus()
                activity_image_size_text.text = "当前宽高：" + bm.width + "X" + bm.height
                activity_image_size_image.setImageBitmap(bm)
                activity_image_size_width.setText("")
                activity_image_size_height.setText("")
                // In proportional mode sizes apply as the user types, so the confirm button is
                // hidden.
                activity_image_size_sure.visibility = View.GONE
            } else {
                check = false
                //不等比，清空其他输入框，传递数据
                activity_image_size_text.text = "当前宽高：" + bm.width + "X" + bm.height
                // Resets saveBitmap to a bitmap with the original dimensions, discarding any
                // earlier proportional result before exact sizes are entered.
                saveBitmap = Bitmap.createScaledBitmap(bm, bm.width, bm.height, false)
                activity_image_size_image.setImageBitmap(saveBitmap)
                activity_image_size_width.setText("")
                activity_image_size_height.setText("")
                activity_image_size_sure.visibility = View.VISIBLE
            }
        }

        activity_image_size_width.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Only the focused field reacts, so the handler's programmatic setText on the
                // unfocused field does not start another resize and loop.
                if (widthFocus) {
                    if (activity_image_size_checkbox.isChecked) {
                        //表示等比
                        activity_image_size_width.requestFocus()
                        check = true
                        if (s.toString().length > 0) {
                            // Text that does not parse as an Int counts as Int.MAX_VALUE, so an
                            // overlong number like "99999999999" hits this toast instead of
                            // reaching toInt. "4001" also returns here, before any handler
                            // message, so the preview keeps its previous size.
                            if ((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > 4000) {
                                MyToastUtils.showToast("宽不能超过4000")
                                return
                            }
                            // Passing 1 as the height lets the width decide the ratio. For a
                            // 2000x1000 image and input 500, the ratio is max(0.25, 0.001) = 0.25,
                            // giving 500x250.
                            cropBitmap(
                                bm,
                                s.toString().toInt(),
                                1
                            )
                        } else {
                            // An empty field makes cropBitmap restore the original bitmap.
                            cropBitmap(bm, 0, 0)
                        }
                        // Posting the refresh runs it after this callback returns, when saveBitmap
                        // already holds the new result.
                        val message = reSetImageHandler.obtainMessage()
                        message.what = 1
                        reSetImageHandler.sendMessage(message)
                    }
                }
            }
        })
        // Focus flags gate the watchers above; they change on user taps and on the clearFocus
        // calls in the checkbox listener.
        activity_image_size_width.setOnFocusChangeListener { v, hasFocus ->
            widthFocus = hasFocus
        }
        activity_image_size_height.setOnFocusChangeListener { v, hasFocus ->
            heightFocus = hasFocus
        }
        activity_image_size_height.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (heightFocus) {
                    if (activity_image_size_checkbox.isChecked) {
                        //表示等比
                        activity_image_size_height.requestFocus()
                        check = true
                        if (s.toString().length > 0) {
                            // Heights above 4000 are rejected like widths.
                            if ((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > 4000) {
                                MyToastUtils.showToast("高不能超过4000")
                                return
                            }
                            // The mirror of the width case: 1 as width lets the typed height set
                            // the ratio, e.g. 2000x1000 with height 500 gives ratio 0.5 and
                            // 1000x500.
                            cropBitmap(
                                bm,
                                1,
                                s.toString().toInt()
                            )
                        } else {
                            cropBitmap(bm, 0, 0)
                        }
                        val message = reSetImageHandler.obtainMessage()
                        message.what = 1
                        reSetImageHandler.sendMessage(message)
                    }
                }
            }
        })

        //按钮
        activity_image_size_sure.setOnClickListener {
            // Exact mode needs both sides; nothing is resized until both are filled.
            if (activity_image_size_width.text.length == 0 || activity_image_size_height.text.length == 0) {
                Toast.makeText(this, "请输入宽高", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            val sizeWidth = activity_image_size_width.text.toString()
            val sizeHeight = activity_image_size_height.text.toString()

            // Rejects any value with a leading zero, such as "0" or "050".
            if (sizeWidth.startsWith("0") || sizeHeight.startsWith("0") || sizeWidth == "0" || sizeHeight == "0") {
                Toast.makeText(this, "请输入有效宽高", Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }


            // Exact mode stretches to the given size without keeping the aspect ratio, e.g.
            // 2000x1000 to 300x300.
            saveBitmap = Bitmap.createScaledBitmap(
                bm, sizeWidth.toInt(), sizeHeight.toInt(), false
            )
            activity_image_size_text.text =
                "当前宽高：" + (saveBitmap as Bitmap).width + "X" + (saveBitmap as Bitmap).height
            activity_image_size_image.setImageBitmap(saveBitmap)
        }

        // Logs the checkbox state and the current size label as an analytics event, then starts
        // the save chain with mType "2".
        activity_image_size_save.setOnClickListener {
            val map = HashMap<String, String>()
            map["isbili"] = activity_image_size_checkbox.isChecked.toString()
            map["widthheight"] = activity_image_size_text.text.toString()
            MobclickAgent.onEvent(this, "click_imagesize_save", map)
            showDialog()
            getFileCount("2")
        }
    }

    /**
     * MobclickAgent session tracking is paired: onResume here, onPause below.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Scales uniformly by the larger of the two requested-to-actual ratios, so the result covers
     * at least the requested box. It then cuts a region whose size is the larger of request and
     * scaled size, aligned to the bottom edge. With the 1 the watchers pass for the other side,
     * that region is the whole scaled bitmap: 2000x1000 with (500, 1) gives r = 0.25, a 500x250
     * bitmap and y = 250 - 250 = 0. A 0 in either input skips scaling and keeps the original.
     */
    fun cropBitmap(bitmap: Bitmap, wInput: Int, hInput: Int) {
        if (wInput == 0 || hInput == 0) {
            saveBitmap = bitmap
            return
        }

        val w = bitmap.width
        val h = bitmap.height
        val r = Math.max(wInput * 1.0 / w, hInput * 1.0 / h)
        val matrix = Matrix()
        matrix.preScale(r.toFloat(), r.toFloat())
        val scalBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false)
        val wAddW = Math.max(wInput, scalBitmap.getWidth())
        val hAddH = Math.max(hInput, scalBitmap.getHeight())
        saveBitmap =
            Bitmap.createBitmap(scalBitmap, 0, scalBitmap.getHeight() - hAddH, wAddW, hAddH, null, false)
    }

    @SuppressLint("HandlerLeak")
    private val reSetImageHandler: Handler = object : Handler() {
        // Runs on the looper the handler was created with. It shows saveBitmap, rewrites the
        // label, and, after a proportional edit, writes the derived side into whichever field is
        // unfocused.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                activity_image_size_image.setImageBitmap(saveBitmap)
                activity_image_size_text.text =
                    "当前宽高：" + (saveBitmap?.width) + "X" + saveBitmap?.height
                // Writing only into the unfocused field leaves the user's typing untouched; that
                // field's watcher ignores the change because its focus flag is false.
                if (!widthFocus && check)
                    activity_image_size_width.setText((saveBitmap?.width).toString())
                if (!heightFocus && check)
                    activity_image_size_height.setText((saveBitmap?.height).toString())
            }
        }
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * 保存图片
     */
    fun save() {
        val timeStamp = System.currentTimeMillis().toString() + ".png"
        val filePath = MyUtils.getSaveImagePath() + timeStamp
        ImageUtils.save(saveBitmap, filePath, Bitmap.CompressFormat.PNG, true)
        val file = File(filePath)
        MyUtils.updateGallery(this, file.getAbsolutePath())
        MyToastUtils.showToast("已保存至" + MyUtils.getSaveImagePath() + timeStamp)
        finish()
    }

    //文件转换条件判断检测
    fun getFileCount(mType: String) {
        val api = ApiManage.getApi()
        val callResit = api.getCount(mApp.imei, "0", "1", "", "0")
        // onErrorReturn turns a failed request into a bean from the no-argument constructor, so
        // failures arrive in doOnNext and are handled by that bean's code rather than in
        // doOnError.
        callResit.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { throwable ->
                val fileCountBean = FileCountBean()
                fileCountBean
            }.doOnNext { t ->
                dismissDialog()
                if (t == null) return@doOnNext
                if (t.code == 1) {
                    // Stores the returned count for the guest and non-member limit checks below
                    // and in getInfor.
                    App.mianfeiwenjian = t.data
                    if (mType == "2") {
                        val token = mApp.token
                        // A non-empty token means logged in: membership and limits are fetched by
                        // getInfor before anything is saved.
                        if (token.length > 0) {
                            //已登录
                            showDialog()
                            getInfor()
                        } else {
                            // Guests may proceed only while the stored "youkecishu" counter is
                            // below App.youkecishu and App.mianfeiwenjian is at most that limit
                            // minus one. E.g. with limit "3": stored 1 and count 2 pass, but count
                            // 3 blocks.
                            if (spUtils.getInt("youkecishu", 0) < App.youkecishu.toInt() && App.mianfeiwenjian <= (App.youkecishu.toInt() - 1)) {
                                // 100 * 1024 * 1024 = 104857600 bytes; larger files stop here with
                                // a hint and no request is made.
                                if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                                    showDecodeHintDialog(
                                        "您的文件大小已超过100M,<br />请选择其他文件。",
                                        null,
                                        null
                                    )
                                } else if (AdUtils.isPDFMaJia(this)) {
                                    // One listener opens OpenVipActivity; the other shows the
                                    // progress dialog and continues to getService.
                                    showDecodeHintDialog(
                                        "非会员用户仅支持转换文档前" + App.OtherFreePage + "页,<br />如需转换全部内容请开通会员。",
                                        View.OnClickListener {
                                            startActivity(
                                                Intent(
                                                    this,
                                                    OpenVipActivity::class.java
                                                )
                                            )
                                        },
                                        View.OnClickListener { v ->
                                            showDialog()
                                            getService()
                                        }
                                    )
                                } else {
                                    showDialog()
                                    getService()
                                }
                            } else {
                                // A blocked guest triggers sendVipHint and then either the size
                                // hint or the membership dialog.
                                YouMengManager.getInstance().sendVipHint(this, type)
                                if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                                    showDecodeHintDialog(
                                        "您的文件大小已超过100M,<br />请选择其他文件。",
                                        null,
                                        null
                                    )
                                } else {
                                    showVipHintDialog(type)
                                }
                            }
                        }
                    }
                }
            }.doOnError{
                dismissDialog()
            }.subscribe()
    }

    //获取用户信息
    fun getInfor() {
        val api = ApiManage.getApi()
        val callResit = api.getMy(mApp.token)
        callResit.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                val myBean = MyBean()
                // A failure whose text contains "401" is marked code 401 and handled below like a
                // guest. Other failures keep the default code and fall through to the final else
                // branch.
                if (it.toString().contains("401")) {
                    myBean.code = 401
                }
                myBean
            }.doOnNext { myBean ->
                dismissDialog()
                if (myBean == null) {
                    MyToastUtils.showToast("获取我的信息失败!")
                } else if (myBean.code == 1) {
                    if (myBean.data == null) {
                        MyToastUtils.showToast("获取我的信息失败!")
                        return@doOnNext
                    }
                    // Copies the profile into App's static fields. Only isVip is also persisted to
                    // spUtils.
                    App.isVip = myBean.data.isvip
                    App.vip_type = myBean.data.vip_type
                    App.getApp().userId = myBean.data.user_id
                    App.vip_times = myBean.data.vip_times
                    App.free_times = myBean.data.free_times
                    App.name = myBean.data.nickname
                    App.head = myBean.data.avatar
                    App.mobile = myBean.data.mobile
                    App.buySingPack = myBean.data.have_singleday_package

                    spUtils.put("isVip", App.isVip)
                    if (myBean.data.isvip == "1") {
                        //是会员
                        App.vipName = myBean.data.vip?.name ?: ""
                        if (myBean.data.vip != null) {
                            if (myBean.data.vip.package_auth != null) {
                                // The package limits are parsed with toInt. Viplimit is treated as
                                // megabytes in the size check below: 50 becomes 50 * 1024 * 1024 =
                                // 52428800 bytes.
                                App.Viplimit = myBean.data.vip.package_auth.file_maxsize.toInt()
                                App.VipDayCiShu = myBean.data.vip.package_auth.file_limit_num.toInt()
                                App.VipShuiYin = myBean.data.vip.package_auth.have_watermark.toInt()
                                App.VipHeBing =
                                    myBean.data.vip.package_auth.table_merge.toInt()
                                App.VipPiLiang = myBean.data.vip.package_auth.batch_process.toInt()
                            }
                        }
                        // Members with vip_type "1" get a "yyyy-MM-dd" expiry text from exptime
                        // seconds times 1000. Others get an HTML label with their remaining
                        // vip_times.
                        if (myBean.data.vip != null && App.vip_type == "1") {
                            val format = SimpleDateFormat("yyyy-MM-dd")
                            var date =
                                TimeUtils.millis2String(myBean.data.vip.exptime.toLong() * 1000, format)
                            App.vipTime = myBean.data.vip.exptime
                            App.vipTimeText = date + "到期"
                        } else {
                            App.vipTimeText =
                                "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                        }

                        if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024 * 1024) {
                            showSizeHintDialog2(FileUtils.getFileLength(mBean?.path))
                        } else {
                            // A VipDayCiShu of 0 skips the daily count check; any other value is
                            // compared against today's count in getFileCount2.
                            if (App.VipDayCiShu == 0) {
                                showDialog()
                                getService()
                            } else {
                                showDialog()
                                getFileCount2()
                            }
                        }
                    } else {
                        // Logged-in non-members follow the guest rule using the "usercishu"
                        // counter and App.usercishu instead.
                        if (spUtils.getInt("usercishu", 0) < App.usercishu.toInt() && App.mianfeiwenjian <= (App.usercishu.toInt() - 1)) {
                            if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                                showDecodeHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                                return@doOnNext
                            }
                            showDialog()
                            getService()
                        } else {
                            if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                                showDecodeHintDialog(
                                    "您的文件大小已超过100M,<br />请选择其他文件。",
                                    null,
                                    null
                                )
                                return@doOnNext
                            }
                            showVipHintDialog(type)
                        }
                    }
                } else if (myBean.code == 401) {
                    // A 401 response runs the same guest limits and dialogs as the not-logged-in
                    // branch of getFileCount.
                    if (spUtils.getInt("youkecishu", 0) < App.youkecishu.toInt() && App.mianfeiwenjian <= (App.youkecishu.toInt() - 1)) {
                        if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                            showDecodeHintDialog(
                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                null,
                                null
                            )
                            return@doOnNext
                        }
                        showDialog()
                        getService()
                    } else {
                        YouMengManager.getInstance().sendVipHint(this@ImageSizeActivity, type)
                        if (FileUtils.getFileLength(mBean?.path) > 100 * 1024 * 1024) {
                            showDecodeHintDialog(
                                "您的文件大小已超过100M,<br />请选择其他文件。",
                                null,
                                null
                            )
                        } else {
                            showVipHintDialog(type)
                        }
                    }
                } else {
                    // Any other code shows the server's message and ends the chain.
                    MyToastUtils.showToast(myBean.msg)
                }
            }.doOnError{
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe()
    }

    fun getFileCount2() {
        val api = ApiManage.getApi()
        // Queries with different arguments than getFileCount; the returned data is compared to the
        // member's daily limit.
        val callResit = api.getCount(mApp.imei, "0", "0", "1", "1")
        callResit.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { throwable ->
                val fileCountBean = FileCountBean()
                fileCountBean
            }.doOnNext { bean ->
                dismissDialog()
                if (bean == null) {
                    MyToastUtils.showToast("服务异常!")
                } else if (bean.code == 1) {
                    // Proceeds only while under the limit: with VipDayCiShu 10, data 9 continues
                    // and data 10 shows the count hint.
                    if (bean.data < App.VipDayCiShu) {
                        showDialog()
                        getService()
                    } else {
                        showNumberHintDialog()
                    }
                } else {
                    MyToastUtils.showToast(bean.msg)
                }
            }.doOnError{
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }


    /**
     * Only checks that an address comes back; the address itself is not used here, and success
     * goes straight to getZhuanHuan.
     */
    fun getService() {
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { ServiceAddressBean() }
            .doOnNext {
                dismissDialog()
                if (it == null) {
                    MyToastUtils.showToast("服务异常!")
                } else {
                    if (it.code == 1) {
                        //获取服务器地址成功
                        if (it.data != null) {
                            getZhuanHuan()
                        } else {
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    } else
                        MyToastUtils.showToast(it.msg)
                }
            }.doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }


    /**
     * 转换
     */
    fun getZhuanHuan() {
        //保存图片得到文件名，同时生成一个转换记录的key存入数据库
        val name = MyUtils.saveBitmap(this, saveBitmap)
        // Builds a lowercase MD5 hex key from imei, file name, current millis and
        // MyUtils.getRandomCode(10), so saving the same image twice yields different keys.
        val tempFileName =
            EncryptUtils.encryptMD5ToString(mApp.imei + name + System.currentTimeMillis().toString() + MyUtils.getRandomCode(
                10
            )).toLowerCase()
        //存储文件信息
        createRecord(tempFileName, name, MyUtils.getSaveImagePath() + name)
        val width = saveBitmap!!.width
        val height = saveBitmap!!.height
        // Stores the saved file with a size label such as "500x250px" built from saveBitmap's
        // dimensions.
        MyUtils.saveData(name, System.currentTimeMillis(), "${width}x${height}px")

        // The completion dialog opens before the toast and the progress dialog is dismissed.
        showZhOkDialog(
            type,
            title,
            this,
            MyUtils.getSaveImagePath() + name
        )
        MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath() + name)
        dismissDialog()
        // upRecord is subscribed right after createRecord without waiting for it; both requests
        // run independently on the io scheduler.
        upRecord("3", tempFileName)
    }

    /**
     * Registers the saved image with the server under key, sending its byte length as a string
     * with the fixed values "local" and "imagesign". Errors become an empty bean, and the result
     * is ignored.
     */
    fun createRecord(key: String, name: String, path: String) {
        val packageName = AppUtils.getAppPackageName()
        ApiManage.getApi().createFileRecord(
            key,
            name,
            "local",
            "imagesign",
            FileUtils.getFileLength(path).toString(),
            mApp.appChannel,
            mApp.imei,
            mApp.token,
            MyUtils.getPhoneBrand(),
            packageName
        )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                BaseSocketBean()
            }.doOnNext { }.doOnError { }.subscribe()
    }

    /**
     * Only logs the outcome; neither success nor failure affects the screen.
     */
    fun upRecord(status: String, file_key: String) {
        ApiManage.getApi().upFileRecord(file_key, status)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { BaseSocketBean() }.doOnNext { baseSocket ->
                if (baseSocket != null) {
                    MyLogUtils.d("upRecord", "更新结果的key1：")
                }
            }.doOnError { MyLogUtils.d("upRecord", "更新结果的key2：") }.subscribe()
    }
}
