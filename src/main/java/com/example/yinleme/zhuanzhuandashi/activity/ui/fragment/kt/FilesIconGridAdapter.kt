/*
 * Binds a file record to a grid row and wires the row's click. Binding shows a scrolling title,
 * the time, the size, a type icon from FilesImageManager and an unread marker. The title is the
 * server name with id and createtime inserted before the extension when that copy exists under
 * APP_DOWN_PATH, and otherwise the plain server name. A click first asks the fragment from outer
 * to mark an unread record read. It then uses checkFileExists on the resolved name and previews
 * the record's fileurl only for image types other than tif, emf and wmf; every other case ends in
 * a toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import android.widget.ImageView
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
import java.io.File
import java.text.SimpleDateFormat

class FilesIconGridAdapter : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder> {
    /**
     * Nullable and reached only through safe calls during binding; the constructor is the only
     * place it is set.
     */
    private var outer: FilesModeClickListener? = null

    constructor(outer: FilesModeClickListener, layoutResId: Int, data: List<FilesListBean.Data.mData>?) : super(layoutResId, data) {
        this.outer = outer
    }

    /**
     * BaseQuickAdapter calls this for every row it binds. item is unwrapped with !!, so a null
     * item throws before anything is shown, and each bind replaces the row's click listener.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val view = helper?.getView<TextView>(R.id.item_files_list2_name)
        view?.isSelected = true  //设置跑马灯生效
        // new_file_name must contain a dot: lastIndexOf gives -1 otherwise and substring(0, -1)
        // throws.
        var filename = item!!.new_file_name
        //先获取后缀名
        var pos = filename.lastIndexOf(".")
        var name = filename.substring(0, pos)
        // The extension in the rebuilt name comes from getFileType on the full server name.
        var type = MyUtils.getFileType(filename)
        // E.g. "report.pdf", id 12, createtime 5000 gives "report_12_5000.pdf" when getFileType
        // returns "pdf".
        filename = name + "_" + item.id + "_" + item.createtime + "." + type

        // No separator is inserted between the folder and the name, so APP_DOWN_PATH has to supply
        // it.
        val destFile = File(App.APP_DOWN_PATH + filename)
        if (!destFile.exists()) {  //如果采用后缀名的方式查询文件不存在的话 则采用原来的名字
            filename = item.new_file_name
        }
        // The title shows whichever name was chosen above, and the click handler checks that same
        // name.
        view?.text = filename
        // createtime goes to millis2String unchanged, so it is read as milliseconds.
        val sdr = SimpleDateFormat("yyyy-MM-dd HH:mm")
        helper?.setText(R.id.item_files_list2_time, TimeUtils.millis2String(item!!.createtime, sdr))
        helper?.setText(
            R.id.item_files_list2_size, MyUtils.FormetFileSize(
                item.new_file_size
            )
        )

        val iconView = helper?.getView<ImageView>(R.id.item_files_list2_image)
        // The icon depends on the server name's type and the fragment's moshi, not on the resolved
        // name.
        iconView?.setImageDrawable(
            FilesImageManager.getInstance().getFileImage(
                outer?.fragment?.activity,
                MyUtils.getFileType(item.new_file_name),

                outer?.fragment?.moshi
            )
        )
        var readView = helper?.getView<View>(R.id.item_files_list2_read_view)
        // Only isread 0 shows the unread marker and any other value hides it. The view is set on
        // every bind because a recycled row keeps the previous record's state.
        if (item.isread == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }

        // filename is captured as resolved at bind time.
        helper?.itemView?.setOnClickListener { v ->
            //如果未读取 先读取
            if (item.isread == 0) {
                // Uses the row's position at click time, not at bind time.
                outer?.fragment?.readFile(item.file_key, helper?.layoutPosition)
            }
            // Local presence is judged by the fragment, using the name resolved during binding.
            val fileIsExists = outer?.fragment?.checkFileExists(filename)

            // Throws if outer or its fragment is null, since checkFileExists is then never called.
            if (fileIsExists!!) {//本地文件存在 预览
                // Upper-casing makes the match case-insensitive, and contains also matches any
                // substring of the image list.
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())
                ) {//可以预览
                    // Because contains is used, "tiff" is excluded along with "tif".
                    if (!MyUtils.getFileType(item.new_file_name).toUpperCase()
                            .contains("tif".toUpperCase())
                        && !MyUtils.getFileType(item.new_file_name).toUpperCase()
                            .contains("emf".toUpperCase())
                        && !MyUtils.getFileType(item.new_file_name).toUpperCase()
                            .contains("wmf".toUpperCase())
                    ) {//支持预览的格式
                        // The preview loads fileurl, not the local file; a null fileurl throws
                        // here.
                        if (item.fileurl!!.length > 0) {
                            outer?.fragment?.showImageDialog(item.fileurl)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                } else {
                    MyToastUtils.showToast("该文件不支持预览!")
                }
            } else {
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())
                ) {
                    MyToastUtils.showToast("本地文件不存在!")
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
    }
}
