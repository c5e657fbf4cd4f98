/*
 * Lets the user choose a crop rectangle on one image, either through preset ratio buttons or typed
 * width and height, then checks the user's quota with the server before saving the cropped bitmap
 * and registering it as a file record. onCreate decodes the image once and wires tabs,
 * CropImageView callbacks, text fields and buttons around that single bitmap. The first
 * CropImageView layout callbacks fill widthImage/heightImage (the input limits) and
 * morenWidth/morenHeight (the ratio base), which later handlers read. Pressing save starts a chain
 * of requests: getFileCount("2"), then getInfor, optionally getFileCount2, then getService and
 * finally getZhuanHuan, which saves and reports the file. A progress dialog is shown and dismissed
 * at several points along that chain.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.imageucrop.CropImageView
import com.example.yinleme.zhuanzhuandashi.widget.TabLayout
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_image_crop.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Crop screen. It is driven entirely by view listeners set up in onCreate and by the RxJava
 * request callbacks, which run on the main thread.
 */
class ImageCropActivity : BaseActivity<BasePresent>() {
    /**
     * File to crop, parsed from the JSON in the "data" extra. Its path is decoded into the bitmap
     * and later used for file-size checks against quota limits.
     */
    var mBean: FileInForBean? = null
    var title: String = ""
    var pwd: String = ""
    var size: String = "70"
    var type: String = ""
    /**
     * Side length of the default square crop set by the first layout callback. The ratio buttons
     * derive their sizes from it, and the callback always assigns the same value to both fields.
     */
    var morenWidth: Int = 100
    var morenHeight: Int = 100
    /**
     * Tab labels. The tab listeners match on these exact strings, so renaming a label requires
     * changing the matching when branches too.
     */
    var menuList = mutableListOf("按比例","自由比例")
    /**
     * Counts the early locationRect1 callbacks. Only the first two reset the default square and
     * the limits, so later callbacks don't undo the user's choices.
     */
    var isFirstNum :Int = 0
    /**
     * Upper limits for typed width and height, taken from the rectangle size that CropImageView
     * reports.
     */
    var widthImage: Int = 100
    var heightImage: Int = 100

    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)


        var statusHeightView = findViewById<View>(R.id.layout_status_height)
        statusHeightView.layoutParams.height = MyUtils.getStatusBarHeight(this)

        // The intent must carry "data", "title", "password" and "type". The title and type are
        // passed on to the dialogs shown during the save flow.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        // Every listener below captures this one bitmap and passes it back to setDrawable with the
        // new sizes.
        var bm = BitmapFactory.decodeFile(mBean?.path)

        // "1" only refreshes the free-file count into App.mianfeiwenjian; it does not continue to
        // the membership check.
        getFileCount("1")

        for(i in menuList){
            activity_image_crop_tab_layout.addTab(activity_image_crop_tab_layout.newTab().setText(i))
        }
        // Tapping the already selected tab toggles its panel open or closed. Selecting a different
        // tab shows that tab's panel and hides the other one.
        activity_image_crop_tab_layout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                var type = tab!!.text.toString()
                when(type){
                    "按比例" ->{
                        if(activity_image_crop_anbili.visibility == View.GONE){
                            activity_image_crop_anbili.visibility = View.VISIBLE
                        }else{
                            activity_image_crop_anbili.visibility = View.GONE
                        }
                    }
                    "自由比例" ->{
                        if(activity_image_crop_ziyoubili.visibility == View.GONE){
                            activity_image_crop_ziyoubili.visibility = View.VISIBLE
                        }else{
                            activity_image_crop_ziyoubili.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                var type = tab!!.text.toString()
                when(type){
                    "按比例" ->{
                        activity_image_crop_anbili.visibility = View.VISIBLE
                        activity_image_crop_ziyoubili.visibility = View.GONE
                    }
                    "自由比例" ->{
                        // Switching to free ratio clears both inputs. These setText calls still
                        // fire the text watchers, but the afterTextChanged branches act only while
                        // their field has focus.
                        activity_image_crop_width.setText("")
                        activity_image_crop_height.setText("")
                        activity_image_crop_ziyoubili.visibility = View.VISIBLE
                        activity_image_crop_anbili.visibility = View.GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // The crop view reports its rectangle size here. On the first two reports the rectangle
        // becomes a square on the bitmap's shorter side. For example, a 4000x3000 bitmap is set to
        // 3000x3000, and the reported height becomes the default side.
        activity_image_crop_image.setonListener1(object :CropImageView.OnListener1{
            override fun locationRect1(rectWidth: Int, rectHeight: Int) {
                if (isFirstNum < 2){
                    isFirstNum++
                    if (bm.width > bm.height){
                        activity_image_crop_image.setDrawable(bm,bm.height,bm.height)
                        activity_image_crop_text.text = "当前宽高："+rectHeight.toString()+"x"+rectHeight.toString()
                        morenWidth = rectHeight
                        morenHeight = rectHeight
                    }else{
                        activity_image_crop_image.setDrawable(bm,bm.width,bm.width)
                        activity_image_crop_text.text = "当前宽高："+rectWidth.toString()+"x"+rectWidth.toString()
                        morenWidth = rectWidth
                        morenHeight = rectWidth
                    }
                    activity_image_crop_width.hint = "最宽：$rectWidth"
                    activity_image_crop_height.hint = "最高：$rectHeight"
                    widthImage = rectWidth
                    heightImage = rectHeight

                }

            }
        })
        // Called as the user drags the rectangle. Any preset ratio choice is cleared, and the
        // displayed size is clamped to the range 5 to the limit. For example, a reported 2 x 900
        // with a height limit of 800 shows "5x800". Only the label is changed; the view itself is
        // not resized here.
        activity_image_crop_image.setonListener(object :CropImageView.OnListener{
            @SuppressLint("SetTextI18n")
            override fun locationRect(width: Int, height: Int) {
                activity_image_crop_xz_radiogroup.clearCheck()
                var w :Int = width
                var h :Int = height
                if(w > widthImage){
                    w = widthImage
                }
                if(h > heightImage){
                    h = heightImage
                }
                if(w < 5){
                    w = 5
                }
                if(h < 5){
                    h = 5
                }
                activity_image_crop_text.text = "当前宽高："+w.toString()+"x"+h.toString()
            }
        })
        // First display of the full bitmap. Passing -1 for a dimension is also how the inputs
        // signal that a side was left empty.
        activity_image_crop_image.setDrawable(bm, -1, -1)
        activity_image_crop_width.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Resizes the crop only for user edits in the focused field. A width within the
                // limit applies only when a height is also present. An emptied width falls back to
                // -1 if a height is present. Text that does not parse counts as over the limit and
                // is ignored here.
                if (widthFocus){
                    if(s!!.isNotEmpty() && s.isNotBlank()){
                        if((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > widthImage){

                        }else{
                            if(activity_image_crop_height.text.isNotEmpty()&& activity_image_crop_height.text.isNotBlank()){
                                activity_image_crop_image.setDrawable(bm,Integer.parseInt(s.toString()),(activity_image_crop_height.text.toString().toIntOrNull() ?: Int.MAX_VALUE))
                            }
                        }
                    }else if(activity_image_crop_height.text.isNotEmpty()&& activity_image_crop_height.text.isNotBlank()){
                        activity_image_crop_image.setDrawable(bm,-1,(activity_image_crop_height.text.toString().toIntOrNull() ?: Int.MAX_VALUE))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs on every keystroke, with or without focus, so each digit that pushes
                // the value over the limit shows another toast. Text too long for an Int counts as
                // over the limit.
                if (s.toString() != "" && s.toString().isNotEmpty()){
                    if((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > widthImage){
                        Toast.makeText(this@ImageCropActivity,"裁剪宽度不能大于"+widthImage,Toast.LENGTH_SHORT).show()
                    }
                }

            }

        })
        activity_image_crop_width.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                widthFocus = hasFocus
            }
        })
        activity_image_crop_height.setOnFocusChangeListener(object :View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                heightFocus = hasFocus
            }
        })
        activity_image_crop_height.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Same as the width watcher, except that a height within the limit is applied even
                // when the width is empty, by passing -1 for the width.
                if(heightFocus){
                    if(s!!.isNotEmpty() && s.isNotBlank()){
                        if((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > heightImage) {

                        }else{
                            if(activity_image_crop_width.text.isNotEmpty()&& activity_image_crop_width.text.isNotBlank()){
                                activity_image_crop_image.setDrawable(bm,(activity_image_crop_width.text.toString().toIntOrNull() ?: Int.MAX_VALUE),Integer.parseInt(s.toString()))
                            }else{
                                activity_image_crop_image.setDrawable(bm,-1,Integer.parseInt(s.toString()))
                            }
                        }
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.toString() != "" && s.toString().isNotEmpty()){
                    if((s.toString().toIntOrNull() ?: Int.MAX_VALUE) > heightImage){
                        Toast.makeText(this@ImageCropActivity,"裁剪高度不能大于"+heightImage,Toast.LENGTH_SHORT).show()
                    }
                }
            }

        })
        // Applies the typed sizes. If both fields are filled, panduan validates both before
        // resizing. With one field filled, only that side's upper limit is checked and the other
        // side is passed as -1. With neither filled, a prompt asks for a width or height.
        activity_image_crop_sure.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(activity_image_crop_width.text.isNotEmpty() && activity_image_crop_width.text.isNotBlank()
                        && activity_image_crop_height.text.isNotEmpty() && activity_image_crop_height.text.isNotBlank()){
                    if(panduan()){
                        activity_image_crop_image.setDrawable(bm,Integer.parseInt(activity_image_crop_width.text.toString()),Integer.parseInt(activity_image_crop_height.text.toString()))
                    }
                }else if(activity_image_crop_width.text.isNotEmpty() && activity_image_crop_width.text.isNotBlank()){
                    if((activity_image_crop_width.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > widthImage){
                        Toast.makeText(this@ImageCropActivity,"裁剪宽度不能大于"+widthImage,Toast.LENGTH_SHORT).show()
                    }else{
                        activity_image_crop_image.setDrawable(bm,Integer.parseInt(activity_image_crop_width.text.toString()),-1)
                    }
                }else if(activity_image_crop_height.text.isNotEmpty() && activity_image_crop_height.text.isNotBlank()){
                    if((activity_image_crop_height.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > heightImage){
                        Toast.makeText(this@ImageCropActivity,"裁剪高度不能大于"+heightImage,Toast.LENGTH_SHORT).show()
                    }else{
                        activity_image_crop_image.setDrawable(bm,-1,Integer.parseInt(activity_image_crop_height.text.toString()))
                    }
                }else{
                    Toast.makeText(this@ImageCropActivity,"请输入宽或高!",Toast.LENGTH_LONG).show()
                }
            }
        })
        activity_image_crop_save.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var map = HashMap<String,String>()
                // Reports to analytics the checked ratio button's view id on the ratio tab, or
                // "-1" on the free tab. If no button is checked, checkedRadioButtonId is -1 as
                // well.
                if (activity_image_crop_tab_layout.selectedTabPosition == 0){
                    map.put("bili",""+activity_image_crop_xz_radiogroup.checkedRadioButtonId)
                }else{
                    map.put("bili","-1")
                }
                MobclickAgent.onEvent(this@ImageCropActivity, "click_imagecrop_save",map)
                showDialog()
                // Starts the save chain. The "2" makes the count callback continue into getInfor.
                getFileCount("2")

            }
        })
        activity_image_crop_xz_radiogroup.setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                var radio = group!!.findViewById<RadioButton>(checkedId)
                // Ratio presets are computed from the default square side through cal. With a 1000
                // side, 16:9 gives 1000x558, 9:16 gives 558x1000, 1:2 gives 500x1000 and 2:1 gives
                // 1000x500.
                when(checkedId){
                    R.id.activity_image_crop_xz_16bi9 ->{
                        activity_image_crop_image.setDrawable(bm,morenWidth,cal(16,9,morenWidth,morenHeight))
                        activity_image_crop_text.text = "当前宽高："+morenWidth+"x"+cal(16,9,morenWidth,morenHeight)
                    }
                    R.id.activity_image_crop_xz_9bi16 ->{
                        // Because morenWidth and morenHeight always hold the same value, swapping
                        // them produces the portrait 9:16 size from the same formula.
                        activity_image_crop_image.setDrawable(bm,cal(16,9,morenHeight,morenWidth),morenWidth)
                        activity_image_crop_text.text = "当前宽高："+cal(16,9,morenHeight,morenWidth)+"x"+morenHeight
                    }
                    R.id.activity_image_crop_xz_1bi1 ->{
                        activity_image_crop_image.setDrawable(bm,morenWidth,morenHeight)
                        activity_image_crop_text.text = "当前宽高："+morenWidth+"x"+morenHeight
                    }
                    R.id.activity_image_crop_xz_1bi2 ->{
                        activity_image_crop_image.setDrawable(bm,morenWidth/2,morenHeight)
                        activity_image_crop_text.text = "当前宽高："+(morenWidth/2)+"x"+morenHeight
                    }
                    R.id.activity_image_crop_xz_2bi1 ->{
                        activity_image_crop_image.setDrawable(bm,morenWidth,morenHeight/2)
                        activity_image_crop_text.text = "当前宽高："+morenWidth+"x"+(morenHeight/2)
                    }
                }
            }
        })
        activity_image_crop_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    /**
     * Umeng session tracking needs onResume and onPause to be called in pairs for each activity.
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
     * Kept in step with input focus by the focus listeners. They separate user typing from
     * programmatic setText in the afterTextChanged handlers.
     */
    var heightFocus :Boolean = false
    var widthFocus :Boolean = false

    /**
     * Returns num scaled by bilih/biliw, dividing first with integer arithmetic. For example,
     * 1000/16 = 62, and 62*9 = 558, so the result is slightly smaller than the exact value of
     * 562.5.
     */
    fun cal(biliw: Int, bilih: Int, num: Int, num1: Int): Int {
        return num/biliw*bilih
    }

    /**
     * Checks both inputs in this order: width at most widthImage, height at most heightImage,
     * width at least 5, height at least 5. It shows a toast for the first failure only and returns
     * true only when all four pass. Non-numeric text fails the first or second check, because
     * toIntOrNull maps it to Int.MAX_VALUE.
     */
    fun panduan(): Boolean {
        if((activity_image_crop_width.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > widthImage){
            Toast.makeText(this,"裁剪宽度不能大于"+widthImage,Toast.LENGTH_SHORT).show()
        }else{
            if ((activity_image_crop_height.text.toString().toIntOrNull() ?: Int.MAX_VALUE) > heightImage){
                Toast.makeText(this,"裁剪高度不能大于"+heightImage,Toast.LENGTH_SHORT).show()
            }else{
                if(Integer.parseInt(activity_image_crop_width.text.toString())<5){
                    Toast.makeText(this,"裁剪宽度不能小于5",Toast.LENGTH_SHORT).show()
                }else{
                    if(Integer.parseInt(activity_image_crop_height.text.toString())<5) {
                        Toast.makeText(this,"裁剪高度不能小于5",Toast.LENGTH_SHORT).show()
                    }else{
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Crops, swaps the crop view for a plain image view showing the result, and writes a PNG named
     * with the current milliseconds to the app's save directory. It then registers the file with
     * the gallery and closes the screen.
     */
    fun save(){
        var bitmap = activity_image_crop_image.cropImage
        activity_image_crop_image.setDrawable(null,0,0)
        activity_image_crop_image.visibility = View.GONE
        activity_image_crop_image2.visibility = View.VISIBLE
        activity_image_crop_image2.setImageBitmap(bitmap)
        var name : String = System.currentTimeMillis().toString()+".png"
        var path : String = MyUtils.getSaveImagePath()+name
        // The last argument of blankj ImageUtils.save asks the library to recycle the source
        // bitmap after writing.
        ImageUtils.save(bitmap,path,Bitmap.CompressFormat.PNG,true)
        var file = File(path)
        MyUtils.updateGallery(this,file.absolutePath)
        MyToastUtils.showToast("已保存至"+ MyUtils.getSaveImagePath()+name)
        dismissDialog()
        finish()
    }

    /**
     * Wraps the decoded file in a BitmapDrawable. A non-null drawable is returned even when
     * decoding yields no bitmap.
     */
    fun loadImage(path: String?): Drawable? {
        val bm = BitmapFactory.decodeFile(path)
        val drawable: Drawable = BitmapDrawable(bm)
        Log.d("test", "not null drawable")
        return drawable
    }


    /**
     * 获取用户剩余次数
     */
    fun getFileCount(mType: String) {
        // Fetches the number of free files already used with fixed query flags. Only a code of 1
        // updates App.mianfeiwenjian. The save path continues to getInfor whatever the response
        // code.
        ApiManage.getApi().getCount(mApp.imei, "0", "1", "", "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn({
                    null
                })
                .doOnNext {
                    if (it != null && it.code == 1) {
                        App.mianfeiwenjian = it.data
                    }
                    // 保存时再校验会员信息
                    if (mType == "2") {
                        getInfor()
                    }
                }
                .doOnError {
                    dismissDialog()
                }
                .subscribe()

    }
    /**
     * Refreshes membership data into App globals and decides whether this save may proceed.
     * Members are checked against their package size limit and daily count. Signed-in non-members
     * and guests (code 401) are checked against free-use counters and a 100 MB cap. Otherwise a
     * membership prompt is shown.
     */
    fun getInfor(){
        ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ImageCropActivityGetInforError)
                .doOnNext{
                    dismissDialog()
                    if(it != null){
                        if(it.code == 1){
                            if(it.data != null){
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.getApp().userId = it.data.user_id
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.mobile = it.data.mobile
                                App.buySingPack = it.data.have_singleday_package
                                // Only the member flag is persisted; the other fields live in App
                                // memory only.
                                spUtils.put("isVip",App.isVip)
                                // Package limits are parsed from strings with Integer.parseInt and
                                // are set only when the vip and package_auth objects are present.
                                if(it.data.isvip == "1"){
                                    App.vipName = it.data.vip?.name ?: ""
                                    if(it.data.vip != null){
                                        if(it.data.vip.package_auth != null){
                                            // 文件大小限制
                                            App.Viplimit = Integer.parseInt(it.data.vip.package_auth.file_maxsize)
                                            // 每天限制次数
                                            App.VipDayCiShu = Integer.parseInt(it.data.vip.package_auth.file_limit_num)
                                            // 去掉水印
                                            App.VipShuiYin = Integer.parseInt(it.data.vip.package_auth.have_watermark)
                                            // 表格合并
                                            App.VipHeBing = Integer.parseInt(it.data.vip.package_auth.table_merge)
                                            // 批量处理
                                            App.VipPiLiang = Integer.parseInt(it.data.vip.package_auth.batch_process)
                                        }
                                    }

                                    if(it.data.vip != null && App.vip_type == "1"){
                                        var sdf = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is treated as seconds and multiplied by 1000 for
                                        // milliseconds before formatting as yyyy-MM-dd.
                                        var dateString = TimeUtils.millis2String(java.lang.Long.parseLong(it.data.vip.exptime)*1000,sdf)
                                        App.vipTime = it.data.vip.exptime
                                        App.vipTimeText = dateString+"到期"
                                    }else{
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余"+App.vip_times+"次</font>"
                                    }
                                    // Viplimit is in megabytes. For example, 50 gives 52,428,800
                                    // bytes, and a larger file shows the size dialog and stops the
                                    // flow.
                                    if(FileUtils.getFileLength(mBean?.path) > App.Viplimit*1024*1024){
                                        showSizeHintDialog2(FileUtils.getFileLength(mBean?.path))
                                    }else{
                                        // A daily limit of 0 skips the daily-count request and
                                        // goes straight to the service address. Any other value is
                                        // checked in getFileCount2.
                                        if(App.VipDayCiShu == 0){
                                            showDialog()
                                            getService()
                                        }else{
                                            showDialog()
                                            getFileCount2()
                                        }
                                    }
                                }else{
                                    // Proceeds only while the stored per-user counter is below
                                    // App.usercishu and the server's free count is at most
                                    // usercishu-1. For example, with usercishu 3, a server count
                                    // of 2 passes and 3 does not.
                                    if (spUtils.getInt("usercishu",0) < App.usercishu && App.mianfeiwenjian <= App.usercishu-1){
                                        // 判断文件大小
                                        if(FileUtils.getFileLength(mBean?.path) > 100*1024*1024){
                                            showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        }else{
                                            showDialog()
                                            getService()
                                        }
                                    }else{
                                        // 判断文件大小
                                        if(FileUtils.getFileLength(mBean?.path) > 100*1024*1024){
                                            showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                        }else{
                                            showVipHintDialog(type)
                                        }
                                    }
                                }
                            }else{
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        }else if(it.code == 401){
                            // Code 401 is handled as a guest and uses the guest counters
                            // "youkecishu" and App.youkecishu. The logic is the same as the
                            // signed-in non-member branch.
                            if (spUtils.getInt("youkecishu",0) < App.youkecishu && App.mianfeiwenjian <= App.youkecishu-1){
                                // 判断文件大小
                                if(FileUtils.getFileLength(mBean?.path) > 100*1024*1024){
                                    showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                }else{
                                    showDialog()
                                    getService()
                                }
                            }else{
                                // Before the guest sees the membership prompt, a membership-hint
                                // event is sent through YouMengManager.
                                var ming = YouMengManager.getInstance()
                                ming.sendVipHint(this,type)
                                if(FileUtils.getFileLength(mBean?.path) > 100*1024*1024){
                                    showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null,null)
                                }else{
                                    showVipHintDialog(type)
                                }
                            }
                        }else{
                            // Any other response code shows the server's message and stops the
                            // flow.
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }.doOnError{
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .subscribe()
    }
    /**
     * Asks for the member's usage count under different flags. The save proceeds only while it is
     * below App.VipDayCiShu; for example, with a limit of 10, a count of 9 passes and 10 shows the
     * limit dialog.
     */
    fun getFileCount2() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn({
                    null
                })
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            var timus = it.data
                            if (timus < App.VipDayCiShu){
                                showDialog()
                                getService()
                            }else{
                                showNumberHintDialog()
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()

    }

    /**
     * Requests the conversion service address and proceeds to getZhuanHuan only when the response
     * has code 1 and non-null data. The address itself is not passed on.
     */
    fun getService() {
        ApiManage.getApi().getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn({
                    null
                })
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                getZhuanHuan()
                            }else{
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()

    }
    /**
     * Final step of the save chain. It crops, shows the result in place of the crop view and
     * writes the bitmap through MyUtils.saveBitmap. It then creates the server record, stores the
     * dimensions locally as for example "800x600px", shows the completion dialog, and marks the
     * record with status "3".
     */
    fun getZhuanHuan(){
        var bitmap = activity_image_crop_image.cropImage
        // The crop view's drawable is cleared only after cropImage has produced the bitmap, so
        // these two steps must stay in this order.
        activity_image_crop_image.setDrawable(null,0,0)
        activity_image_crop_image.visibility = View.GONE
        activity_image_crop_image2.visibility = View.VISIBLE
        activity_image_crop_image2.setImageBitmap(bitmap)

        var name = MyUtils.saveBitmap(this,bitmap)
        // Record key is the lowercase MD5 of the device id, the file name, the current
        // milliseconds and a 10-character random code, so repeated saves of the same name get
        // different keys.
        var key = (EncryptUtils.encryptMD5ToString(mApp.imei+name+System.currentTimeMillis().toString()+MyUtils.getRandomCode(10))).toLowerCase()
        createRecord(key,name,MyUtils.getSaveImagePath()+name)

        var width = bitmap!!.width
        var height = bitmap!!.height
        MyUtils.saveData(name,System.currentTimeMillis(),"$width"+"x$height"+"px")
        showZhOkDialog(type,title,this,MyUtils.getSaveImagePath()+name)
        MyToastUtils.showToast("保存成功!"+"已保存至"+ MyUtils.getSaveImagePath()+name)
        dismissDialog()
        // Sent right after createRecord without waiting for its response, so the two requests are
        // not ordered with respect to each other.
        upRecord("3",key)
    }

    /**
     * 新增App文件记录
     */
    fun createRecord(key: String, name: String, path: String) {
        var mPackageName = AppUtils.getAppPackageName()
        // Registers the saved file as a local "imagecrop" record with its size in bytes, channel,
        // device id, token, phone brand and package name.
        ApiManage.getApi().createFileRecord(key, name, "local", "imagecrop", FileUtils.getFileLength(path).toString(), mApp.appChannel, mApp.imei, mApp.token,MyUtils.getPhoneBrand(),mPackageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // A failed request becomes an empty bean and is otherwise ignored, so it never blocks
                    // the save flow.
                    BaseSocketBean()
                }
                .doOnNext {}
                .doOnError {}
                .subscribe()

    }

    /**
     * 更新App文件记录
     */
    fun upRecord(status: String?, file_key: String?) {
        // Sets the status of the record identified by file_key. As in createRecord, a failure
        // becomes an empty bean and is otherwise ignored.
        ApiManage.getApi().upFileRecord(file_key, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }
                .doOnNext {

                }
                .doOnError {

                }
                .subscribe()
    }
}
