/*
 * Rebuilds the files screen of FilesFragment when a message with what 3 arrives. It switches
 * between the list layout and the empty layout by the size of fragment.fileList, then closes the
 * fragment's dialog. It then builds a new adapter over that list and attaches it to
 * fragment_files_rv1. When fragment.moshi is 1 the adapter is FilesListAdapter; otherwise an
 * inline BaseQuickAdapter binds each item's local file name, thumbnail, time and size, and sets a
 * click handler that previews local images. Every step reads fragment.view!!, so these messages
 * must only be handled while the fragment's view exists.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.io.File
import java.text.SimpleDateFormat

/**
 * Handler() with no Looper argument binds to the looper of the thread that constructs it, so it
 * must be built on the main thread for these view updates to run there.
 */
class FilesHandler internal constructor(val fragment: FilesFragment) : Handler() {

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)

        when{
            // Only what == 3 is handled; a null message gives a null what, and it does nothing,
            // like any other code.
            msg?.what == 3 ->{
                //刷新列表
                //根据数据个数切换布局
                if (fragment.fileList.size>0){
                    //显示列表布局
                    val listLayout=fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                    listLayout.visibility=View.VISIBLE
                    val noFileLayout=fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                    noFileLayout.visibility=View.GONE
                }else{
                    //显示空布局
                    val noFileLayout=fragment.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                    noFileLayout.visibility=View.VISIBLE
                    val loginText=fragment.view!!.findViewById<TextView>(R.id.fragment_files_login)
                    loginText.visibility=View.GONE
                    val hinText=fragment.view!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                    hinText.text="您还没有作品哦~"

                }
                fragment.dismissDialog()
                if (fragment.moshi == 1) {
                    // A fresh adapter is built on each refresh and stored in fragment.mAdapter;
                    // both branches attach to the same RecyclerView and differ only in item layout
                    // and binding.
                    fragment.mAdapter=FilesListAdapter(this,R.layout.item_files_list1,fragment.fileList)
                    val recyclerView = fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                    recyclerView.adapter =  fragment.mAdapter

                } else{
                    fragment.mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list2, fragment.fileList) {

                        override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                            val file_name = holder?.getView<TextView>(R.id.item_files_list2_name)
                            file_name?.setSelected(true)

                            // Rebuilds the name the downloaded copy is stored under: the part
                            // before the last '.', then '_', id, '_', createtime, '.' and
                            // MyUtils.getFileType's result. For example, new_file_name
                            // "report.pdf" with id 7 gives "report_7_<createtime>.<type>". A name
                            // without '.' makes lastIndexOf return -1 and substring(0, -1) throw,
                            // so new_file_name must be non-null and contain a dot.
                            var name = item?.new_file_name!!
                            val index = name.lastIndexOf(".")
                            name = name.substring(0, index)
                            val fileType = MyUtils.getFileType(item.new_file_name)
                            name = name + "_" + item?.id + "_" + item?.createtime!! +"."+fileType

                            val file = File(App.APP_DOWN_PATH + name)
                            // If nothing exists under the built name, plain new_file_name is shown
                            // and used from here on, including by the click handler.
                            if (!file.exists()) {
                                name = item?.new_file_name!!
                            }
                            file_name?.text = name
                            // createtime is passed to millis2String as milliseconds and shown to
                            // the minute.
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                            if (holder != null) {
                                holder.setText(R.id.item_files_list2_time, TimeUtils.millis2String(item?.createtime!!, format))
                            }
                            val size = item?.new_file_size  //获取文件大小
                            val fileSize = MyUtils.FormetFileSize(size!!)
                            if (holder != null) {
                                holder.setText(R.id.item_files_list2_size, fileSize)
                            }

                            // Existence is checked again with whichever name was chosen, so a copy
                            // saved under plain new_file_name also gets a thumbnail.
                            val filepath2 = App.APP_DOWN_PATH + name
                            if (File(filepath2).exists()) {
                                //如果文件已下载,则尝试加载图片做缩略图
                                val defaultImage = FilesImageManager.getInstance().isImageDefault(name)
                                // Files that isImageDefault reports as default, and files not on
                                // disk, get an empty path with R.drawable.jpg as the placeholder.
                                if (defaultImage!!) {
                                    ImageLoadUtils.loadImage("", holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
                                } else {
                                    ImageLoadUtils.loadImage(App.APP_DOWN_PATH + name, holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
                                }
                            } else {
                                ImageLoadUtils.loadImage( "", holder?.getView<ImageView>(R.id.item_files_list2_image), R.drawable.jpg)
                            }

                            //未读
                            val readImage = holder?.getView<View>(R.id.item_files_list2_read_view)
                            // The unread marker is hidden for every row in this layout.
                            readImage?.setVisibility(View.GONE)


                            // The listener captures the name chosen at bind time, so a click
                            // checks the copy that was found when the row was last bound.
                            holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    val checkFileExists = fragment.checkFileExists(name)
                                    if (checkFileExists) {
                                        // The image test is substring containment of the file type
                                        // in FilesImageManager.image, both upper-cased, so "jpg"
                                        // matches an entry "JPG".
                                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                                            //如果是图片类型，且可打开
                                            if (FilesImageManager.getInstance().isImageDefault(item?.new_file_name)!!) {
                                                MyToastUtils.showToast("该文件不支持预览!")
                                            } else {
                                                val localPath = item?.localPath
                                                if (!localPath.isNullOrEmpty()) {
                                                    fragment.showImageDialog(item?.localPath)
                                                } else {
                                                    MyToastUtils.showToast("本地文件不存在!")
                                                }
                                            }
                                        } else {

                                            MyToastUtils.showToast("该文件不支持预览!")
                                        }
                                    } else {
                                        //本地文件不存在
                                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                                            //如果是图片类型
                                            MyToastUtils.showToast("本地文件不存在!")
                                        } else {
                                            MyToastUtils.showToast("本地文件不存在!")
                                        }
                                    }
                                }
                            })
                        }
                    }
                    val recyclerView = fragment.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                    recyclerView.adapter = fragment.mAdapter
                }



            }
        }
    }

}
