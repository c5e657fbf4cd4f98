/*
 * Binds FilesListBean.Data.mData rows into list and grid item layouts through BaseQuickAdapter
 * subclasses, and each class does all of its work inside convert. For every row, convert first
 * resolves the name to show. It builds a "<base>_<id>_<createtime>.<type>" candidate, keeps it
 * only if that file exists under App.APP_DOWN_PATH, and otherwise uses new_file_name; the click
 * listeners capture this resolved name. It then fills the time, size, thumbnail or type icon and
 * unread marker, taking the local file length or the server-reported new_file_size depending on
 * the owning fragment's checkFileExists. Click handlers only unzip archives and build intents
 * themselves, and hand everything else to the fragment's dialogs, readFile, gotoCad, upTackPart
 * and startActivity.
 */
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
 * List adapter whose rows carry a swipe menu with delete and rename buttons, a share icon and a
 * clickable body. Every action is delegated to the FilesFragment passed in, so that fragment must
 * stay attached while rows are clickable; several handlers dereference fragment.activity with !!
 * and throw once it is detached.
 */
class FilesFullListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * Resolves the display name once into textStr, fills the row from it, and then attaches
     * listeners that close over that same textStr and item. A click therefore acts on the name and
     * data as they were at bind time, not at click time, except for the row position, which is
     * read when the click happens.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        // Views are looked up on every bind. When helper is null, every view here is null and the
        // ?. calls quietly skip all setters and listeners.
        val cehuaView = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val deleteButton = helper?.getView<Button>(R.id.item_files_list1_delete)
        val renameButton = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        val textView = helper?.getView<TextView>(R.id.item_files_list1_name)
        // Marks the name TextView as selected; the grid adapter's own comment ties this to
        // scrolling long names.
        textView?.isSelected = true

        // item is dereferenced with !!, so binding a null item throws a NullPointerException
        // instead of leaving the row blank.
        var textStr = item!!.new_file_name
        // new_file_name must contain a dot. With none, lastIndexOf returns -1 and substring(0, -1)
        // throws StringIndexOutOfBoundsException during binding.
        val name = textStr.substring(0, textStr.lastIndexOf("."))
        val type = MyUtils.getFileType(textStr)
        // Worked example: new_file_name "report.pdf", id 12, createtime 1600000000, and
        // getFileType returning "pdf" give "report_12_1600000000.pdf". Only the last dot is cut,
        // so "a.b.pdf" keeps "a.b" as its base.
        textStr = "${name}_${item.id}_${item.createtime}.$type"
        // The suffixed name is kept only when that exact file exists under App.APP_DOWN_PATH.
        // Otherwise the plain server name is used both for display and for every later existence
        // check in this row.
        if (!File(App.APP_DOWN_PATH + textStr).exists()) {
            textStr = item.new_file_name
        }
        textView?.text = textStr
        // createtime is treated as seconds, and multiplying by 1000 gives the milliseconds that
        // TimeUtils.millis2String expects. For example, 1600000000 becomes 1600000000000 before
        // formatting with the "yyyy-MM-dd HH:mm" pattern.
        helper?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item.createtime * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm")))

        // Image detection is a case-insensitive substring test. The file type is uppercased and
        // searched for inside the uppercased FilesImageManager.image string, so any type appearing
        // anywhere in that string counts as an image.
        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
            // For images that FilesImageManager reports through isImageDefault, only the size is
            // filled. The thumbnail always gets an empty path with R.drawable.jpg as the fallback
            // drawable.
            if (FilesImageManager.getInstance().isImageDefault(item.new_file_name)) {
                // When the fragment accepts the name, the size is the length of the copy under
                // App.APP_DOWN_PATH. If that copy is absent, the length is taken from the same
                // name under MyUtils.getSaveImagePath(), which the code treats as the second place
                // an image copy can live.
                if (fragment.checkFileExists(textStr)) {
                    if (File(App.APP_DOWN_PATH + textStr).exists()) {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + textStr)))
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(MyUtils.getSaveImagePath() + textStr)))
                    }
                } else {
                    // With no local copy, rows whose server AdUtils.isLocal accepts show an empty
                    // size. Others show the server-reported new_file_size formatted by
                    // MyUtils.FormetFileSize.
                    if (AdUtils.isLocal(item.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
                    }
                }
                ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
            } else {
                // Non-default images with a local copy use that copy both for the size and as the
                // thumbnail source. APP_DOWN_PATH is tried first and getSaveImagePath() second,
                // matching the order used for the size above.
                if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                    if (File(App.APP_DOWN_PATH + textStr).exists()) {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + textStr)))
                        ImageLoadUtils.loadImage(App.APP_DOWN_PATH + textStr, helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    } else {
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(MyUtils.getSaveImagePath() + textStr)))
                        ImageLoadUtils.loadImage(MyUtils.getSaveImagePath() + textStr, helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    }
                } else {
                    // No local copy and a local server: the size is blank and the thumbnail falls
                    // back to R.drawable.jpg.
                    if (AdUtils.isLocal(item.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                        ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                    } else {
                        if (item.status != "5") {
                            ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                        } else {
                            ImageLoadUtils.loadImage("", helper?.getView(R.id.item_files_list1_image), R.drawable.jpg)
                        }
                        // For remote rows without a local copy, the size always comes from the
                        // server's new_file_size, whatever the status.
                        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
                    }
                }
            }
        } else {
            // Non-image rows get a type icon from FilesImageManager.getFileImage, chosen from the
            // file type and the fragment's moshi value, rather than a loaded thumbnail.
            helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item.new_file_name), fragment.moshi))
            // For non-images, a local server means the size is the local file length when
            // checkFileExists accepts the name, and blank otherwise. Here only APP_DOWN_PATH is
            // read, never getSaveImagePath().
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
        // The unread marker is shown only when isread is exactly 0. Any other value, including
        // unknown ones, hides it.
        if (item.isread == 0) {//小红点
            readView?.visibility = View.VISIBLE
        } else {//小红点
            readView?.visibility = View.GONE
        }
        // The swipe menu is closed before the dialog opens, so the row does not stay swiped open
        // behind or after the dialog.
        deleteButton?.setOnClickListener({
            cehuaView?.quickClose()
            // helper!!.layoutPosition is read at click time, so the fragment gets the row's
            // current position even if items were inserted or removed after this bind. textStr is
            // passed so the fragment receives the resolved local name.
            fragment.showDelDialog(item.id, helper!!.layoutPosition, textStr, item.file_key, item.handle_type)
        })
        renameButton?.setOnClickListener({
            cehuaView?.quickClose()
            // Rename identifies the row by file_key and by its position at click time.
            fragment.showReNameDialog(item.file_key, helper!!.layoutPosition)
        })
        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon is hidden in two cases, both requiring that no local copy exists. The
        // first is when status is "5" or the server is local. The second is when handle_type is
        // pdf2zip, videocompress or imagesign. A row with a local copy always shows the icon.
        if (!fragment.checkFileExists(textStr) && (item.status == "5" || AdUtils.isLocal(item.server))) {
            fenxiang?.visibility = View.GONE
        } else if (!fragment.checkFileExists(textStr) && (item.handle_type == "pdf2zip" || item.handle_type == "videocompress" || item.handle_type == "imagesign")) {
            fenxiang?.visibility = View.GONE
        } else {
            fenxiang?.visibility = View.VISIBLE
        }
        // Sharing has two paths. With a local copy it sends the file as an EXTRA_STREAM; without
        // one it sends the download URL as plain text.
        fenxiang?.setOnClickListener({
            if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                // Non-images are always shared from App.APP_DOWN_PATH. Images fall back to
                // getSaveImagePath() when the APP_DOWN_PATH copy is missing, using the same lookup
                // order as the size display.
                var filepath = App.APP_DOWN_PATH + textStr
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
                    if (!File(App.APP_DOWN_PATH + textStr).exists()) {
                        filepath = MyUtils.getSaveImagePath() + textStr
                    }
                }
                val shareIntent = Intent(Intent.ACTION_SEND)

                val packageManager = fragment.activity!!.packageManager
                // Looking up the package info of the app's own package name just yields that
                // package name again. It is used to form the FileProvider authority.
                val packageName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName

                if (Build.VERSION.SDK_INT >= 24) {
                    // The authority "<package>.fileprovider" has to match a provider declared in
                    // the app manifest whose paths cover filepath, or getUriForFile throws
                    // IllegalArgumentException.
                    val uriForFile = FileProvider.getUriForFile(fragment.activity!!, "$packageName.fileprovider", File(filepath))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
                } else {
                    val uriFromFile = Uri.fromFile(File(filepath))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriFromFile)
                }
                // The MIME type comes from the original new_file_name, not from the resolved
                // textStr, so it follows the server name's extension.
                shareIntent.type = FilesImageManager.getInstance().getType(item.new_file_name)
                fragment.startActivity(Intent.createChooser(shareIntent, "分享" + textStr + "到"))
                // upTackPart is called right after the chooser is started, whether or not the user
                // actually completes a share.
                fragment.upTackPart(item.new_file_name)
            } else {
                // This textStr shadows the outer resolved name and holds item.downloadurl, which
                // is sent as EXTRA_TEXT with type text/plain.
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
            // readFile is requested only for unread rows, and the position is read at click time.
            // The row still goes on to open in the same click.
            if (item.isread == 0) {
                fragment.readFile(item.file_key, helper?.layoutPosition)
            }
            // Archive handling runs only when the type is in FilesImageManager.yasuo and
            // isNoYulan2 accepts the handle_type. An archive failing either test falls through to
            // the general open logic below.
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                if (FilesImageManager.getInstance().isNoYulan2(item.handle_type)) {//压缩文件
                    // The extraction directory is the resolved name with its last extension cut
                    // off. For example, "report_12_1600000000.zip" unpacks into App.APP_DOWN_PATH
                    // + "report_12_1600000000".
                    val zhuanhuanPath = App.APP_DOWN_PATH + textStr.substring(0, textStr.lastIndexOf("."))
                    val mFile = File(zhuanhuanPath)
                    val zhuanhuanfile = File(App.APP_DOWN_PATH + textStr)
                    if (fragment.checkFileExists(textStr)) {
                        // A previous extraction is reused only if it is a directory, so repeated
                        // clicks open the unpacked content without unzipping again.
                        if (mFile.exists() && mFile.isDirectory) {
                            fragment.gotoCad(zhuanhuanPath)
                        } else {
                            // A plain file occupying the target name is deleted first, so the
                            // extraction can create a directory at that path.
                            if (mFile.exists()) {
                                mFile.delete()
                            }
                            // Below API 24 MyUtils.upZipFile is used and the success toast follows
                            // unconditionally. From API 24, MyUtils.unZipFiles runs inside try,
                            // and any exception shows the failure toast and skips gotoCad.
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
                        // Without the archive, an extraction left from an earlier click can still
                        // be opened; only when neither exists is the missing-file toast shown.
                        if (mFile.exists()) {
                            fragment.gotoCad(zhuanhuanPath)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }
                    // Returns from the lambda only, so the preview chain below never runs for
                    // archives handled here.
                    return@setOnClickListener
                }
            }
            if (fragment.checkFileExists(textStr)) {//是否已经存在于保存图片
                // Types accepted by isYulanType open in TbsWebviewActivity with the local
                // APP_DOWN_PATH path, an empty password and a fixed title. This check comes before
                // every other type test.
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + textStr)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else {//直接打开jpg文件
                    // A zip whose handle_type is one of the listed image-producing conversions
                    // opens in ImageYuLanActivity with the zip's local path. Other zips continue
                    // to the checks below.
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
                    // Everything except the CAD types stops in this block. Non-images and
                    // isImageDefault images get the unsupported toast; other images open in
                    // showImageDialog, from APP_DOWN_PATH first and getSaveImagePath() second.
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
                    // The package name is fetched only to build the FileProvider authority used
                    // below.
                    val packageManager = fragment.activity!!.packageManager
                    val packageName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                    val uriForFile: Uri
                    if (Build.VERSION.SDK_INT >= 24) {
                        uriForFile = FileProvider.getUriForFile(fragment.activity!!, "$packageName.fileprovider", File(App.APP_DOWN_PATH + textStr))
                    } else {
                        uriForFile = Uri.fromFile(File(App.APP_DOWN_PATH + textStr))
                    }
                    // FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK starts the viewer in a fresh task.
                    // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI
                    // created on API 24 and later.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(uriForFile, "image/*")
                    fragment.startActivity(shareIntent)
                }
            } else {
                // With no local copy, only images can be previewed, and only from the remote
                // fileurl, and only when status is not "5" and the server is not local. Every
                // other case ends in the missing-file toast.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//是图片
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

/**
 * Grid variant of the full list, reaching the fragment through outer.fragment. It wires no delete,
 * rename or share controls, so the only interaction is a click on the whole item view. Its open
 * logic is one flat else-if chain.
 */
internal class FilesFullGridAdapter(
    private val outer: FilesFragmentGetListConsumer,
    layoutResId: Int,
    data: MutableList<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * Resolves new_file_name to the local suffixed name when that file exists, fills name, time,
     * size, image and unread marker, and then sets the item click. The listener captures the
     * resolved new_file_name.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val mTextView = helper?.getView<TextView?>(R.id.item_files_list2_name)
        // Note: item?.new_file_name!! still throws when item is null, so the ?. chains that follow
        // never meet a null item.
        mTextView?.isSelected = true //获得焦点实现滚动

        var new_file_name = item?.new_file_name!!
        val idx = new_file_name.lastIndexOf(".")
        val baseName = new_file_name.substring(0, idx)
        val fileType = MyUtils.getFileType(new_file_name)
        // Uses the same "<base>_<id>_<createtime>.<type>" scheme as the list adapters, so a file
        // saved by one adapter's naming is found by the others.
        new_file_name = (baseName + "_" + item?.id + "_" + item?.createtime + "." + fileType)
        if (!File(App.APP_DOWN_PATH + new_file_name).exists()) {
            new_file_name = item?.new_file_name!!
        }
        mTextView?.text = new_file_name

        // createtime is multiplied by 1000, which means it is treated as seconds, as in the full
        // list adapter.
        helper?.setText(
            R.id.item_files_list2_time,
            TimeUtils.millis2String(
                item?.createtime!! * 1000,
                SimpleDateFormat("yyyy-MM-dd HH:mm")
            )
        )

        // Uses the same case-insensitive substring test against FilesImageManager.image to decide
        // whether the row is an image.
        if (FilesImageManager.image
                .toUpperCase()
                .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
        ) {

            // Default images get only a size and the R.drawable.jpg fallback thumbnail. The size
            // comes from the local copy when one is accepted, and is otherwise blank or the server
            // size.
            if (FilesImageManager.getInstance().isImageDefault(item?.new_file_name)) {

                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    // The test is inverted relative to the list adapter but keeps the same order.
                    // The getSaveImagePath() copy is read only when the APP_DOWN_PATH copy is
                    // missing.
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
                // Non-default images with a local copy use it for both size and thumbnail,
                // preferring App.APP_DOWN_PATH.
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
                        // Unlike the list layouts, a remote image whose status is not "5" loads
                        // its thumbnail from item.fileurl. Status "5" gets the fallback drawable.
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
            // Non-images show the type icon from getFileImage, keyed by file type and the
            // fragment's moshi value.
            helper?.getView<ImageView>(R.id.item_files_list2_image)?.let {
                it.setImageDrawable(
                    FilesImageManager.getInstance().getFileImage(
                        outer.fragment.activity,
                        MyUtils.getFileType(item?.new_file_name),
                        outer.fragment.moshi
                    )
                )
            }

            // For a local server, the size is the APP_DOWN_PATH file length when the name is
            // accepted and blank otherwise. Remote rows always show the server size.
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
        // The unread marker is visible only for isread == 0.
        if (item?.isread == 0) {
            viewUnRead?.visibility = View.VISIBLE
        } else {
            viewUnRead?.visibility = View.GONE
        }

        // The listener is set on the whole itemView. Every bind replaces the previous listener, so
        // a recycled view always acts on its current item.
        helper?.itemView?.setOnClickListener {
            if (item?.isread == 0) {
                // Marks the file read through the fragment, passing the position at click time,
                // before deciding how to open it.
                outer.fragment.readFile(item?.file_key, helper?.layoutPosition)
            }
            // Archive handling needs both tests at once. An archive type that fails isNoYulan2
            // goes to the preview chain instead of being unzipped.
            if (FilesImageManager.yasuo
                    .toUpperCase()
                    .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)
            ) {
                // The extraction path is the resolved name without its last extension. For
                // example, "a_3_1600000000.zip" extracts to APP_DOWN_PATH + "a_3_1600000000".
                val unzipFile = App.APP_DOWN_PATH + new_file_name.substring(
                    0,
                    new_file_name.lastIndexOf(".")
                )
                val unzipSoftPath = File(unzipFile)
                val zipFile = App.APP_DOWN_PATH + new_file_name
                val zipFileSoftPath = File(zipFile)
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    // Any existing entry at the extraction path counts as already unpacked,
                    // whether it is a directory or a plain file.
                    if (unzipSoftPath.exists()) {
                        outer.fragment.gotoCad(unzipFile)
                    } else {
                        // From API 24, unZipFiles runs inside try and shows the failure toast on
                        // any exception. Below 24, upZipFile is called without a guard and success
                        // is always reported.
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
                    // With no local archive, an earlier extraction is still opened if present;
                    // otherwise the missing-file toast is shown.
                    if (unzipSoftPath.exists()) {
                        outer.fragment.gotoCad(unzipFile)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            } else {
                // The chain is tried in a fixed order: web preview types, zips from image
                // conversions, CAD types, images, and then the unsupported toast. The first match
                // wins.
                if (outer.fragment.checkFileExists(new_file_name)) { //强制判断文件是否存在
                    if (FilesImageManager.getInstance().isYulanType(
                            MyUtils.getFileType(
                                item?.new_file_name
                            )
                        )
                    ) {
                        val intent =
                            Intent(outer.fragment.activity, TbsWebviewActivity::class.java)
                        // The viewer receives the APP_DOWN_PATH path of the resolved name, an
                        // empty password and a fixed title as extras.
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
                        // Zips produced by the listed conversions open in ImageYuLanActivity with
                        // the local zip path.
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
                        // CAD types are sent to an external ACTION_VIEW handler using the same URI
                        // logic as the share paths.
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageName = outer.fragment.activity!!.packageManager.getPackageInfo(
                            outer.fragment.activity!!.packageName,
                            0
                        ).packageName
                        //加这个判断fileprovider条件是7.0以上
                        val contentUri = if (Build.VERSION.SDK_INT >= 24) {
                            FileProvider.getUriForFile(
                                outer.fragment.activity!!,
                                packageName + ".fileprovider",
                                File(App.APP_DOWN_PATH + new_file_name)
                            )
                        } else {
                            Uri.fromFile(File(App.APP_DOWN_PATH + new_file_name))
                        }
                        // NEW_TASK with CLEAR_TASK starts the viewer as a fresh task, and the read
                        // grant lets it open the FileProvider content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(contentUri, "image/*")
                        outer.fragment.startActivity(intent)
                    } else if (FilesImageManager.image
                            .toUpperCase()
                            .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                    ) {
                        // Local images that isImageDefault rejects get the unsupported toast.
                        // Others open in showImageDialog from APP_DOWN_PATH, or from
                        // getSaveImagePath() when that copy is absent.
                        if (FilesImageManager.getInstance()
                                .isImageDefault(item?.new_file_name)
                        ) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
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
                    // With no local copy, an image is shown from its remote fileurl only when
                    // status is not "5" and the server is not local. All other rows get the
                    // missing-file toast.
                    if (FilesImageManager.image
                            .toUpperCase()
                            .contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                    ) {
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

/**
 * List adapter for rows that have a local path, reaching the fragment through handler.fragment. It
 * hides the rename button and the unread marker, deletes through showDelLocalFileDialog, and
 * shares or previews only images, using item.getLocalPath().
 */
class FilesListAdapter(private val handler: FilesHandler , layoutResId: Int, data: List<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data){

    /**
     * Unlike the other adapters, size and time come straight from the item, and the thumbnail is
     * set last, after all listeners are attached.
     */
    override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val filesItem1SwipeLayout = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val filesItem1DeleteTv = holder?.getView<Button>(R.id.item_files_list1_delete)
        val filesItem1RenameTv = holder?.getView<Button>(R.id.item_files_list1_gaiming)
        val filesItem1NameTv = holder?.getView<TextView>(R.id.item_files_list1_name)
        // The rename button is hidden on every bind, although its listener is still attached
        // below.
        filesItem1RenameTv?.visibility = View.GONE
        filesItem1NameTv?.setSelected(true)
        // item!! and name!! throw on a null item or a null new_file_name. The name must also
        // contain a dot, or substring(0, -1) throws.
        var name = item!!.new_file_name
        val s=name!!.lastIndexOf(".")
        // Local copies are saved as "<base>_<id>_<createtime>.<ext>"; fall back to the plain name if none exists
        name=name.substring(0,s).toString()+"_"+item!!.id+"_"+item!!.createtime+"."+MyUtils.getFileType(item.new_file_name)
        if(!File(App.APP_DOWN_PATH+name).exists()){
            name=item!!.new_file_name!!
        }
        filesItem1NameTv?.text =name
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        holder?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item.createtime, simpleDateFormat))
        // The size always shows the server-reported new_file_size, never the local file length;
        // new_file_size!! throws if it is null.
        holder?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize( item.new_file_size!!))
        val filesItem1ReadView = holder?.getView<View>(R.id.item_files_list1_read_view)
        // The unread marker is hidden for every row, whatever isread holds.
        filesItem1ReadView?.visibility = View.GONE

        filesItem1DeleteTv?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                filesItem1SwipeLayout?.quickClose()
                // Deletion passes the item's local path, the position at click time and file_key.
                // Both layoutPosition!! and file_key!! throw if they are null.
                handler.fragment.showDelLocalFileDialog(item.getLocalPath() , holder?.layoutPosition!!, item.file_key!!)
            }
        })

        filesItem1RenameTv?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                filesItem1SwipeLayout?.quickClose()
                // Rename passes getFile_key() and the position at click time, but the button is
                // hidden, so this runs only if something else makes it visible.
                handler.fragment.showReNameDialog(item.getFile_key()!!,holder?.layoutPosition!!)
            }
        })

        val filesItem1Fenxiang = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon's visibility depends only on whether the fragment accepts the resolved
        // name.
        if(!handler.fragment!!.checkFileExists(name)){
            filesItem1Fenxiang?.visibility = View.GONE
        }else{
            filesItem1Fenxiang?.visibility = View.VISIBLE
        }
        filesItem1Fenxiang?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Existence is checked again at click time, since the file can disappear between
                // binding and the click.
                if(!handler.fragment.checkFileExists(name)){
                    MyToastUtils.showToast("本地文件不存在!")
                    return
                }
                // Only images are shared here; for a non-image the click does nothing after the
                // existence check passes.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getNew_file_name())!!.toUpperCase())) {

                    // The share source is item.getLocalPath(), not the resolved APP_DOWN_PATH
                    // name, so this second check applies to that path.
                    if(File(item.getLocalPath()!!).exists()){


                        //分享图片
                        val share_intent = Intent()
                        share_intent.action = Intent.ACTION_SEND //设置分享行为
                        val packageName = handler.fragment.activity!!.packageManager.getPackageInfo(handler.fragment.activity!!.getPackageName(), 0).packageName
                        var contentUri: Uri? = null
                        if (Build.VERSION.SDK_INT >= 24) {
                            contentUri = FileProvider.getUriForFile(handler.fragment.activity!!, "${packageName}.fileprovider", File(item.getLocalPath()!!))
                            //拿到文件对应的uri
                        } else {
                            contentUri = Uri.fromFile(File(item.getLocalPath()!!))
                        }
                        share_intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        share_intent.type = FilesImageManager.getInstance().getType(item?.new_file_name)//此处可发送多种文件

                        // The chooser title is built from the resolved display name, while the
                        // stream and MIME type come from the local path and new_file_name.
                        handler.fragment.startActivity(Intent.createChooser(share_intent, "分享" + name + "到"))

                        //标记上传
                        handler.fragment.upTackPart(item.new_file_name!!)
                    }else{
                        MyToastUtils.showToast("本地文件不存在!")
                    }


                }

            }
        })

        val convertItem = holder?.getView<LinearLayout>(R.id.item_files_list1_layout)
        convertItem?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {

                // A row click previews images only. An image that isImageDefault rejects, or a
                // non-image, gets the unsupported toast; a missing local file gets the
                // missing-file toast.
                if(handler.fragment.checkFileExists(name)){
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getNew_file_name())!!.toUpperCase())) {
                        if(FilesImageManager.getInstance().isImageDefault(item.new_file_name)){
                            MyToastUtils.showToast("该文件不支持预览!")
                            return
                        }
                        // An empty local path is treated as missing, and only a non-empty path
                        // reaches showImageDialog. getLocalPath()!! throws if it returns null.
                        if (item.getLocalPath()!!.length > 0) {
                        handler.fragment.showImageDialog(item.getLocalPath())

                    }else{
                        MyToastUtils.showToast("本地文件不存在!")
                    }

                    }else{
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }else{
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getNew_file_name())!!.toUpperCase())) {
                        MyToastUtils.showToast("本地文件不存在!")
                    }else{
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }

            }
        })

        // The thumbnail is read from APP_DOWN_PATH + name only when that file exists and
        // isImageDefault rejects the name. In every other case the R.drawable.jpg fallback is
        // used.
        if(File(App.APP_DOWN_PATH+name).exists()){
            if(FilesImageManager.getInstance().isImageDefault(name)){
                ImageLoadUtils.loadImage("",holder?.getView<ImageView>(R.id.item_files_list1_image),R.drawable.jpg)
            }else{
                ImageLoadUtils.loadImage(App.APP_DOWN_PATH+name,holder?.getView<ImageView>(R.id.item_files_list1_image),R.drawable.jpg)
            }
        }else{
            ImageLoadUtils.loadImage("",holder?.getView<ImageView>(R.id.item_files_list1_image),R.drawable.jpg)
        }

    }


}

/**
 * List adapter that shows a generic type icon for every row, including images, together with a
 * swipe menu, share icon and clickable body, all delegated to the FilesFragment passed in.
 */
class FilesIconListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * Resolves file_name with the same suffix scheme, fills time, size and unread marker, attaches
     * listeners that capture file_name, and sets the type icon last.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {

        val cehuaView = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delView = helper?.getView<Button>(R.id.item_files_list1_delete)
        val gaimingView = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        var nametext = helper?.getView<TextView>(R.id.item_files_list1_name)
        nametext?.isSelected = true
        // The !! throws when item or new_file_name is null. A name without a dot makes
        // substring(0, -1) throw.
        var file_name = item?.new_file_name!!
        val index = file_name.lastIndexOf(".")
        var baseName = file_name.substring(0, index) //前段
        val fileType = MyUtils.getFileType(file_name)
        // Example: new_file_name "scan.png", id 7 and createtime 1600000000 give
        // "scan_7_1600000000.<type>". That name is kept only if it exists under App.APP_DOWN_PATH.
        file_name = baseName + "_" + item?.id + "_" + item?.createtime + "." + fileType
        if (!File(App.APP_DOWN_PATH + file_name).exists()) {
            file_name = item.new_file_name!!
        }
        nametext?.text = file_name

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        helper?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item?.createtime!!, sdf))
        // The size is always the server's new_file_size; the local file length is never read in
        // this adapter.
        val size = MyUtils.FormetFileSize(item?.new_file_size!!)
        helper?.setText(R.id.item_files_list1_size, size)

        val read_view = helper?.getView<View>(R.id.item_files_list1_read_view)
        // The unread marker is visible only when isread is 0.
        if (item.isread === 0) {
            read_view?.visibility = View.VISIBLE
        } else {
            read_view?.visibility = View.GONE
        }

        delView?.setOnClickListener {
            cehuaView?.quickClose()
            // Delete passes the resolved file_name, so the fragment receives the local suffixed
            // name whenever that copy exists.
            fragment.showDelDialog(item.id,  helper?.layoutPosition!!,file_name,  item.file_key,  item.handle_type)
        }
        gaimingView?.setOnClickListener {
            cehuaView?.quickClose()
            //修改名称
            fragment.showReNameDialog(item.file_key, helper?.layoutPosition!!)

        }

        val fenxiangView = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon is hidden only when there is no local copy and status is "5". Every other
        // row shows it.
        if (!fragment.checkFileExists(file_name) && item?.status == "5") {
            fenxiangView?.visibility = View.GONE
        } else {
            fenxiangView?.visibility = View.VISIBLE
        }
        fenxiangView?.setOnClickListener {
            // Only images with a local copy are shared. A non-image with a local copy does
            // nothing, and a row without a copy gets the missing-file toast.
            if (fragment.checkFileExists(file_name)) {

                val v = FilesImageManager.image
                if (v.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {

                    // Here item.fileurl is used as a filesystem path, both for the existence check
                    // and for building the shared URI.
                    if (File(item?.fileurl).exists()) {
                        val intent = Intent(Intent.ACTION_SEND)
                        val packName = fragment.activity!!.packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                        var imageUri: Uri? = null
                        // On API 24 and later, the FileProvider authority "<package>.fileprovider"
                        // must cover the fileurl path, or getUriForFile throws
                        // IllegalArgumentException.
                        if (Build.VERSION.SDK_INT >= 24) {
                            imageUri = FileProvider.getUriForFile(fragment.activity!!, "$packName.fileprovider", File(item?.fileurl))  //通过FileProvider创建一个content类型的Uri
                        } else {
                            imageUri = Uri.fromFile(File(item?.fileurl))
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                        intent.type = FilesImageManager.getInstance().getType(item?.new_file_name)
                        val chooser = Intent.createChooser(intent, "分享$file_name" + "到")
                        fragment.startActivity(chooser)
                        // upTackPart runs right after the chooser is launched, whether or not a
                        // target app is picked.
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

            if (item?.isread === 0) {
                // Marks the row read through the fragment before checking whether it can be
                // previewed.
                fragment.readFile(item.file_key, helper?.layoutPosition)
            }

            // A local image is previewed unless its uppercased type contains TIF, EMF or WMF. For
            // example, "tiff" becomes "TIFF", which contains "TIF", so it gets the unsupported
            // toast.
            if (fragment.checkFileExists(file_name)) {
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase()) &&
                        !(MyUtils.getFileType(item.new_file_name).toUpperCase().contains("tif".toUpperCase()) ||
                                MyUtils.getFileType(item.new_file_name).toUpperCase().contains("emf".toUpperCase()) ||
                                MyUtils.getFileType(item.new_file_name).toUpperCase().contains("wmf".toUpperCase()))) {

                    // The dialog is given item.fileurl, not the local path; an empty fileurl gets
                    // the missing-file toast.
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

        // The icon is always taken from getFileImage by type and fragment.moshi, so image rows
        // show a type icon here rather than a thumbnail.
        val imageView = helper?.getView<ImageView>(R.id.item_files_list1_image)
        //更换图标
        val image = FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item?.new_file_name), fragment.moshi)
        imageView?.setImageDrawable(image)

    }






}

/**
 * List adapter with swipe delete and rename, a share icon and a clickable body, delegating to
 * owner. Its display and open rules match the full list adapter, including the archive extraction
 * and the CAD viewer path.
 */
class FilesThumbnailListAdapter(
    private val owner: FilesFragment, layoutId: Int, datas: List<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutId, datas) {

    /**
     * Resolves fileName, fills time, size, image and unread marker, then attaches four listeners
     * that all capture fileName and item.
     */
    override fun convert(
        helper: BaseViewHolder?,
        item: FilesListBean.Data.mData?
    ) {
        val swipeMenu: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
        val delBtn: Button? = helper?.getView(R.id.item_files_list1_delete)
        val gaimingBtn: Button? = helper?.getView(R.id.item_files_list1_gaiming)

        val nameTv: TextView? = helper?.getView(R.id.item_files_list1_name)
        nameTv?.isSelected = true
        var fileName = item?.new_file_name!!
        // fileName briefly holds only the base name. It is replaced below by either the suffixed
        // name or new_file_name, so no path uses the bare base.
        fileName = fileName.substring(0, fileName.lastIndexOf("."))
        val fileType = MyUtils.getFileType(item?.new_file_name)
        val fileName2 = fileName + "_" + item?.id + "_" + item?.createtime + "." + fileType
        // The suffixed candidate wins only when that file exists under App.APP_DOWN_PATH. Example:
        // base "doc", id 5 and createtime 1600000000 give "doc_5_1600000000.<type>".
        if (File(App.APP_DOWN_PATH + fileName2).exists()) {
            fileName = fileName2
        } else {
            fileName = item?.new_file_name!!
        }
        nameTv?.text = fileName
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val millis = item?.createtime!!
        // createtime is read as seconds and multiplied by 1000 into the milliseconds that
        // millis2String expects.
        val createTime = TimeUtils.millis2String(millis * 1000, sdf)
        helper?.setText(R.id.item_files_list1_time, createTime)
        if (FilesImageManager.image.toUpperCase().contains(
                MyUtils.getFileType(item?.new_file_name).toUpperCase()
            )
        ) {
            // Default images get the R.drawable.jpg fallback thumbnail. The size comes from the
            // local copy when the owner accepts the name, and is otherwise blank for local servers
            // or the server size.
            if (FilesImageManager.getInstance().isImageDefault(item?.new_file_name)) {
                if (owner.checkFileExists(fileName)) {
                    // The getSaveImagePath() copy is read only when the APP_DOWN_PATH copy is
                    // absent, so APP_DOWN_PATH wins when both exist.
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
                    if (AdUtils.isLocal(item?.server)) {
                        helper?.setText(R.id.item_files_list1_size, "")
                    } else {
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }

                ImageLoadUtils.loadImage(
                    "",
                    helper?.getView(R.id.item_files_list1_image),
                    R.drawable.jpg
                )
            } else {
                // Non-default images with a local copy use it for both the size and the thumbnail,
                // checking APP_DOWN_PATH first.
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
                    // With no local copy and a local server, the size is left blank and the
                    // thumbnail uses the fallback drawable.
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
                        // Remote image rows without a local copy show the server size, whatever
                        // their status.
                        helper?.setText(
                            R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!)
                        )
                    }
                }
            }
        } else {
            // Non-images show the type icon picked from the file type and owner.moshi.
            helper?.getView<ImageView>(R.id.item_files_list1_image)
                ?.setImageDrawable(
                    FilesImageManager.getInstance().getFileImage(
                        owner.getActivity(),
                        MyUtils.getFileType(item?.new_file_name),
                        owner.moshi
                    )
                )
            // For local servers the size is the APP_DOWN_PATH file length when the owner accepts
            // the name, and blank otherwise. Remote rows show the server size.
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
        // The marker is visible only for isread == 0.
        if (item?.isread == 0) {
            redTip?.setVisibility(View.VISIBLE)
        } else {
            redTip?.setVisibility(View.GONE)
        }

        delBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                swipeMenu?.quickClose()
                // The delete dialog gets the id, the position at click time, the resolved
                // fileName, file_key and handle_type. file_key!! and handle_type!! throw if either
                // is null.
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
                // file_key!! throws before the dialog opens if the key is null. The position is
                // read at click time.
                owner.showReNameDialog(
                    fileKey,
                    helper!!.layoutPosition
                )
            }
        })

        //分享（检测未下载，不显示图标）
        val shareImg = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // Without a local copy, the share icon is hidden when status is "5", when the server is
        // local, or when handle_type is pdf2zip, videocompress or imagesign. A local copy always
        // makes it visible.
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
                // With a local copy the file is sent as a stream; without one, downloadurl is sent
                // as plain text.
                if (owner.checkFileExists(fileName)) {
                    var path: String
                    // Images fall back to getSaveImagePath() when the APP_DOWN_PATH copy is
                    // missing. Non-images are always read from APP_DOWN_PATH.
                    if (FilesImageManager.image
                            .toUpperCase()
                            .contains(
                                MyUtils.getFileType(item?.new_file_name)
                                    .toUpperCase()
                            )
                    ) {
                        path = App.APP_DOWN_PATH + fileName
                        if (!File(path).exists()) {
                            path = MyUtils.getSaveImagePath() + fileName
                        }
                    } else {
                        path = App.APP_DOWN_PATH + fileName
                    }

                    val share_intent = Intent()
                    share_intent.action = Intent.ACTION_SEND //设置分享行为
                    // The package name is fetched only to form the FileProvider authority.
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
                    // The MIME type is derived from new_file_name through
                    // FilesImageManager.getType.
                    share_intent.setType(FilesImageManager.getInstance().getType(item?.new_file_name))
                    owner.startActivity(Intent.createChooser(share_intent, "分享" + fileName + "到"))
                    // new_file_name!! throws if it is null, after the chooser has already been
                    // started.
                    owner.upTackPart(item?.new_file_name!!)//打点
                } else {
                    // Without a local copy, the download URL is shared as plain text, and
                    // upTackPart is still called.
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
                // item!! throws for a null item. Unread rows are marked through owner.readFile
                // with the position at click time before they are opened.
                if (item!!.isread == 0) {
                    owner.readFile(item?.file_key, helper?.layoutPosition)
                }
                // Archive handling applies only when the type is in FilesImageManager.yasuo and
                // isNoYulan2 accepts handle_type. It ends in a return, so the preview chain below
                // never runs for these rows.
                if (FilesImageManager.yasuo.toUpperCase().contains(
                        MyUtils.getFileType(item?.new_file_name).toUpperCase()
                    ) && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)
                ) {
                    // The extraction directory is the resolved name minus its last extension. For
                    // example, "doc_5_1600000000.zip" unpacks into App.APP_DOWN_PATH +
                    // "doc_5_1600000000".
                    var unzipFileDir =
                        App.APP_DOWN_PATH + fileName.substring(0, fileName.lastIndexOf("."))
                    val unzipFileFile = File(unzipFileDir)
                    val downloadZipFile = File(App.APP_DOWN_PATH + fileName)
                    //判断本地是否有原文件，没有则无法预览（且无法解压）
                    if (owner.checkFileExists(fileName)) {
                        // Any existing entry at the extraction path is opened directly with
                        // gotoCad, without unzipping again.
                        if (unzipFileFile.exists()) {

                            owner.gotoCad(unzipFileDir)
                        } else {
                            //解压
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0 使用新方法,ZipFile(file)
                                try {
                                    // unZipFiles is wrapped in try; any exception shows the
                                    // failure toast and skips gotoCad.
                                    MyUtils.unZipFiles(downloadZipFile, unzipFileDir)

                                    MyToastUtils.showToast("解压成功!")
                                    //显示zip内容
                                    owner.gotoCad(unzipFileDir)
                                } catch (e: Exception) {
                                    MyToastUtils.showToast("解压失败!")

                                }

                            } else {
                                // Below API 24 upZipFile runs without a try, and success is
                                // reported unconditionally.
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
                        // Without the archive, a previous extraction can still be opened;
                        // otherwise the missing-file toast is shown.
                        if (unzipFileFile.exists()) {

                            owner.gotoCad(unzipFileDir)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")

                        }
                    }
                    return
                }
                // For local files, the checks run in order: web preview types, zips from the
                // listed image conversions, CAD types, images, and otherwise the unsupported
                // toast.
                if (owner.checkFileExists(fileName)) {
                    if (FilesImageManager.getInstance().isYulanType(
                            MyUtils.getFileType(
                                item?.new_file_name
                            )
                        )
                    ) {//有本地文件
                        // TbsWebviewActivity receives the local APP_DOWN_PATH path, an empty
                        // password and a fixed title.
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
                        // Zips produced by the listed image conversions open in ImageYuLanActivity
                        // with the local zip path and an empty password.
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
                        // The read grant lets the receiving app open the FileProvider content URI
                        // created on API 24 and later.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "image/*") //设置打开的文件的类型
                        owner.startActivity(intent)

                    } else if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(item?.new_file_name).toUpperCase()
                        )
                    ) {

                        // Local images that isImageDefault rejects get the unsupported toast and
                        // stop here. Others open in showImageDialog from APP_DOWN_PATH, or from
                        // getSaveImagePath() when that copy is missing.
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
                    // With no local copy, only images can be shown, and only from the remote
                    // fileurl.
                    if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(item?.new_file_name).toUpperCase()
                        )
                    ) {//图片
                        // A remote preview needs a status other than "5" and a server that
                        // AdUtils.isLocal rejects; otherwise the missing-file toast is shown.
                        if (item?.status == "5" || AdUtils.isLocal(item?.server)) {
                            MyToastUtils.showToast("本地文件不存在!")

                        } else {
                            if (FilesImageManager.getInstance()
                                    .isImageDefault(item?.new_file_name)
                            ) {
                                MyToastUtils.showToast("该文件不支持预览!")
                                return
                            }

                            // item?.fileurl is passed unchanged, so a null fileurl reaches
                            // showImageDialog as null.
                            owner.showImageDialog(item?.fileurl)
                        }
                    } else {

                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            }
        })
    }


}
