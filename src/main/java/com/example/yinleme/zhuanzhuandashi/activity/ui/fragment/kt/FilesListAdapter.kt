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
 * Binds file-list rows with a swipe menu (delete, rename) plus share and open actions. File
 * lookups go through the fragment's checkFileExists.
 */
class FilesListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * item must be non-null, because it is dereferenced with !!.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val cehuaView = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val deleteButton = helper?.getView<Button>(R.id.item_files_list1_delete)
        val renameButton = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        val textView = helper?.getView<TextView>(R.id.item_files_list1_name)
        // The selected state is what lets a marquee-ellipsized name scroll.
        textView?.isSelected = true

        var textStr = item!!.new_file_name
        // The name must contain a '.'. Otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws, failing the whole bind.
        val name = textStr.substring(0, textStr.lastIndexOf("."))
        val type = MyUtils.getFileType(textStr)
        // The downloaded copy is stored under a decorated name. For example "report.pdf" with id
        // 12 and createtime 1700000000 becomes "report_12_1700000000.pdf". If that file is missing
        // from APP_DOWN_PATH, the raw name is used instead. The click listeners below capture this
        // resolved textStr.
        textStr = "${name}_${item.id}_${item.createtime}.$type"
        if (!File(App.APP_DOWN_PATH + textStr).exists()) {
            textStr = item.new_file_name
        }
        textView?.text = textStr
        // createtime is in seconds, and millis2String expects milliseconds.
        helper?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item.createtime * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm")))

        // This is a case-insensitive substring match of the file type against the list of image
        // types.
        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
            if (FilesImageManager.getInstance().isImageDefault(item.new_file_name)) {
                // A local image may sit in the download directory or in the saved-image directory.
                // The download directory is checked first.
                if (fragment.checkFileExists(textStr)) {
                    if (File(App.APP_DOWN_PATH + textStr).exists()) {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + textStr)))
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(MyUtils.getSaveImagePath() + textStr)))
                    }
                } else {
                    // Local-server entries with no local copy have no size to show.
                    if (AdUtils.isLocal(item.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
                    }
                }
                ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
            } else {
                if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                    if (File(App.APP_DOWN_PATH + textStr).exists()) {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + textStr)))
                        ImageLoadUtils.loadImage(App.APP_DOWN_PATH + textStr, helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(MyUtils.getSaveImagePath() + textStr)))
                        ImageLoadUtils.loadImage(MyUtils.getSaveImagePath() + textStr, helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    }
                } else {
                    if (AdUtils.isLocal(item.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                        ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    } else {
                        if (item.status != "5") {
                            ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                        } else {
                            ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                        }
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
                    }
                }
            }
        } else {
            // Non-image rows get an icon chosen by file type and the fragment's moshi.
            helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item.new_file_name), fragment.moshi))
            if (AdUtils.isLocal(item.server)) {
                if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                    helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + textStr)))
                } else {
                    helper?.setText(R.id.item_files_list1_size, "")
                }
            } else {
                helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
            }
        }
        val readView = helper?.getView<View>(R.id.item_files_list1_read_view)//红色 小方块
        if (item.isread == 0) {//小红点
            readView?.visibility = View.VISIBLE
        } else {//小红点
            readView?.visibility = View.GONE
        }
        deleteButton?.setOnClickListener({
            cehuaView?.quickClose()
            // The position is read at click time, so it reflects the row's current place in the
            // layout rather than the one it had when bound.
            fragment.showDelDialog(item.id, helper!!.layoutPosition, textStr, item.file_key, item.handle_type)
        })
        renameButton?.setOnClickListener({
            cehuaView?.quickClose()
            fragment.showReNameDialog(item.file_key, helper!!.layoutPosition)
        })
        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // With no local copy, the share icon is hidden for status "5" or local-server entries, and
        // for these handle types. Otherwise sharing falls back to the download URL.
        if (!fragment.checkFileExists(textStr) && (item.status == "5" || AdUtils.isLocal(item.server))) {
            fenxiang?.visibility = View.GONE
        } else if (!fragment.checkFileExists(textStr) && (item.handle_type == "pdf2zip" || item.handle_type == "videocompress" || item.handle_type == "imagesign")) {
            fenxiang?.visibility = View.GONE
        } else {
            fenxiang?.visibility = View.VISIBLE
        }
        fenxiang?.setOnClickListener({
            if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                var filepath = App.APP_DOWN_PATH + textStr
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
                    if (!File(App.APP_DOWN_PATH + textStr).exists()) {
                        filepath = MyUtils.getSaveImagePath() + textStr
                    }
                }
                val shareIntent = Intent(Intent.ACTION_SEND)

                val packageManager = fragment.activity!!.packageManager
                val packageName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName

                if (Build.VERSION.SDK_INT >= 24) {
                    val uriForFile = FileProvider.getUriForFile(fragment.activity!!, "$packageName.fileprovider", File(filepath))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
                } else {
                    val uriFromFile = Uri.fromFile(File(filepath))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriFromFile)
                }
                shareIntent.type = FilesImageManager.getInstance().getType(item.new_file_name)
                fragment.startActivity(Intent.createChooser(shareIntent, "分享" + textStr + "到"))
                // This is reported once the chooser is launched, whether or not the user completes
                // the share.
                fragment.upTackPart(item.new_file_name)
            } else {
                // This shadows the outer textStr: the shared text is the download URL, not a file
                // name.
                val textStr = item.downloadurl
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_TEXT, textStr)
                shareIntent.type = "text/plain"
                fragment.startActivity(Intent.createChooser(shareIntent, "分享到"))
                fragment.upTackPart(item.new_file_name)
            }
        })

        val layout = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)
        layout?.setOnClickListener({
            // Read status is only reported while the bound item is still unread. item.isread
            // itself is not changed here.
            if (item.isread == 0) {
                fragment.readFile(item.file_key, helper?.layoutPosition)
            }
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                if (FilesImageManager.getInstance().isNoYulan2(item.handle_type)) {//压缩文件
                    // Archives are extracted next to themselves, into a directory named after the
                    // file minus its extension. For example "a_1_2.zip" extracts to APP_DOWN_PATH
                    // + "a_1_2".
                    val zhuanhuanPath = App.APP_DOWN_PATH + textStr.substring(0, textStr.lastIndexOf("."))
                    val mFile = File(zhuanhuanPath)
                    val zhuanhuanfile = File(App.APP_DOWN_PATH + textStr)
                    if (fragment.checkFileExists(textStr)) {
                        // An already extracted directory is reused, and nothing is unzipped again.
                        if (mFile.exists() && mFile.isDirectory) {
                            fragment.gotoCad(zhuanhuanPath)
                        } else {
                            if (mFile.exists()) {
                                // A plain file sitting at the extraction path would block creating
                                // the directory, so it is removed first.
                                mFile.delete()
                            }
                            // Below API 24 a different unzip routine runs, outside the try/catch
                            // used on newer versions.
                            if (Build.VERSION.SDK_INT < 24) {
                                MyUtils.upZipFile(File(App.APP_DOWN_PATH + textStr), App.APP_DOWN_PATH + textStr.substring(0, textStr.lastIndexOf(".")))
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(zhuanhuanPath)
                            } else {
                                try {
                                    MyUtils.unZipFiles(zhuanhuanfile, zhuanhuanPath)
                                    MyToastUtils.showToast("解压成功!")
                                    fragment.gotoCad(zhuanhuanPath)
                                }catch (e:Exception){
                                    MyToastUtils.showToast("解压失败!")
                                }
                            }
                        }
                    } else {
                        // Without the archive, a previously extracted directory still opens. Only
                        // a missing directory reports that the file is absent.
                        if (mFile.exists()) {
                            fragment.gotoCad(zhuanhuanPath)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }
                    // Archives of this handle type never reach the generic open logic below.
                    return@setOnClickListener
                }
            }
            if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                // Types accepted by isYulanType open in TbsWebviewActivity, with an empty
                // password.
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + textStr)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else {//直接打开jpg文件
                    // Zip results of image-producing conversions open in the image previewer
                    // instead of as an archive.
                    if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("zip".toUpperCase())) {
                        if (item.handle_type == "pdf2jpg" || item.handle_type == "pdf2img" || item.handle_type == "pdfextractimage"
                                || item.handle_type == "extractimage" || item.handle_type == "word2img" || item.handle_type == "ppt2img" || item.handle_type == "excel2img" || item.handle_type == "img2img") {
                            val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                            intent.putExtra("path", App.APP_DOWN_PATH + textStr)
                            intent.putExtra("title", "预览图片")
                            intent.putExtra("password", "")
                            fragment.startActivity(intent)
                            return@setOnClickListener
                        }
                    }
                    // This is a substring test on the literal, so a type of "dwg" matches ".dwg"
                    // just as ".dwg" does. Only these three CAD types fall through to the external
                    // viewer below.
                    if (!(".dwg".contains(MyUtils.getFileType(item.new_file_name)) || ".dxf".contains(MyUtils.getFileType(item.new_file_name)) || ".dwf".contains(MyUtils.getFileType(item.new_file_name)))) {
                        if (!FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                            MyToastUtils.showToast("该文件不支持预览!")
                            return@setOnClickListener
                        }
                        if (FilesImageManager.getInstance().isImageDefault(item.new_file_name)) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
                            if (File(App.APP_DOWN_PATH + textStr).exists()) {
                                fragment.showImageDialog(App.APP_DOWN_PATH + textStr)
                            } else {
                                fragment.showImageDialog(MyUtils.getSaveImagePath() + textStr)
                            }
                        }
                        return@setOnClickListener
                    }
                    // CAD drawings are handed to an external viewer
                    val shareIntent = Intent(Intent.ACTION_VIEW)
                    val packageManager = fragment.activity!!.packageManager
                    val packageName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                    val uriForFile: Uri
                    if (Build.VERSION.SDK_INT >= 24) {
                        uriForFile = FileProvider.getUriForFile(fragment.activity!!, "$packageName.fileprovider", File(App.APP_DOWN_PATH + textStr))
                    } else {
                        uriForFile = Uri.fromFile(File(App.APP_DOWN_PATH + textStr))
                    }
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer open the content
                    // Uri. Without it, the viewer cannot read the FileProvider Uri.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(uriForFile, "image/*")
                    fragment.startActivity(shareIntent)
                }
            } else {
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
                    // Status "5" is treated as having no viewable remote file. Other remote images
                    // load from fileurl.
                    if (item.status != "5") {
                        if (!AdUtils.isLocal(item.server)) {
                            if (FilesImageManager.getInstance().isImageDefault(item.new_file_name)) {
                                MyToastUtils.showToast("该文件不支持预览!")
                            } else {
                                fragment.showImageDialog(item.fileurl)
                            }
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        })


    }

}
