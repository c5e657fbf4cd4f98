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
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

class FilesListAdapter(private val handler: FilesHandler , layoutResId: Int, data: List<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data){

    override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val filesItem1SwipeLayout = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val filesItem1DeleteTv = holder?.getView<Button>(R.id.item_files_list1_delete)
        val filesItem1RenameTv = holder?.getView<Button>(R.id.item_files_list1_gaiming)
        val filesItem1NameTv = holder?.getView<TextView>(R.id.item_files_list1_name)
        filesItem1RenameTv?.visibility = View.GONE
        filesItem1NameTv?.setSelected(true)
        var name = item!!.new_file_name
        // s is the last dot, so only the final extension is split off and inner dots stay in the
        // base. For example, "a.b.pdf" with id 7 and createtime 1000 gives "a.b_7_1000." plus the
        // type from MyUtils.getFileType.
        val s=name!!.lastIndexOf(".")
        // Local copies are saved as "<base>_<id>_<createtime>.<ext>"; fall back to the plain name if none exists
        name=name.substring(0,s).toString()+"_"+item!!.id+"_"+item!!.createtime+"."+MyUtils.getFileType(item.new_file_name)
        if(!File(App.APP_DOWN_PATH+name).exists()){
            name=item!!.new_file_name!!
        }
        filesItem1NameTv?.text =name
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        holder?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item.createtime, simpleDateFormat))
        holder?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize( item.new_file_size!!))
        val filesItem1ReadView = holder?.getView<View>(R.id.item_files_list1_read_view)
        filesItem1ReadView?.visibility = View.GONE

        filesItem1DeleteTv?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                filesItem1SwipeLayout?.quickClose()
                // layoutPosition is read at tap time, not bind time, so it stays correct after
                // rows above are inserted or removed.
                handler.fragment.showDelLocalFileDialog(item.getLocalPath() , holder?.layoutPosition!!, item.file_key!!)
            }
        })

        filesItem1RenameTv?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                filesItem1SwipeLayout?.quickClose()
                handler.fragment.showReNameDialog(item.getFile_key()!!,holder?.layoutPosition!!)
            }
        })

        val filesItem1Fenxiang = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon shows only when the resolved name, suffixed or plain, exists locally.
        if(!handler.fragment!!.checkFileExists(name)){
            filesItem1Fenxiang?.visibility = View.GONE
        }else{
            filesItem1Fenxiang?.visibility = View.VISIBLE
        }
        filesItem1Fenxiang?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Checked again on tap because the file can disappear after the row was bound.
                if(!handler.fragment.checkFileExists(name)){
                    MyToastUtils.showToast("本地文件不存在!")
                    return
                }
                // Only image types are shared; tapping the icon for any other type does nothing.
                // The match ignores case and is a substring test.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getNew_file_name())!!.toUpperCase())) {

                    if(File(item.getLocalPath()!!).exists()){


                        //分享图片
                        val share_intent = Intent()
                        share_intent.action = Intent.ACTION_SEND //设置分享行为
                        val packageName = handler.fragment.activity!!.packageManager.getPackageInfo(handler.fragment.activity!!.getPackageName(), 0).packageName
                        var contentUri: Uri? = null
                        if (Build.VERSION.SDK_INT >= 24) {
                            // The authority must equal the one the FileProvider is declared with,
                            // "<package>.fileprovider".
                            contentUri = FileProvider.getUriForFile(handler.fragment.activity!!, "${packageName}.fileprovider", File(item.getLocalPath()!!))
                            //拿到文件对应的uri
                        } else {
                            contentUri = Uri.fromFile(File(item.getLocalPath()!!))
                        }
                        share_intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        share_intent.type = FilesImageManager.getInstance().getType(item?.new_file_name)//此处可发送多种文件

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

                if(handler.fragment.checkFileExists(name)){
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getNew_file_name())!!.toUpperCase())) {
                        if(FilesImageManager.getInstance().isImageDefault(item.new_file_name)){
                            MyToastUtils.showToast("该文件不支持预览!")
                            return
                        }
                        // An empty local path counts as missing even when checkFileExists passed.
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

        // Falls back to the jpg placeholder when the file is missing or isImageDefault reports it.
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
