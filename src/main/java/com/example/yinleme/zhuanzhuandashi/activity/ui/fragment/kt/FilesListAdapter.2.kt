package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.io.File
import java.text.SimpleDateFormat

class FilesListAdapter(
    private val outer: FilesFragmentGetList2,
    i: Int,
    mutableList: MutableList<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(i, mutableList) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val mTextView = helper?.getView<TextView?>(R.id.item_files_list2_name)
        mTextView?.isSelected = true //获得焦点实现滚动

        // The name is rebuilt as base_id_createtime.type, so "a.pdf" with id 12 and createtime 100
        // gives "a_12_100.pdf". The name must contain a dot, or idx is -1 and substring throws.
        var new_file_name = item?.new_file_name!!
        val idx = new_file_name.lastIndexOf(".")
        val str1 = new_file_name.substring(0, idx)
        val str2 = MyUtils.getFileType(new_file_name)
        new_file_name = (str1 + "_" + item?.id + "_" + item?.createtime + "." + str2)
        // The built name is kept only if that file exists under APP_DOWN_PATH. Otherwise the
        // server name is shown and used for every path below.
        if (!File(App.APP_DOWN_PATH + new_file_name).exists()) {
            new_file_name = item?.new_file_name!!
        }
        mTextView?.text = new_file_name

        // createtime is in seconds, so it is multiplied by 1000 to get the milliseconds
        // millis2String expects.
        helper?.setText(
            R.id.item_files_list2_time,
            TimeUtils.millis2String(
                item?.createtime!! * 1000,
                SimpleDateFormat("yyyy-MM-dd HH:mm")
            )
        )

        // The type is matched case-insensitively as a substring of FilesImageManager.image.
        if (FilesImageManager.image
                .toUpperCase()
                .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
        ) {

            // These image types never get a thumbnail, only the placeholder drawable.
            if (FilesImageManager.getInstance().isImageDefault(item?.new_file_name)) {

                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    // checkFileExists can be true when the file is not in APP_DOWN_PATH. The copy
                    // is then read from the save image path.
                    if (!File(App.APP_DOWN_PATH + new_file_name).exists()) {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    MyUtils.getSaveImagePath() + new_file_name
                                )
                            )
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    App.APP_DOWN_PATH + new_file_name
                                )
                            )
                        )
                    }
                } else {
                    // A local-server file with no local copy shows an empty size. A remote one
                    // shows the size the server reported.
                    if (AdUtils.isLocal(item?.server)) {
                        helper?.setText(R.id.item_files_list2_size, "")
                    } else {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }
                ImageLoadUtils.loadImage(
                    "",
                    helper?.getView<ImageView>(R.id.item_files_list2_image),
                    R.drawable.jpg
                )

            } else {
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    if (!File(App.APP_DOWN_PATH + new_file_name).exists()) {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    MyUtils.getSaveImagePath() + new_file_name
                                )
                            )
                        )
                        ImageLoadUtils.loadImage(
                            MyUtils.getSaveImagePath() + new_file_name,
                            helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    App.APP_DOWN_PATH + new_file_name
                                )
                            )
                        )
                        ImageLoadUtils.loadImage(
                            App.APP_DOWN_PATH + new_file_name,
                            helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg
                        )
                    }
                } else {
                    if (AdUtils.isLocal(item?.server)) {
                        helper?.setText(R.id.item_files_list2_size, "")
                        ImageLoadUtils.loadImage(
                            "",
                            helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg
                        )
                    } else {
                        // With status "5" the remote url is not loaded, and the placeholder is
                        // shown.
                        if (item?.status != "5") {
                            ImageLoadUtils.loadImage(
                                item?.fileurl,
                                helper?.getView<ImageView>(R.id.item_files_list2_image),
                                R.drawable.jpg
                            )
                        } else {
                            ImageLoadUtils.loadImage(
                                "",
                                helper?.getView<ImageView>(R.id.item_files_list2_image),
                                R.drawable.jpg
                            )
                        }
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }
            }
        } else {
            // Non-image files get a type icon chosen by file type and the fragment's moshi.
            helper?.getView<ImageView>(R.id.item_files_list2_image)?.let {
                it.setImageDrawable(
                    FilesImageManager.getInstance().getFileImage(
                        outer.fragment.activity,
                        MyUtils.getFileType(item?.new_file_name),
                        outer.fragment.moshi
                    )
                )
            }

            if (AdUtils.isLocal(item?.server)) {
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    helper?.setText(
                        R.id.item_files_list2_size,
                        MyUtils.FormetFileSize(
                            FileUtils.getFileLength(
                                App.APP_DOWN_PATH + new_file_name
                            )
                        )
                    )
                } else {
                    helper?.setText(R.id.item_files_list2_size, "")
                }
            } else {
                helper?.setText(
                    R.id.item_files_list2_size,
                    MyUtils.FormetFileSize(item?.new_file_size!!)
                )
            }
        }

        val viewUnRead = helper?.getView<View?>(R.id.item_files_list2_read_view)
        // isread 0 marks the row unread.
        if (item?.isread == 0) {
            viewUnRead?.visibility = View.VISIBLE
        } else {
            viewUnRead?.visibility = View.GONE
        }

        helper?.itemView?.setOnClickListener {
            // The read state is reported with the current position before the file is opened,
            // whichever branch runs next.
            if (item?.isread == 0) {
                outer.fragment.readFile(item?.file_key, helper?.layoutPosition)
            }
            // Archives whose handle_type passes isNoYulan2 are extracted to a folder named after
            // the file without its extension. For example, "a_12_100.zip" extracts to
            // APP_DOWN_PATH + "a_12_100".
            if (FilesImageManager.yasuo
                    .toUpperCase()
                    .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)
            ) {
                val unzipFile = App.APP_DOWN_PATH + new_file_name.substring(
                    0,
                    new_file_name.lastIndexOf(".")
                )
                val unzipSoftPath = File(unzipFile)
                val zipFile = App.APP_DOWN_PATH + new_file_name
                val zipFileSoftPath = File(zipFile)
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    // An existing folder is reused and the archive is not extracted again.
                    if (unzipSoftPath.exists()) {
                        outer.fragment.gotoCad(unzipFile)
                    } else {
                        // Only this path catches extraction errors. On older versions, upZipFile
                        // runs uncaught and success is always toasted.
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                MyUtils.unZipFiles(zipFileSoftPath, unzipFile)
                                MyToastUtils.showToast("解压成功!")
                                outer.fragment.gotoCad(unzipFile)
                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        } else {
                            MyUtils.upZipFile(File(zipFile), unzipFile)
                            MyToastUtils.showToast("解压成功!")
                            outer.fragment.gotoCad(unzipFile)
                        }
                    }
                } else {
                    // Without the archive, an earlier extraction can still be opened.
                    if (unzipSoftPath.exists()) {
                        outer.fragment.gotoCad(unzipFile)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            } else {
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    // Every preview below passes APP_DOWN_PATH + new_file_name, even where a copy
                    // may exist only in the save image path.
                    if (FilesImageManager.getInstance().isYulanType(
                            MyUtils.getFileType(
                                item?.new_file_name
                            )
                        )
                    ) {
                        val intent =
                            Intent(outer.fragment.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + new_file_name)
                        intent.putExtra("password", "")
                        intent.putExtra("title", "文件库")
                        outer.fragment.startActivity(intent)
                    } else if ("zip".toUpperCase().contains(
                            MyUtils.getFileType(item?.new_file_name).toUpperCase()
                        ) && (item?.handle_type == "pdf2jpg"
                            || item?.handle_type == "pdf2img"
                            || item?.handle_type == "pdfextractimage"
                            || item?.handle_type == "extractimage"
                            || item?.handle_type == "word2img"
                            || item?.handle_type == "ppt2img"
                            || item?.handle_type == "excel2img")
                    ) {
                        val intent =
                            Intent(outer.fragment.activity, ImageYuLanActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + new_file_name)
                        intent.putExtra("title", "预览图片")
                        intent.putExtra("password", "")
                        outer.fragment.startActivity(intent)
                    } else if (".dwg".contains(MyUtils.getFileType(item?.new_file_name))
                        || ".dxf".contains(MyUtils.getFileType(item?.new_file_name))
                        || ".dwf".contains(MyUtils.getFileType(item?.new_file_name))
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageName = outer.fragment.activity!!.packageManager.getPackageInfo(
                            outer.fragment.activity!!.packageName,
                            0
                        ).packageName
                        //加这个判断fileprovider条件是7.0以上
                        val contentUri = if (Build.VERSION.SDK_INT >= 24) {
                            // The authority must equal the FileProvider authority declared for
                            // this package, or getUriForFile throws.
                            FileProvider.getUriForFile(
                                outer.fragment.activity!!,
                                packageName + ".fileprovider",
                                File(App.APP_DOWN_PATH + new_file_name)
                            )
                        } else {
                            Uri.fromFile(File(App.APP_DOWN_PATH + new_file_name))
                        }
                        // NEW_TASK with CLEAR_TASK starts the viewer in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(contentUri, "image/*")
                        outer.fragment.startActivity(intent)
                    } else if (FilesImageManager.image
                            .toUpperCase()
                            .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                    ) {
                        if (FilesImageManager.getInstance()
                                .isImageDefault(item?.new_file_name)
                        ) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
                            // APP_DOWN_PATH is preferred, then the save image path.
                            if (File(App.APP_DOWN_PATH + new_file_name).exists()) {
                                outer.fragment.showImageDialog(App.APP_DOWN_PATH + new_file_name)
                            } else {
                                outer.fragment.showImageDialog(
                                    MyUtils.getSaveImagePath() + new_file_name
                                )
                            }
                        }
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                } else {
                    if (FilesImageManager.image
                            .toUpperCase()
                            .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                    ) {
                        // Without a local copy, a preview is only possible from fileurl for remote
                        // files whose status is not "5".
                        if (item?.status != "5" && !AdUtils.isLocal(item?.server)) {
                            if (FilesImageManager.getInstance()
                                    .isImageDefault(item?.new_file_name)
                            ) {
                                MyToastUtils.showToast("该文件不支持预览!")
                            } else {
                                outer.fragment.showImageDialog(item?.fileurl)
                            }
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            }
        }
    }

}
