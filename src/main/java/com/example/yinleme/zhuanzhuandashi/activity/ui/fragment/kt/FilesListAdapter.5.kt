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
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

/**
 * Binds one file-list row. owner supplies existence checks, dialogs, navigation and read/share
 * tracking, so the adapter must only be used while that fragment is attached.
 */
class FilesListAdapter(
    private val owner: FilesFragment, layoutId: Int, datas: List<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutId, datas) {

    override fun convert(
        helper: BaseViewHolder?,
        item: FilesListBean.Data.mData?
    ) {
        val swipeMenu: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
        val delBtn: Button? = helper?.getView(R.id.item_files_list1_delete)
        val gaimingBtn: Button? = helper?.getView(R.id.item_files_list1_gaiming)

        val nameTv: TextView? = helper?.getView(R.id.item_files_list1_name)
        nameTv?.isSelected = true
        // new_file_name must be non-null and contain a '.'. Otherwise the !! or substring(0, -1)
        // below throws while binding the row.
        var fileName = item?.new_file_name!!
        val fileName1 = fileName
        fileName = fileName1.substring(0, fileName1.lastIndexOf("."))
        val fileType = MyUtils.getFileType(item?.new_file_name)
        // If getFileType gives "pdf", then "report.pdf" with id 12 and createtime 1600000000
        // becomes "report_12_1600000000.pdf".
        val fileName2 = fileName + "_" + item?.id + "_" + item?.createtime + "." + fileType
        // The id/createtime-suffixed copy in APP_DOWN_PATH wins over the server name. The chosen
        // fileName is captured by every click handler below, so share, delete and preview all use
        // the same name the row shows.
        if (File(App.APP_DOWN_PATH + fileName2).exists()) {
            fileName = fileName2
        } else {
            fileName = item?.new_file_name!!
        }
        nameTv?.text = fileName
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val millis = item?.createtime!!
        // createtime is in seconds; TimeUtils expects milliseconds, hence the ×1000.
        val createTime = TimeUtils.millis2String(millis * 1000, sdf)
        helper?.setText(R.id.item_files_list1_time, createTime)
        // This is a case-insensitive containment check of the file type against
        // FilesImageManager.image, not an exact match.
        if (FilesImageManager.image.toUpperCase().contains(
                MyUtils.getFileType(item?.new_file_name).toUpperCase()
            )
        ) {
            // Rows matching isImageDefault always get the placeholder icon; only the size text
            // depends on a local copy.
            if (FilesImageManager.getInstance().isImageDefault(item?.new_file_name)) {
                // A local copy may sit either in APP_DOWN_PATH or under getSaveImagePath().
                // APP_DOWN_PATH is checked directly and the save-image path is the fallback. The
                // share and preview handlers repeat this order.
                if (owner.checkFileExists(fileName)) {
                    if (!File(App.APP_DOWN_PATH + fileName).exists()) {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(
                                FileUtils.getFileLength(MyUtils.getSaveImagePath() + fileName)
                            )
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(
                                FileUtils.getFileLength(App.APP_DOWN_PATH + fileName)
                            )
                        )
                    }
                } else {
                    // Local-server rows without a local file show no size, since there is nothing
                    // to measure. Other rows show the server-reported new_file_size.
                    if (AdUtils.isLocal(item?.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                    } else {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }

                // Passing an empty path shows the R.drawable.jpg placeholder.
                ImageLoadUtils.loadImage(
                    "",
                    helper?.getView(R.id.item_files_list1_image),
                    R.drawable.jpg
                )
            } else {
                if (owner.checkFileExists(fileName)) {
                    if (!File(App.APP_DOWN_PATH + fileName).exists()) {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(
                                FileUtils.getFileLength(MyUtils.getSaveImagePath() + fileName)
                            )
                        )
                        ImageLoadUtils.loadImage(
                            MyUtils.getSaveImagePath() + fileName,
                            helper?.getView(R.id.item_files_list1_image),
                            R.drawable.jpg
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(
                                FileUtils.getFileLength(App.APP_DOWN_PATH + fileName)
                            )
                        )
                        ImageLoadUtils.loadImage(
                            App.APP_DOWN_PATH + fileName,
                            helper?.getView(R.id.item_files_list1_image),
                            R.drawable.jpg
                        )
                    }
                } else {
                    if (AdUtils.isLocal(item?.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                        ImageLoadUtils.loadImage(
                            "",
                            helper?.getView(R.id.item_files_list1_image),
                            R.drawable.jpg
                        )
                    } else {
                        if (item?.status != "5") {
                            ImageLoadUtils.loadImage(
                                "",
                                helper?.getView(R.id.item_files_list1_image),
                                R.drawable.jpg
                            )
                        } else {
                            ImageLoadUtils.loadImage(
                                "",
                                helper?.getView(R.id.item_files_list1_image),
                                R.drawable.jpg
                            )
                        }
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }
            }
        } else {
            // Non-image rows take their icon from the file type and owner.moshi and never load a
            // thumbnail.
            helper?.getView<ImageView>(R.id.item_files_list1_image)
                ?.setImageDrawable(
                    FilesImageManager.getInstance().getFileImage(
                        owner.getActivity(),
                        MyUtils.getFileType(item?.new_file_name),
                        owner.moshi
                    )
                )
            if (AdUtils.isLocal(item?.server)) {
                if (owner.checkFileExists(fileName)) {
                    helper?.setText(
                        R.id.item_files_list1_size, MyUtils.FormetFileSize(
                            FileUtils.getFileLength(App.APP_DOWN_PATH + fileName)
                        )
                    )
                } else {
                    helper?.setText(R.id.item_files_list1_size, "")
                }
            } else {
                helper?.setText(
                    R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!)
                )
            }
        }

        //未读标记
        val redTip = helper?.getView<View>(R.id.item_files_list1_read_view)
        // isread == 0 means unread; any other value hides the dot.
        if (item?.isread == 0) {
            redTip?.setVisibility(View.VISIBLE)
        } else {
            redTip?.setVisibility(View.GONE)
        }

        // Listeners are replaced on every bind so recycled views act on the current item, not the
        // one bound earlier.
        delBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The swipe menu is closed first so the row is not left open behind the dialog.
                swipeMenu?.quickClose()
                // layoutPosition is read at click time, not bind time, so it still matches the row
                // after insertions or removals above it.
                owner.showDelDialog(
                    item?.id, helper!!.layoutPosition, fileName,
                    item?.file_key!!,item?.handle_type!!
                )
            }
        })


        gaimingBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                swipeMenu?.quickClose()
                val fileKey = item?.file_key!!
                owner.showReNameDialog(
                    fileKey,
                    helper!!.layoutPosition
                )
            }
        })

        //分享（检测未下载，不显示图标）
        val shareImg = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // With no local copy, sharing falls back to the download link as text. So the icon is
        // hidden whenever that link is not offered: status "5", a local server, or the pdf2zip,
        // videocompress and imagesign handle types.
        if (!owner.checkFileExists(fileName)) {
            if (item?.status == "5" || AdUtils.isLocal(item?.server)) {
                shareImg?.setVisibility(View.GONE)
            } else {
                if (item?.handle_type == "pdf2zip" || item?.handle_type == "videocompress" || item?.handle_type == "imagesign") {
                    shareImg?.setVisibility(View.GONE)
                }else{
                    shareImg?.setVisibility(View.VISIBLE)
                }
            }
        } else {
            shareImg?.setVisibility(View.VISIBLE)
        }

        //分享
        shareImg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A downloaded file is shared as a stream. Otherwise only downloadurl is sent as
                // plain text.
                if (owner.checkFileExists(fileName)) {
                    var path: String
                    if (FilesImageManager.image
                            .toUpperCase()
                            .contains(
                                MyUtils.getFileType(item?.new_file_name)
                                    .toUpperCase()
                            )
                    ) {
                        // This uses the same two-location lookup as the thumbnail, so the shared
                        // file is the one the row displays.
                        path = App.APP_DOWN_PATH + fileName
                        if (!File(path).exists()) {
                            path = MyUtils.getSaveImagePath() + fileName
                        }
                    } else {
                        path = App.APP_DOWN_PATH + fileName
                    }

                    val share_intent = Intent()
                    share_intent.action = Intent.ACTION_SEND //设置分享行为
                    val packageName =
                        owner.getActivity()!!.getPackageManager().getPackageInfo(
                            owner.getActivity()!!.getPackageName(), 0
                        ).packageName
                    var contentUri: Uri? = null
                    if (Build.VERSION.SDK_INT >= 24) {
                        contentUri = FileProvider.getUriForFile(
                            owner.getActivity()!!,
                            "$packageName.fileprovider", File(path)
                        )
                    } else {
                        contentUri = Uri.fromFile(File(path))
                    }
                    share_intent.putExtra(
                        Intent.EXTRA_STREAM,
                        contentUri
                    ) //分享内容（可以是uri也可以是文本）
                    share_intent.setType(FilesImageManager.getInstance().getType(item?.new_file_name))
                    owner.startActivity(Intent.createChooser(share_intent, "分享" + fileName + "到"))
                    // The share is recorded after the chooser is started, whether or not the user
                    // completes it.
                    owner.upTackPart(item?.new_file_name!!)//打点
                } else {
                    val sharePath = item?.downloadurl
                    val share_intent = Intent()
                    share_intent.action = Intent.ACTION_SEND //设置分享行为
                    share_intent.putExtra(Intent.EXTRA_TEXT, sharePath) //分享内容
                    share_intent.setType("text/plain")
                    owner.startActivity(Intent.createChooser(share_intent, "分享到"))
                    owner.upTackPart(item?.new_file_name!!)//打点
                }
            }
        })

        val layout = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)
        layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The item is marked read before any preview branch runs, including those that
                // only show a toast.
                if (item!!.isread == 0) {
                    owner.readFile(item?.file_key, helper?.layoutPosition)
                }
                if (FilesImageManager.yasuo.toUpperCase().contains(
                        MyUtils.getFileType(item?.new_file_name).toUpperCase()
                    ) && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)
                ) {
                    // The extraction folder is the archive name without its extension, e.g.
                    // "out_12_160.zip" becomes APP_DOWN_PATH + "out_12_160". An existing folder is
                    // reused without extracting again.
                    var unzipFileDir =
                        App.APP_DOWN_PATH + fileName.substring(0, fileName.lastIndexOf("."))
                    val unzipFileFile = File(unzipFileDir)
                    val downloadZipFile = File(App.APP_DOWN_PATH + fileName)
                    //判断本地是否有原文件，没有则无法预览（且无法解压）
                    if (owner.checkFileExists(fileName)) {
                        if (unzipFileFile.exists()) {

                            owner.gotoCad(unzipFileDir)
                        } else {
                            //解压
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0 使用新方法,ZipFile(file)
                                // On N and above, a failed extraction only shows a toast and does
                                // not navigate.
                                try {
                                    MyUtils.unZipFiles(downloadZipFile, unzipFileDir)

                                    MyToastUtils.showToast("解压成功!")
                                    //显示zip内容
                                    owner.gotoCad(unzipFileDir)
                                } catch (e: Exception) {
                                    MyToastUtils.showToast("解压失败!")

                                }

                            } else {
                                MyUtils.upZipFile(
                                    File(
                                        App.APP_DOWN_PATH + fileName
                                    ), unzipFileDir
                                )

                                MyToastUtils.showToast("解压成功!")
                                //显示zip内容
                                owner.gotoCad(unzipFileDir)
                            }
                        }
                    } else {
                        // Without the archive, a folder extracted earlier can still be opened.
                        if (unzipFileFile.exists()) {

                            owner.gotoCad(unzipFileDir)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")

                        }
                    }
                    // Archives are fully handled above; returning keeps the generic preview chain
                    // below from also running.
                    return
                }
                if (owner.checkFileExists(fileName)) {
                    if (FilesImageManager.getInstance().isYulanType(
                            MyUtils.getFileType(
                                item?.new_file_name
                            )
                        )
                    ) {//有本地文件
                        // Types accepted by isYulanType open in TbsWebviewActivity with an empty
                        // password.
                        val intent =
                            Intent(owner.getActivity(), TbsWebviewActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + fileName)
                        intent.putExtra("password", "")
                        intent.putExtra("title", "文件库")
                        owner.startActivity(intent)
                    } else if ((MyUtils.getFileType(item?.new_file_name)
                            .toUpperCase()
                            .contains("zip".toUpperCase()) && (item?.handle_type == "pdf2jpg" || item?.handle_type == "pdf2img" || item?.handle_type == "pdfextractimage" || item?.handle_type == "extractimage" || item?.handle_type == "word2img" || item?.handle_type == "ppt2img" || item?.handle_type == "excel2img"))
                    ) {
                        val intent =
                            Intent(owner.getActivity(), ImageYuLanActivity::class.java)

                        intent.putExtra("path", App.APP_DOWN_PATH + fileName)//本地文件地址
                        intent.putExtra("title", "预览图片")
                        intent.putExtra("password", "")
                        owner.startActivity(intent)
                    } else if (".dwg".contains(MyUtils.getFileType(item?.new_file_name))
                        || ".dxf".contains(MyUtils.getFileType(item?.new_file_name))
                        || ".dwf".contains(MyUtils.getFileType(item?.new_file_name))
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)//文件实际路径
                        val packageName =
                            owner.getActivity()!!.getPackageManager().getPackageInfo(
                                owner.getActivity()!!.getPackageName(),
                                0
                            ).packageName
                        var uri: Uri? = null
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0 使用新方法
                            uri = FileProvider.getUriForFile(
                                owner.getActivity()!!,
                                "$packageName.fileprovider",
                                File(App.APP_DOWN_PATH + fileName)
                            )
                        } else {
                            uri = Uri.fromFile(File(App.APP_DOWN_PATH + fileName))
                        }
                        //设置标记
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "image/*") //设置打开的文件的类型
                        owner.startActivity(intent)

                    } else if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(item?.new_file_name).toUpperCase()
                        )
                    ) {

                        // isImageDefault images are refused before any dialog is shown, whether
                        // local or remote.
                        if (FilesImageManager.getInstance()
                                .isImageDefault(item?.new_file_name)
                        ) {
                            MyToastUtils.showToast("该文件不支持预览!")
                            return
                        }
                        if (File(App.APP_DOWN_PATH + fileName).exists()) {
                            owner.showImageDialog(App.APP_DOWN_PATH + fileName)

                        } else {
                            owner.showImageDialog(MyUtils.getSaveImagePath() + fileName)

                        }

                    } else {

                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                } else {
                    if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(item?.new_file_name).toUpperCase()
                        )
                    ) {//图片
                        // Without a local copy, images with status "5" or on a local server cannot
                        // be previewed. Others are previewed from fileurl.
                        if (item?.status == "5" || AdUtils.isLocal(item?.server)) {
                            MyToastUtils.showToast("本地文件不存在!")

                        } else {
                            if (FilesImageManager.getInstance()
                                    .isImageDefault(item?.new_file_name)
                            ) {
                                MyToastUtils.showToast("该文件不支持预览!")
                                return
                            }

                            owner.showImageDialog(item?.fileurl)
                        }
                    } else {

                        // Non-image files are only previewable from a local copy.
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            }
        })
    }


}
