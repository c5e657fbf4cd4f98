package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import java.io.File
import java.text.SimpleDateFormat

class FilesListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {

        val cehuaView = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delView = helper?.getView<Button>(R.id.item_files_list1_delete)
        val gaimingView = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        var nametext = helper?.getView<TextView>(R.id.item_files_list1_name)
        nametext?.isSelected = true
        // Throws if item or new_file_name is null, so every bound row needs a server file name.
        var file_name = item?.new_file_name!!
        // The name must contain a dot; with none, index is -1 and the substring call throws.
        val index = file_name.lastIndexOf(".")
        var file_name1 = file_name.substring(0, index) //前段
        val fileType = MyUtils.getFileType(file_name)
        // Local copies are saved as stem_id_createtime.ext, e.g. "report.pdf" with id 12 and
        // createtime 1000 gives "report_12_1000.pdf". If no such file exists, the plain server
        // name is shown instead.
        file_name = file_name1 + "_" + item?.id + "_" + item?.createtime + "." + fileType
        if (!File(App.APP_DOWN_PATH + file_name).exists()) {
            file_name = item.new_file_name!!
        }
        nametext?.text = file_name

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        helper?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item?.createtime!!, sdf))
        val size = MyUtils.FormetFileSize(item?.new_file_size!!)
        helper?.setText(R.id.item_files_list1_size, size)

        val read_view = helper?.getView<View>(R.id.item_files_list1_read_view)
        // The unread marker shows only when isread is 0.
        if (item.isread === 0) {
            read_view?.visibility = View.VISIBLE
        } else {
            read_view?.visibility = View.GONE
        }

        delView?.setOnClickListener {
            // The swipe menu is closed first so the row is not left open behind the dialog.
            cehuaView?.quickClose()
            // The position is read when clicked, not when bound, so it still matches the row after
            // other rows are inserted or removed.
            fragment.showDelDialog(item.id,  helper?.layoutPosition!!,file_name,  item.file_key,  item.handle_type)
        }
        gaimingView?.setOnClickListener {
            cehuaView?.quickClose()
            //修改名称
            fragment.showReNameDialog(item.file_key, helper?.layoutPosition!!)

        }

        val fenxiangView = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // Sharing is hidden only when the file is missing locally and status is "5". Otherwise the
        // icon shows and a click without a local file toasts.
        if (!fragment.checkFileExists(file_name) && item?.status == "5") {
            fenxiangView?.visibility = View.GONE
        } else {
            fenxiangView?.visibility = View.VISIBLE
        }
        fenxiangView?.setOnClickListener {
            if (fragment.checkFileExists(file_name)) {

                val v = FilesImageManager.image
                // This is a case-insensitive substring match on the extension. Types not in the
                // list do nothing on click.
                if (v.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {

                    if (File(item?.fileurl).exists()) {
                        val intent = Intent(Intent.ACTION_SEND)
                        val packName = fragment.activity!!.packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                        var imageUri: Uri? = null
                        if (Build.VERSION.SDK_INT >= 24) {
                            imageUri = FileProvider.getUriForFile(fragment.activity!!, "$packName.fileprovider", File(item?.fileurl))  //通过FileProvider创建一个content类型的Uri
                        } else {
                            imageUri = Uri.fromFile(File(item?.fileurl))
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        intent.type = FilesImageManager.getInstance().getType(item?.new_file_name)
                        val chooser = Intent.createChooser(intent, "分享$file_name" + "到")
                        fragment.startActivity(chooser)
                        fragment.upTackPart(item?.new_file_name)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            } else {
                MyToastUtils.showToast("本地文件不存在!")
            }
        }

        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {

            // The file is marked read before the existence check, so a failed open still marks it
            // read.
            if (item?.isread === 0) {
                fragment.readFile(item.file_key, helper?.layoutPosition)
            }

            if (fragment.checkFileExists(file_name)) {
                // TIF, EMF and WMF are in the image list but are excluded from preview.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase()) &&
                        !(MyUtils.getFileType(item.new_file_name).toUpperCase().contains("tif".toUpperCase()) ||
                                MyUtils.getFileType(item.new_file_name).toUpperCase().contains("emf".toUpperCase()) ||
                                MyUtils.getFileType(item.new_file_name).toUpperCase().contains("wmf".toUpperCase()))) {

                    if (item.fileurl.isNotEmpty()) {
                        fragment.showImageDialog(item.fileurl)
                    } else{
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                } else {
                    MyToastUtils.showToast("该文件不支持预览!")
                }
            } else {
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                    MyToastUtils.showToast("本地文件不存在!")
                } else{
                    MyToastUtils.showToast("本地文件不存在!")
                }

            }


        }

        val imageView = helper?.getView<ImageView>(R.id.item_files_list1_image)
        //更换图标
        val image = FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item?.new_file_name), fragment.moshi)
        imageView?.setImageDrawable(image)

    }






}
