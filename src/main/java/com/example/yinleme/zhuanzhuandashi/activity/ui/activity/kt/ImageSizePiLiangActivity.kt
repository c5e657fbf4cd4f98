/*
 * Lets the user collect images, choose one scale percentage for all of them with a seek bar,
 * reorder or drag-delete them in a four-column grid, and write scaled copies to the save folder.
 * Images arrive as a JSON list in the launching intent and later from the picture selector. Each
 * is decoded into an original bitmap and a centre-watermarked preview, and its target size is kept
 * in the same list element. The list fileInForBean1 backs the grid and ends with a blank-path
 * placeholder that the reorder, start, save and picker code expect at its last index. Starting a
 * conversion chains server checks (file count, user info, optional daily count, service address)
 * before startZh scales and saves one image every two seconds. The watermark dialog path instead
 * scales every image on a worker thread and hands the results to handler for saving.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter1
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileCountBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForListBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.event.ImageToPadEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager2
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.manager.YouMengManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.BitmapWatermark
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import kotlinx.android.synthetic.main.activity_image_size_piliang.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ImageSizePiLiangActivity : BaseActivity<BasePresent>(), ImageToPdfAdapter1.OnItemClickListener {

    /**
     * Adapter over fileInForBean1; every list change here is followed by a notify call on it.
     */
    var mAdapter: ImageToPdfAdapter1?=null
    var isRvContent = false
    lateinit var nowView:View

    var imageDialog:AlertDialog? = null
    var selectDialog:AlertDialog? = null
    var shuiyinDialog:AlertDialog? = null
    var isStartTuo = false
    /**
     * Set by ACTION_DROP so that ACTION_DRAG_ENDED knows the list was already refreshed and only
     * needs to clear the flag.
     */
    var isdelete = false

    /**
     * The preview shows the watermarked copy, not the bitmap that is later scaled and saved.
     */
    override fun onItemClick(bean: FileInForListBean?) {
        showImageDialog(bean!!.waterBitmap)
    }

    //文件数据
    var fileInForBean: MutableList<FileInForBean> =  ArrayList()
    /**
     * Grid data: one element per image plus the trailing placeholder with path "". The placeholder
     * is removed while save or a conversion runs, and startZh puts it back at the end.
     */
    var fileInForBean1: MutableList<FileInForListBean> =  ArrayList()
    /**
     * Scaled output bitmaps, appended by both save and startZh; the handler writes out whatever it
     * holds.
     */
    var resultList: MutableList<FileInForListBean> = ArrayList()
    var frint = 0
    var toint = 0
    /**
     * Current scale percentage as text, matching the seek bar; 70 is also the percentage applied
     * to newly decoded images.
     */
    var size = "70"

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Asked for together by MyUtils.requestPermissions when the gallery or camera needs storage
     * access.
     */
    var permissions: Array<String>? = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_size_piliang)

        AndroidBug5497Workaround.assistActivity(this)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        title = intent.getStringExtra("title")

        activity_image_size_piliang_title.text = title
        var typeToken = object : TypeToken<MutableList<FileInForBean>>() {}.type
        // The intent's "data" extra is a JSON array of FileInForBean; only its path is used below,
        // and fileInForBean[0] is later used for the size checks in getInfor.
        fileInForBean = Gson().fromJson<Any>(intent.getStringExtra("data"), typeToken) as MutableList<FileInForBean>

        for(bean in fileInForBean){
            var bean1 = FileInForListBean()
            // The decoded bitmap is what gets scaled on output; the watermarked copy built next is
            // only for the preview dialog.
            val bit = BitmapFactory.decodeFile(bean.path)
            val newBitmap = BitmapWatermark.createWaterMaskCenter(bit,
                BitmapFactory.decodeResource(resources, R.drawable.shuiyin_logo))
            bean1.path = bean.path
            bean1.waterBitmap = newBitmap
            bean1.bitmap = bit
            bean1.originalWidth = bit.width
            bean1.originalHeight = bit.height
            // Initial target is 70% of each side, matching size, so a 1000x800 image starts at
            // 700x560.
            bean1.afterWidth = (bit.width * (70 * 0.01)).toInt()
            bean1.afterHeight = (bit.height * (70 * 0.01)).toInt()

            fileInForBean1.add(bean1)
        }

        // Mode "1" only refreshes App.mianfeiwenjian so that getInfor has a current free-file
        // count when a conversion is started later.
        getFileCount( "1")

        // Leaves without saving; nothing has been written yet at this point.
        activity_image_size_piliang_back.setOnClickListener {
            finish()
        }

        activity_image_size_piliang_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Sizes are always recomputed from the original dimensions, so moving the bar back
                // and forth never compounds rounding. At 50%, a 333 px side becomes 166; no side
                // drops below 1 px.
                size = "$progress"

                activity_image_size_piliang_number.text = size+"%"

                for((i,data) in fileInForBean1.withIndex()){
                    // Example at progress 25: a 1200x900 original gives 300x225.
                    fileInForBean1[i].afterWidth = maxOf(1, (data.originalWidth * (size.toInt() * 0.01)).toInt())
                    fileInForBean1[i].afterHeight = maxOf(1, (data.originalHeight * (size.toInt() * 0.01)).toInt())
                    mAdapter?.notifyDataSetChanged()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        //手动添加一个空白文件的路径
        var fileInForListBean = FileInForListBean()
        fileInForListBean.path = ""
        // Kept last so it stays behind all images; onMove, the start button, save, getZhuanHuan
        // and onActivityResult all treat index size-1 as this placeholder.
        fileInForBean1.add(fileInForListBean)

        //初始化RecyclerView
        var gridLayout = GridLayoutManager(this,4)
        activity_image_size_piliang_rv.layoutManager = gridLayout
        mAdapter = ImageToPdfAdapter1(this ,fileInForBean1)
        mAdapter?.setItemClickListener(this)
        activity_image_size_piliang_rv.adapter = mAdapter
        activity_image_size_piliang_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
        //文件统计
        YouMengManager.getInstance().sendFileDetails(this , type)

        val animator = activity_image_size_piliang_rv.itemAnimator as DefaultItemAnimator
        // Turns off change animations so the frequent refreshes from the seek bar and drag
        // handling do not animate items.
        animator.supportsChangeAnimations = false

        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                // Drag in all four directions; swipe flags are 0, so onSwiped never has work to
                // do.
                return makeMovementFlags(dragFlags, 0)
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                //末尾的添加项不参与排序
                if (fromPosition == fileInForBean1.size - 1 || toPosition == fileInForBean1.size - 1) {
                    return false
                }
                // Swaps the two elements and tells the adapter about the move; dragging A onto B
                // in A,B,C,placeholder gives B,A,C,placeholder.
                Collections.swap(fileInForBean1, fromPosition, toPosition)
                mAdapter?.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        itemTouchHelper.attachToRecyclerView(activity_image_size_piliang_rv)

        activity_image_size_piliang_start_zhuanhuan.setOnClickListener {
            // More than one element means at least one real image besides the placeholder.
            if(fileInForBean1.size>1){
                showDialog()
                // Mode "2" goes on to getInfor after the free-file count is refreshed, which
                // decides whether this user may convert.
                getFileCount("2")
            } else {
                MyToastUtils.showToast("请先选择要转换的图片!")
            }
        }

        // The start button doubles as a delete target while a grid item is being dragged; its
        // label and colour change to show this and are restored when the drag ends.
        activity_image_size_piliang_start_zhuanhuan.setOnDragListener(object: View.OnDragListener {
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                println("v = [$v], event = [$event]")
                // The event is dereferenced directly; the framework passes a non-null event to
                // drag listeners.
                when(event!!.action) {
                    //拖曳开始
                    DragEvent.ACTION_DRAG_STARTED -> {
                        activity_image_size_piliang_start_zhuanhuan.text = "拖动到此处删除"
                        activity_image_size_piliang_start_zhuanhuan.background = ContextCompat.getDrawable(
                            this@ImageSizePiLiangActivity ,R.drawable.btn_ff5563_bg_5)
                    }
                    //拖曳时进入该View范围
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        activity_image_size_piliang_start_zhuanhuan.text = "松手即可删除"
                    }
                    //拖曳时移出该View范围
                    DragEvent.ACTION_DRAG_EXITED -> {
                        activity_image_size_piliang_start_zhuanhuan.text = "拖动到此处删除"
                        activity_image_size_piliang_start_zhuanhuan.background = ContextCompat.getDrawable(
                            this@ImageSizePiLiangActivity ,R.drawable.btn_ff5563_bg_5)
                    }
                    //放手时
                    DragEvent.ACTION_DROP -> {
                        isdelete = true
                        // The local state is the RelativeLayout given when the drag started, and
                        // its tag is used as the list element to remove. remove works by equality,
                        // so a tag not in the list leaves it unchanged.
                        val layout = event.localState as RelativeLayout
                        fileInForBean1.remove(layout.tag)
                        mAdapter?.notifyDataSetChanged()
                    }
                    //拖曳结束
                    DragEvent.ACTION_DRAG_ENDED -> {
                        isStartTuo = false
                        // Without a drop the list is unchanged, but the grid is still refreshed so
                        // the dragged item is drawn again.
                        if(!isdelete){
                            mAdapter?.notifyDataSetChanged()
                        } else{
                            isdelete = false
                        }
                        (event.localState as RelativeLayout).visibility = View.VISIBLE

                        activity_image_size_piliang_start_zhuanhuan.text = "开始转换"

                        activity_image_size_piliang_start_zhuanhuan.background = ContextCompat.getDrawable(
                            this@ImageSizePiLiangActivity ,R.drawable.btn_3c76f8_bg_5)
                    }
                }
                // Returning true for every event, including ACTION_DRAG_STARTED, keeps this button
                // receiving the rest of the drag events.
                return true
            }
        })
    }

    /**
     * Handles images from both the gallery (xiangce) and the camera (paizhao), which share the
     * CHOOSE_REQUEST code. A cancelled pick returns a result other than RESULT_OK and changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val result = PictureSelector.obtainMultipleResult(data)
                    //图片选择结果回调
                    for(e in result){
                        //过滤图片格式
                        var isLoadePic = false
                        val fileType = MyUtils.getFileType(e.path)
                        // If any selected file's type contains the upper-cased
                        // FilesImageManager.image value, the whole selection is rejected before
                        // the list is touched, so no image from it is added.
                        if (fileType.contains(FilesImageManager.image.toUpperCase())) {
                            isLoadePic = true
                        }
                        if(isLoadePic){
                            MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片")
                            return
                        }
                    }
                    //删除最后一项数据
                    fileInForBean1.removeAt(fileInForBean1.size-1)

                    for(e in result){
                        var fileInForListBean = FileInForListBean()
                        // New images get the same treatment as those from the intent: a
                        // watermarked preview and a 70% target size.
                        val bit = BitmapFactory.decodeFile(e.path)
                        val newBitmap = BitmapWatermark.createWaterMaskCenter(bit,
                            BitmapFactory.decodeResource(resources, R.drawable.shuiyin_logo))
                        fileInForListBean.path = e.path
                        fileInForListBean.waterBitmap = newBitmap
                        fileInForListBean.bitmap = bit
                        fileInForListBean.originalWidth = bit.width
                        fileInForListBean.originalHeight = bit.height
                        fileInForListBean.afterWidth = (bit.width * (70 * 0.01)).toInt()
                        fileInForListBean.afterHeight = (bit.height * (70 * 0.01)).toInt()

                        fileInForBean1.add(fileInForListBean)
                    }
                    //添加新的空白项
                    var fileInForListBean = FileInForListBean()
                    fileInForListBean.path = ""
                    fileInForBean1.add(fileInForListBean)

                    mAdapter?.notifyDataSetChanged()
                    // Setting the bar to 70 calls onProgressChanged only if the bar was at another
                    // value, and then every image, old and new, is reset to 70%. If it was already
                    // 70, the 70% sizes set above remain.
                    activity_image_size_piliang_seekbar.progress = 70
                }
            }
        }
    }

    /**
     * Opens the multi-select gallery with a camera button, compression on and cropping off; the
     * picks come back through onActivityResult.
     */
    fun xiangce() {
        if (App.VipPiLiang == 0 && App.isVip == "1" && title != "图片转PDF") {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false) // 是否裁剪
                .isCamera(true) // 是否显示拍照按钮
                .previewImage(false) // 是否可预览图片
                .circleDimmedLayer(true) // 裁剪是否支持圆形
                .showCropFrame(false) // 是否显示裁剪矩形边框
                .showCropGrid(false) // 是否显示裁剪矩形网格
                .withAspectRatio(1, 1) // 裁剪比例
                .compress(true) // 是否压缩
                .selectionMode(PictureConfig.MULTIPLE) // 多选
                .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
        } else {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false) // 是否裁剪
                .isCamera(true) // 是否显示拍照按钮
                .previewImage(false) // 是否可预览图片
                .circleDimmedLayer(true) // 裁剪是否支持圆形
                .showCropFrame(false) // 是否显示裁剪矩形边框
                .showCropGrid(false) // 是否显示裁剪矩形网格
                .withAspectRatio(1, 1) // 裁剪比例
                .compress(true) // 是否压缩
                .selectionMode(PictureConfig.MULTIPLE) // 多选
                .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
        }
    }

    /**
     * Opens the camera with cropping enabled; the photo returns through the same CHOOSE_REQUEST
     * path as gallery picks.
     */
    private fun paizhao() {
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .enableCrop(true) // 是否裁剪
            .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
            .circleDimmedLayer(false) // 裁剪是否支持圆形
            .compress(true) // 是否压缩
            .forResult(PictureConfig.CHOOSE_REQUEST) //结果回调onActivityResult code
    }

    /**
     * EventBus delivers this on the main thread. "add" opens the gallery, "del" removes the
     * element at the event's position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: ImageToPadEvent) {
        if (mainEvent.type == "add") {
            selectXiangCe()
        } else if(mainEvent.type == "del") {
            // A position at or past the end of the list is ignored, so an event for an item that
            // is already gone does nothing.
            if (fileInForBean1.size <= mainEvent.pos)
                return
            fileInForBean1.removeAt(mainEvent.pos)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows a full image, loaded by path, in the shared imageDialog; the dialog is created once
     * and reused.
     */
    fun showImageDialog(path:String?) {
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(this).create()
        }

        // The dialog is shown before its window content is replaced, so the custom layout is not
        // overwritten when the dialog builds its own content on first show.
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_big_image_image = window.findViewById<ImageView>(R.id.dialog_big_image_image)

        ImageLoadUtils.loadImage(path, dialog_big_image_image, R.drawable.image_default)
    }

    /**
     * Bitmap version used for grid taps. Besides closing on outside touch or back, tapping the
     * view_left or view_right area also dismisses it.
     */
    fun showImageDialog(path:Bitmap?) {
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(this).create()
        }

        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        val window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_big_image_image = window.findViewById<ImageView>(R.id.dialog_big_image_image)
        val view_left = window.findViewById<View>(R.id.view_left)
        val view_right = window.findViewById<View>(R.id.view_right)
        view_left.setOnClickListener {
            imageDialog?.dismiss()
        }
        view_right.setOnClickListener {
            imageDialog?.dismiss()
        }

        ImageLoadUtils.loadImage(path, dialog_big_image_image, R.drawable.image_default)
    }

    /**
     * Sets paizhao to 1 so that a permission grant in onRequestPermissionsResult opens the
     * gallery. The request is made at most once, guarded by the stored isCheckPermissions flag.
     * After that flag is set, or below Android M, a call without read permission does nothing.
     */
    fun selectXiangCe() {
        paizhao = 1
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {  //读取权限
            xiangce()
        } else {
            //申请权限，结果在onRequestPermissionsResult中处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val isCheckPermissions = spUtils.getBoolean("isCheckPermissions", false)
                if (!isCheckPermissions) {
                    MyUtils.requestPermissions(this, permissions)
                    spUtils.put("isCheckPermissions", true)
                }
            }
        }
    }

    /**
     * Records which source to open after the permission result: 0 means camera, any other value,
     * including this starting 3, means gallery.
     */
    var paizhao = 3

    /**
     * Bottom-aligned, full-width chooser between camera and gallery; each button applies the same
     * once-only permission rule as selectXiangCe.
     */
    fun showSelectDialog() {
        if (selectDialog == null) {
            selectDialog = AlertDialog.Builder(this).create()
        }

        selectDialog?.show()
        selectDialog?.setCanceledOnTouchOutside(true)
        val window = selectDialog?.window
        window!!.setContentView(R.layout.dialog_image_select)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_image_select_paizhao = window.findViewById<TextView>(R.id.dialog_image_select_paizhao)
        val dialog_image_select_xiangce = window.findViewById<TextView>(R.id.dialog_image_select_xiangce)
        val dialog_image_select_cancel = window.findViewById<TextView>(R.id.dialog_image_select_cancel)

        dialog_image_select_paizhao.setOnClickListener {
            paizhao = 0
            //存储和读取权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {  //读取权限
                paizhao()
                // Dismissed only after the camera is launched. If the permission was already asked
                // for once, the dialog stays open and nothing happens.
                selectDialog?.dismiss()
            } else {
                //申请权限，结果在onRequestPermissionsResult中处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val isCheckPermissions = spUtils.getBoolean("isCheckPermissions", false)
                    if (!isCheckPermissions) {
                        MyUtils.requestPermissions(this, permissions)
                        spUtils.put("isCheckPermissions", true)
                        selectDialog?.dismiss()
                    }
                }
            }
        }

        dialog_image_select_xiangce.setOnClickListener {
            paizhao = 1
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {  //读取权限
                xiangce()
                selectDialog?.dismiss()
            } else {
                //申请权限，结果在onRequestPermissionsResult中处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val isCheckPermissions = spUtils.getBoolean("isCheckPermissions", false)
                    if (!isCheckPermissions) {
                        MyUtils.requestPermissions(this, permissions)
                        spUtils.put("isCheckPermissions", true)
                        selectDialog?.dismiss()
                    }
                }
            }
        }

        dialog_image_select_cancel.setOnClickListener {
            selectDialog?.dismiss()
        }
    }

    /**
     * Rechecks read permission itself instead of reading grantResults, makes sure
     * App.APP_DOWN_PATH exists, then opens the source chosen in paizhao.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            val hasPermission = packageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                val mDir = File(App.APP_DOWN_PATH)
                if (!mDir.exists()) {
                    mDir.mkdirs()
                }
                if (paizhao == 0) {
                    paizhao()
                } else {
                    xiangce()
                }
            }
        }
    }

    var mDisposable:Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        if(mDisposable!=null && !mDisposable?.isDisposed!!){
            mDisposable?.isDisposed
        }

        // Clears the upload manager's data when the screen closes.
        UpSingleFileManager.getInstance().cleanData()
        //删除临时文件
        val temp = File(FileDownloadUtils.getTempPath(""))
        temp.delete()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Created while the activity is built on the main thread, so messages run there; message 3
     * means resultList is ready to be written.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?){
            super.handleMessage(msg)

            if(msg?.what == 3){
                for(bean in resultList){
                    // Each bitmap is written as a PNG named by the current time in milliseconds,
                    // and the gallery is told about the new file so it shows up.
                    val fileName = System.currentTimeMillis().toString() + ".png"
                    val filePath = MyUtils.getSaveImagePath() + fileName
                    ImageUtils.save(bean.afterBitmap , filePath , Bitmap.CompressFormat.PNG , true)
                    val file = File(filePath)
                    MyUtils.updateGallery(this@ImageSizePiLiangActivity , file.getAbsolutePath())
                }
                dismissDialog()
            }
        }
    }

    var pos = 0
    var type = "imagetopdf"
    var title: String = ""
    /**
     * Used by the watermark dialog's "shiyong" button: scales every image on a ThreadManager2
     * worker into resultList, then sends message 3 so handler saves them on the main thread.
     */
    fun save() {
        //删除最后一项数据
        fileInForBean1.removeAt(fileInForBean1.size-1)

        if(App.isVip=="1"){
            //会员
            val task1 = Runnable {
                for(bean in fileInForBean1){
                    // filter=false makes createScaledBitmap use nearest-neighbour sampling. The
                    // source is the unwatermarked bitmap and the size is the seek bar's target,
                    // for example 700x560.
                    val afterBitmap = Bitmap.createScaledBitmap(bean.bitmap ,bean.afterWidth ,bean.afterHeight ,false)
                    val fileInForListBean = FileInForListBean()
                    fileInForListBean.afterBitmap = afterBitmap
                    resultList.add(fileInForListBean)
                }

                val msg = Message()
                msg.what = 3
                handler.sendMessage(msg)
            }
            ThreadManager2.getInstance().run(task1)
        }else{
            //非会员
            val task = Runnable {
                for(bean in fileInForBean1){
                    val afterBitmap = Bitmap.createScaledBitmap(bean.bitmap ,bean.afterWidth ,bean.afterHeight ,false)
                    val fileInForListBean = FileInForListBean()
                    fileInForListBean.afterBitmap = afterBitmap
                    resultList.add(fileInForListBean)
                }

                val msg = Message()
                msg.what = 3
                handler.sendMessage(msg)
            }
            ThreadManager2.getInstance().run(task)
        }
        // The toast and finish run right after the task is queued, not after the files are
        // written.
        MyToastUtils.showToast("已保存至" + MyUtils.getSaveImagePath())
        finish()
    }

    /**
     * Fetches the user's file count and stores it in App.mianfeiwenjian when the code is 1. Mode
     * "2" then goes on to getInfor, and any other mode stops there.
     */
    fun getFileCount(mType:String){
        var apiManage = ApiManage.getApi()
        apiManage.getCount(
            mApp.imei
            , "0"
            , "1"
            , ""
            , "0").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext {
                if (it.code == 1) App.mianfeiwenjian = it.data
                // getInfor runs even when the code is not 1, so it then uses the previously stored
                // count.
                if (mType == "2") {
                    getInfor()
                }
            }
            .doOnError {
                dismissDialog()
            }.subscribe({}, {})
    }

    /**
     * Starts the one-by-one conversion: drops the placeholder and converts from index 0. The start
     * button's size check ensures index 0 is a real image.
     */
    fun getZhuanHuan(){
        fileInForBean1.removeAt(fileInForBean1.size - 1)
        pos = 0
        startZh(fileInForBean1[pos])
    }

    /**
     * Converts one image: scales it, saves it, creates and later updates a server record, then
     * after 2 seconds moves on to the next index or finishes. With three images the steps start at
     * about 0, 2 and 4 seconds, and the last one's callback ends the run.
     */
    fun startZh(localMedia: FileInForListBean){
        val afterBitmap = Bitmap.createScaledBitmap(localMedia.bitmap ,localMedia.afterWidth ,localMedia.afterHeight ,false)
        val fileInForListBean = FileInForListBean()
        fileInForListBean.afterBitmap = afterBitmap
        resultList.add(fileInForListBean)

        // saveBitmap returns the file name; the full path used below is the save folder plus this
        // name.
        val name = MyUtils.saveBitmap(this, afterBitmap)
        // The record key is the lower-case MD5 hex of IMEI, file name, current time and a
        // 10-character random code, so repeated saves of the same name still get distinct keys.
        val file_key = EncryptUtils.encryptMD5ToString(mApp.getImei()
            + name
            + System.currentTimeMillis().toString()
            + MyUtils.getRandomCode(10)).toLowerCase()
        //记录文件统计
        createRecord(file_key, name, MyUtils.getSaveImagePath() + name)
        val width = afterBitmap!!.width
        val height = afterBitmap.height
        // Stores the name, time and the output size as text such as "700x560px".
        MyUtils.saveData(name, System.currentTimeMillis(), width.toString() + "x" + height + "px")

        MyLogUtils.testLog("保存成功" + MyUtils.getSaveImagePath() + name)

        // One second later the record made above is updated with status "3".
        Handler().postDelayed(Runnable {
            upRecord("3", file_key)
        }, 1000)

        Handler().postDelayed(Runnable {
            // pos advances while there are more images; for three images it goes 0, 1, 2, and at 2
            // the else branch ends the run.
            if(pos < fileInForBean1.size - 1){
                pos++
                startZh(fileInForBean1[pos])
            }else{
                dismissDialog()
                MyToastUtils.showToast("保存成功!已保存至"+MyUtils.getSaveImagePath())
                // The completion dialog gets the path of the last image saved.
                showZhOkDialog(type ,title ,this , MyUtils.getSaveImagePath() + name)
                // The placeholder goes back, so a later start finds the list as it was.
                val placeholder = FileInForListBean()
                placeholder.path = ""
                fileInForBean1.add(placeholder)
                mAdapter?.notifyDataSetChanged()
            }
        }, 2000)
    }


    /**
     * Sends a record for one saved file: key, name, "local", "imagesize", its size in bytes as
     * text, channel, IMEI, token, phone brand and package name. The reply and errors are ignored.
     */
    fun createRecord(key: String, name: String, path: String) {
        val packName = AppUtils.getAppPackageName()

        ApiManage.getApi().createFileRecord(
            key,
            name,
            "local",
            "imagesize",
            FileUtils.getFileLength(path).toString() + "",
            mApp.getAppChannel(),
            mApp.imei,
            mApp.token,
            MyUtils.getPhoneBrand(),
            packName
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe({}, {})
    }

    /**
     * Updates the record with the given key to a new status; the reply and errors are ignored.
     */
    fun upRecord(status: String?, file_key: String?) {
        ApiManage.getApi().upFileRecord(
            file_key
            , status
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe({}, {})
    }

    /**
     * Daily-quota check for members with a nonzero VipDayCiShu. The conversion continues only when
     * today's count is below the limit: with a limit of 10, a count of 9 proceeds and 10 shows the
     * limit dialog.
     */
    fun getFileCount2(){
        var apiManage = ApiManage.getApi()

        apiManage.getCount(
            mApp.imei
            , "0"
            , "0"
            , "1"
            , "1").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(Consumer<FileCountBean>() {
                // The progress dialog is closed first and reopened only when the conversion goes
                // on.
                dismissDialog()
                if(it != null){
                    if(it.code == 1){
                        if(it.data < App.VipDayCiShu){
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
            }).doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe({}, {})
    }

    /**
     * Fetches the service address, but only checks that data is present before starting
     * getZhuanHuan; the address itself is not read here.
     */
    fun getService(){
        ApiManage.getApi().getServiceAddress().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(Consumer<ServiceAddressBean>() {
                if(it != null){
                    if(it.code == 1){
                        if(it.data != null){
                            getZhuanHuan()
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    }else{
                        dismissDialog()
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }).doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe({}, {})
    }

    /**
     * Loads the user profile, saves it into App and local storage, then decides how the conversion
     * goes on. Members are checked against their package's batch, file-size and daily limits.
     * Logged-in non-members and guests (code 401) get a limited number of free conversions before
     * the member prompt.
     */
    fun getInfor() {
        var api = ApiManage.getApi()

        api.getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { null }
            .doOnNext(Consumer<MyBean>() {
                // Closed at once; every branch that continues calls showDialog again before its
                // next request.
                dismissDialog()
                if(it != null){
                    if(it.code == 1){
                        if(it.data != null){
                            //保存用户信息
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.getApp().userId = it.data.user_id
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.mobile = it.data.mobile
                            App.buySingPack = it.data.have_singleday_package

                            // isVip is also saved locally, in addition to the App field set above.
                            spUtils.put("isVip" ,App.isVip)

                            //会员专享单次文件限制
                            if(it.data.isvip == "1"){
                                // A member without a vip object (paying per use) has no package
                                // name.
                                App.vipName = it.data.vip?.name ?: ""

                                if(it.data.vip != null) {
                                    if(it.data.vip.package_auth != null){
                                        // Package limits are read as text and converted to Int:
                                        // maximum file size in MB, daily count, watermark, merge
                                        // and batch permission.
                                        App.Viplimit = it.data.vip.package_auth.file_maxsize.toInt()
                                        App.VipDayCiShu = it.data.vip.package_auth.file_limit_num.toInt()
                                        App.VipShuiYin = it.data.vip.package_auth.have_watermark.toInt()
                                        App.VipHeBing = it.data.vip.package_auth.table_merge.toInt()
                                        App.VipPiLiang = it.data.vip.package_auth.batch_process.toInt()
                                    }
                                }
                                // vip_type "1" shows an expiry date, where exptime is in seconds
                                // and so is multiplied by 1000 for the formatter. Other members
                                // see their remaining vip_times count instead.
                                if(it.data.vip != null && App.vip_type == "1"){
                                    //会员到期时间
                                    val formatter = SimpleDateFormat("yyyy-MM-dd")
                                    val format : String = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, formatter)
                                    App.vipTime = it.data.vip.exptime
                                    App.vipTimeText = "$format"+"到期"
                                }else{
                                    App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                }

                                if(App.VipPiLiang==0){
                                    // Without batch permission, more than one real image (list
                                    // size minus the placeholder) is refused; a single image
                                    // passes.
                                    if (fileInForBean1.size - 1 > 1){
                                        dismissDialog()
                                        MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                                        return@Consumer
                                    }
                                }

                                // Only the first file from the intent data is measured. With
                                // Viplimit 20 the limit is 20 * 1024 * 1024 = 20971520 bytes.
                                if (FileUtils.getFileLength(fileInForBean[0].getPath()) > App.Viplimit * 1024 * 1024) {
                                    showSizeHintDialog2(FileUtils.getFileLength(fileInForBean[0].getPath()))
                                } else {
                                    // A VipDayCiShu of 0 skips the daily count check and goes
                                    // straight to getService.
                                    if (App.VipDayCiShu == 0) {
                                        showDialog()
                                        getService()
                                    } else {
                                        showDialog()
                                        getFileCount2()
                                    }
                                }
                            }else{
                                //处理多次操作提示
                                if(spUtils.getInt("usercishu" ,0) < App.usercishu && App.mianfeiwenjian <= (App.usercishu - 1)){
                                    // Free use is allowed while the locally stored usercishu is
                                    // below App.usercishu and the server's free-file count is at
                                    // most App.usercishu - 1. With usercishu 3, counts of 0 to 2
                                    // pass and 3 fails. In both branches a first file over the
                                    // limit the message calls 100M is refused first.
                                    if(FileUtils.getFileLength(fileInForBean[0].getPath()) > 104857600) {
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null ,null)
                                    }else{
                                        showDialog()
                                        getService()
                                    }
                                } else{
                                    if(FileUtils.getFileLength(fileInForBean[0].getPath()) > 104857600) {
                                        showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null ,null)
                                    }else{
                                        showVipHintDialog(type)
                                    }
                                }
                            }
                        }else{
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    }else if(it.code == 401){
                        //处理多次操作提示
                        if(spUtils.getInt("youkecishu",0) < App.youkecishu && App.mianfeiwenjian <= (App.youkecishu-1)){
                            // Code 401 is handled as a guest. Same rule as for logged-in
                            // non-members but using youkecishu; the analytics hint event is sent
                            // only when the free uses are exhausted.
                            if(FileUtils.getFileLength(fileInForBean[0].getPath()) > 104857600) {
                                showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null ,null)
                            }else{
                                showDialog()
                                getService()
                            }
                        }else{
                            YouMengManager.getInstance().sendVipHint(this, type)

                            if(FileUtils.getFileLength(fileInForBean[0].getPath()) > 104857600) {
                                showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。",null ,null)
                            }else{
                                showVipHintDialog(type)
                            }
                        }
                    }else{
                        // Any other code shows the server's message, and the conversion does not
                        // start.
                        MyToastUtils.showToast(it.msg)
                    }
                }else{
                    // A null reply is reported as a failure to load the user info, and nothing
                    // else happens.
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }) .doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe({}, {})
    }

    /**
     * Centred, full-width dialog with close, "shiyong" and "vip" choices, reusing one
     * shuiyinDialog instance.
     */
    fun showShuiYinDialog() {
        if (shuiyinDialog == null) {
            shuiyinDialog = AlertDialog.Builder(this).create()
        }

        shuiyinDialog?.show()
        shuiyinDialog?.setCanceledOnTouchOutside(true)
        val window = shuiyinDialog?.window
        window!!.setContentView(R.layout.dialog_shuiyin_select)
        window.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_shuiyin_select_shiyong = window.findViewById<TextView>(R.id.dialog_shuiyin_select_shiyong)
        val dialog_shuiyin_select_vip = window.findViewById<TextView>(R.id.dialog_shuiyin_select_vip)
        val dialog_shuiyin_select_close = window.findViewById<ImageView>(R.id.dialog_shuiyin_select_close)

        dialog_shuiyin_select_close.setOnClickListener {
            shuiyinDialog?.dismiss()
        }

        dialog_shuiyin_select_shiyong.setOnClickListener {
            // Closes this dialog, shows progress and runs save, which queues the scaling work and
            // then closes the screen.
            shuiyinDialog?.dismiss()
            showDialog()
            save()
        }

        dialog_shuiyin_select_vip.setOnClickListener {
            shuiyinDialog?.dismiss()
            // Opens the membership screen and closes this one, so the selected images are not
            // kept.
            val intent = Intent(this, OpenVipActivity::class.java)
            startActivity(intent)
            finish()
        }
    }
}
