/*
 * Binds each file record to a grid row and sends row clicks to the matching viewer. Binding first
 * settles on a local name: the server name with id and createtime inserted before the extension
 * when that copy exists under APP_DOWN_PATH. Every later size, path and click decision uses that
 * name. Images get a size and a thumbnail or placeholder, chosen by local presence through the
 * fragment's checkFileExists, by server locality and by status; other types get an icon. A click
 * marks unread records read, unpacks certain archives into a folder opened with gotoCad, and
 * otherwise opens local copies by type; without a local copy, only remote images can be previewed.
 */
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

/**
 * Binds FilesListBean rows; outer supplies the fragment used for file checks, dialogs and
 * navigation.
 */
class FilesThumbnailGridAdapter(
    private val outer: FilesModeClickListener,
    layoutResId: Int, data: List<FilesListBean.Data.mData?>?) :
    BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * BaseQuickAdapter calls this for each bound row. item, new_file_name and createtime are
     * unwrapped with !!, so a record missing any of them throws during binding. Every view is set
     * on each pass, since a recycled row still holds the previous record's text, image and marker.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val tv_name = helper?.getView<TextView>(R.id.item_files_list2_name)
        // A TextView ellipsized as marquee scrolls only while selected.
        tv_name?.isSelected = true

        var name = item!!.new_file_name!!
        // The local copy's name is the server name with "_" + id + "_" + createtime inserted
        // before the extension. For example, "report.pdf" with id 12 and createtime 1600000000
        // becomes "report_12_1600000000" + "." + the file type. new_file_name must contain a ".",
        // because substring(0, -1) throws.
        name = name!!.substring(0, name!!.lastIndexOf(".")) + "_" + item!!.id + "_" + item!!.createtime!! + "." + MyUtils.getFileType(item!!.new_file_name!!)
        val file = File(App.APP_DOWN_PATH + name)
        // When the suffixed copy is absent, the plain server name is used instead. Every later
        // path, size and click action uses whichever name was chosen here.
        if (!file.exists()) {
            name = item!!.new_file_name!!
        }

        tv_name?.text = name
        val formatter1 = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is treated as seconds and converted to milliseconds, e.g. 1600000000 becomes
        // 1600000000000.
        var date: String? = TimeUtils.millis2String(item!!.createtime!! * 1000, formatter1)
        helper?.setText(R.id.item_files_list2_time, date)

        // Records are split by type. A type found in FilesImageManager.image, compared upper-cased
        // as a substring, gets a size plus a thumbnail or placeholder; any other type gets an icon
        // and a size. Each branch sets both the size text and the image, so a recycled row never
        // keeps stale values.
        if (FilesImageManager.image.toUpperCase().contains(
                MyUtils.getFileType(item!!.new_file_name).toUpperCase()
            )
        ) {//图片
            // These image types skip thumbnail loading but still show a size, worked out the same
            // way as in the regular image branch below.
            if (FilesImageManager.getInstance().isImageDefault(item!!.new_file_name)) {
                // checkFileExists(name) can be true while the file is missing from APP_DOWN_PATH.
                // In that case the copy is read from getSaveImagePath(), so size and thumbnail
                // come from there.
                if (outer.fragment.checkFileExists(name)) {
                    if (!File(App.APP_DOWN_PATH + name).exists()) {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    MyUtils.getSaveImagePath() + name
                                )
                            )
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    App.APP_DOWN_PATH + name
                                )
                            )
                        )
                    }
                } else {
                    // A file on a local server with no copy on the device has no known size, so
                    // the size field is blank.
                    if (AdUtils.isLocal(item!!.server)) {
                        helper?.setText(R.id.item_files_list2_size, "")
                    } else {
                        // For remote records without a local copy, the size comes from the
                        // server-reported new_file_size.
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(item!!.new_file_size)
                        )
                    }
                }
                // Images for which isImageDefault is true always show the placeholder, even when a
                // local copy exists.
                ImageLoadUtils.loadImage(
                    "", helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
            } else {
                // For regular images, the thumbnail is loaded from the same folder the size was
                // read from, with R.drawable.jpg as the placeholder.
                if (outer.fragment.checkFileExists(name)) {
                    if (!File(App.APP_DOWN_PATH + name).exists()) {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    MyUtils.getSaveImagePath() + name
                                )
                            )
                        )
                        ImageLoadUtils.loadImage(
                            MyUtils.getSaveImagePath() + name,
                            helper?.getView<ImageView>(R.id.item_files_list2_image),
                            R.drawable.jpg
                        )
                    } else {
                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(
                                FileUtils.getFileLength(
                                    App.APP_DOWN_PATH + name
                                )
                            )
                        )
                        ImageLoadUtils.loadImage(
                            App.APP_DOWN_PATH + name,
                            helper?.getView<ImageView>(R.id.item_files_list2_image),
                            R.drawable.jpg
                        )
                    }
                } else {

                    // With no local copy, a local-server record has neither a size nor a thumbnail
                    // source, so the size is blank and the placeholder is shown.
                    if (AdUtils.isLocal(item!!.server)) {
                        helper?.setText(R.id.item_files_list2_size, "")
                        ImageLoadUtils.loadImage(
                            "", helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
                    } else {
                        // Status "5" never loads fileurl; the placeholder is shown instead.
                        if (item!!.status != "5") {
                            // The thumbnail comes straight from the server URL in fileurl.
                            ImageLoadUtils.loadImage(
                                item!!.fileurl,
                                helper?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
                        } else {
                            ImageLoadUtils.loadImage(
                                "",
                                helper?.getView<ImageView>(R.id.item_files_list2_image),
                                R.drawable.jpg
                            )
                        }

                        helper?.setText(
                            R.id.item_files_list2_size,
                            MyUtils.FormetFileSize(item!!.new_file_size)
                        )
                    }
                }
            }
        } else {//图标

            // Non-image files get an icon chosen by file type and the fragment's moshi.
            helper?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(
                FilesImageManager.getInstance()
                    .getFileImage(
                        outer.fragment.activity,
                        MyUtils.getFileType(item!!.new_file_name),
                        outer.fragment.moshi
                    )
            )

            // Unlike the image branch, this branch reads the size only from APP_DOWN_PATH.
            if (AdUtils.isLocal(item!!.server)) {
                // For a local server, the size is known only when the fragment reports a local
                // copy. Otherwise the field is blanked so a recycled row does not keep an old
                // value.
                if (outer.fragment.checkFileExists(name)) {
                    helper?.setText(
                        R.id.item_files_list2_size,
                        MyUtils.FormetFileSize(
                            FileUtils.getFileLength(
                                App.APP_DOWN_PATH + name
                            )
                        )
                    )
                } else {
                    helper?.setText(R.id.item_files_list2_size, "")
                }
            } else {
                // Remote records always show new_file_size, even when a local copy exists.
                helper?.setText(
                    R.id.item_files_list2_size,
                    MyUtils.FormetFileSize(item!!.new_file_size)
                )
            }
        }

        val item_files_list2_read_view = helper?.getView<View>(R.id.item_files_list2_read_view)
        // A null isread is shown as unread.
        if ((item?.isread ?: 0) == 0) {
            item_files_list2_read_view?.visibility = View.VISIBLE
        } else {
            item_files_list2_read_view?.visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled row always acts on the item and
        // name from this bind.
        helper?.itemView?.setOnClickListener {
            // Marking as read happens before any opening path, so it runs even when the file later
            // turns out to be missing.
            if (item!!.isread == 0) {
                // layoutPosition is read at click time, not at bind time.
                outer.fragment.readFile(item.file_key, helper?.layoutPosition)
            }
            // For the archive check, the type is upper-cased and looked up as a substring of
            // FilesImageManager.yasuo.
            if (FilesImageManager.yasuo.toUpperCase().contains(
                    MyUtils.getFileType(item.new_file_name).toUpperCase()
                )
            ) {//压缩文件 需要解压
                // Archives whose handle_type makes isNoYulan2 true are opened as an extracted
                // folder through gotoCad. The folder is the archive path without its extension,
                // e.g. "out_12_1600000000.zip" gives APP_DOWN_PATH + "out_12_1600000000".
                if (FilesImageManager.getInstance().isNoYulan2(item.handle_type)) {
                    // name always has a dot here: the suffixed name is built with one, and the
                    // fallback server name passed the lastIndexOf substring during binding.
                    val path = App.APP_DOWN_PATH + name.substring(0, name.lastIndexOf("."))
                    val file1 = File(path)
                    val yasuo = File(App.APP_DOWN_PATH + name)
                    // Archive presence is judged by the fragment, while extraction reads the
                    // archive from APP_DOWN_PATH.
                    if (outer.fragment.checkFileExists(name)) {
                        // An already extracted folder is reused as is; the archive is not unpacked
                        // again.
                        if (file1.exists()) {
                            outer.fragment.gotoCad(path)
                        } else {
                            // From N on, unZipFiles runs inside try. A failure shows the failure
                            // toast and skips gotoCad, so no folder is opened.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    MyUtils.unZipFiles(yasuo, path)
                                    MyToastUtils.showToast("解压成功!")
                                    outer.fragment.gotoCad(path)
                                } catch (e: Exception) {
                                    MyToastUtils.showToast("解压失败!")
                                }
                            } else {
                                // Before N, upZipFile is used and gotoCad follows as soon as it
                                // returns.
                                val yasuo1 = File(App.APP_DOWN_PATH + name)
                                MyUtils.upZipFile(yasuo1, path)
                                MyToastUtils.showToast("解压成功!")
                                outer.fragment.gotoCad(path)
                            }
                        }
                    } else {
                        // Even without the archive, a folder left from an earlier extraction can
                        // still be opened.
                        if (file1.exists()) {
                            outer.fragment.gotoCad(path)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }

                    }
                    // This return stops these archives from reaching the preview flow below.
                    // Archives that fail the isNoYulan2 check fall through to it.
                    return@setOnClickListener//无法预览
                }
            }
            // Preview dispatch for a record with a local copy. The checks run in order, so a type
            // accepted by isYulanType always goes to the web viewer and never reaches the zip,
            // CAD, image or video cases below.
            if (outer.fragment.checkFileExists(name)) {
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))) {
                    // The web viewer gets the full local path, an empty password and a fixed
                    // title.
                    val intent = Intent(outer.fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + name)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    outer.fragment.startActivity(intent)
                } else {
                    // A zip produced by one of these conversions holds images, so it opens in the
                    // image previewer rather than as an unsupported type.
                    if (MyUtils.getFileType(item.new_file_name).toUpperCase()
                            .contains("zip".toUpperCase())
                        && (item.handle_type == "pdf2jpg"
                                || item.handle_type == "pdf2img" ||
                                item.handle_type == "pdfextractimage" || item.handle_type == "extractimage"
                                || item.handle_type == "word2img" || item.handle_type == "ppt2img" || item.handle_type == "excel2img")
                    ) {
                        // ImageYuLanActivity gets the zip's local path with the same extra keys as
                        // the web viewer.
                        val intent =
                            Intent(
                                outer.fragment.activity,
                                ImageYuLanActivity::class.java
                            )
                        intent.putExtra("path", App.APP_DOWN_PATH + name)
                        intent.putExtra("title", "预览图片")
                        intent.putExtra("password", "")
                        outer.fragment.startActivity(intent)
                    } else if (".dwg".contains(MyUtils.getFileType(item.new_file_name)) ||
                        ".dxf".contains(MyUtils.getFileType(item.new_file_name)) ||
                        ".dwf".contains(MyUtils.getFileType(item.new_file_name))
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // getPackageInfo on the app's own package returns that same name, which
                        // forms the FileProvider authority.
                        val packageName =
                            outer.fragment.activity!!.packageManager.getPackageInfo(
                                outer.fragment.activity!!.packageName,
                                0
                            ).packageName
                        val finalUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                outer.fragment.activity!!, packageName + ".fileprovider", File(
                                    App.APP_DOWN_PATH + name
                                )
                            )//通过FileProvider创建一个content类型的Uri
                        } else {
                            Uri.fromFile(File(App.APP_DOWN_PATH + name))
                        }
                        // NEW_TASK with CLEAR_TASK starts the viewer in its own task and clears
                        // any activities already in that task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        // Without this grant, the receiving app cannot read the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val type = "image/*"
                        intent.setDataAndType(finalUri, type)
                        outer.fragment.startActivity(intent)
                    } else if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                        // Images flagged by isImageDefault are refused here, as they are in the
                        // remote case below.
                        if (FilesImageManager.getInstance()
                                .isImageDefault(item.new_file_name)
                        ) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
                            // The copy in the download folder is preferred; otherwise the one in
                            // the save-image folder is shown.
                            val file = File(App.APP_DOWN_PATH + name)
                            if (file.exists()) {
                                outer.fragment.showImageDialog(App.APP_DOWN_PATH + name)
                            } else {
                                outer.fragment.showImageDialog(MyUtils.getSaveImagePath() + name)
                            }
                        }
                    } else if (FilesImageManager.video.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                        // The local path is shown in a toast before the player opens.
                        MyToastUtils.showToast("path==" + App.APP_DOWN_PATH + name)
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageName =
                            outer.fragment.activity!!.packageManager.getPackageInfo(
                                outer.fragment.activity!!.packageName,
                                0
                            ).packageName

                        // The Uri is chosen as in the CAD branch: a content Uri from N on, a file
                        // Uri before.
                        val finalUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                outer.fragment.activity!!, packageName + ".fileprovider", File(
                                    App.APP_DOWN_PATH + name
                                )
                            )//通过FileProvider创建一个content类型的Uri
                        } else {
                            Uri.fromFile(File(App.APP_DOWN_PATH + name))
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        // The read grant lets the player open the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(finalUri, "video/*")
                        outer.fragment.startActivity(intent)
                    } else {
                        // Any other local type has no viewer.
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }
            } else {
                // With no local copy, only remote images can be previewed: status must not be "5",
                // the server must not be local, and isImageDefault must be false. All other cases
                // report a missing file.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                    if (item.status != "5" && !AdUtils.isLocal(item.server)) {
                        if (FilesImageManager.getInstance().isImageDefault(item.new_file_name)) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
                            // The remote fileurl goes straight to the dialog; nothing is
                            // downloaded first.
                            outer.fragment.showImageDialog(item.fileurl)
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
