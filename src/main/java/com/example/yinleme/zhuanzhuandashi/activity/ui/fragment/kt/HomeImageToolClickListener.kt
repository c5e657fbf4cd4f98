/*
 * Routes a click on an image-tool tile to the album dialog, ImageToPdfActivity, a hint dialog or
 * FileListActivity, using the tile's name and App's VIP fields. Its branches run in the same order
 * as the document listener's, and the first match returns. It differs from the document listener
 * in two ways. "图片转PDF" always shows the album dialog here. The VIP test matches any vipName that
 * contains "月", which includes every name containing "月度".
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import kotlin.jvm.internal.Ref

/**
 * bean.element is read at click time, so the value last stored in the shared Ref is used; a null
 * element throws.
 */
class HomeImageToolClickListener (
    private val outer: HomeImageToolAdapter,
    private val bean: Ref.ObjectRef<MenuInforBean>) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (bean.element!!.name == "图片格式转换" || bean.element!!.name == "图片压缩") {
            // No token, a vipName containing "周" or "月", or isVip "0" shows the album dialog
            // instead of opening ImageToPdfActivity.
            if (outer.fragment.mApp.token.isEmpty() || App.vipName.contains("周") || App.isVip == "0" || App.vipName.contains("月")) {
                // mActivity is null when the host is not a MainActivity, and then the click does
                // nothing.
                outer.fragment.mActivity?.showSelectXiangCeDialog(bean.element!!.name)
            } else {
                val intent = Intent(outer.fragment.activity, ImageToPdfActivity::class.java)
                intent.putExtra("title", bean.element!!.name)
                outer.fragment.startActivity(intent)
            }
            return
        }
        // Always goes through the album dialog, whatever the VIP state.
        if (bean.element!!.name == "图片转PDF") {
            // mActivity is null when the host is not a MainActivity, and then nothing happens.
            outer.fragment.mActivity?.showSelectXiangCeDialog(bean.element!!.name)
            return
        }
        // Tested before the "PDF合并" name check, so a name accepted here launches with isFileMerge,
        // never isMerge.
        if (FilesImageManager.getInstance()!!.isMergeFilePower(bean.element!!.name)) {
            // A zero VipHeBing shows the hint dialog and stops there. BaseActivity.getUser sets
            // VipHeBing only for a VIP account whose vip object has package_auth.
            if (App.VipHeBing == 0) {
                outer.fragment.mActivity?.showPiLiangHintDialog2(bean.element!!.name,null)
                return
            }
            val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
            intent.putExtra("type", bean.element!!.type)
            intent.putExtra("title", bean.element!!.name)
            // isFileMerge here and isMerge in the next branch tell FileListActivity which merge
            // mode to run.
            intent.putExtra("isFileMerge",true)
            intent.putExtra("isFrish",true)
            outer.fragment.startActivity(intent)
            return
        }
        // This branch is reached only if isMergeFilePower rejected the name, and it opens the list
        // with no VIP check.
        if (bean.element!!.name =="PDF合并"){
            val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
            intent.putExtra("type", bean.element!!.type)
            intent.putExtra("title", bean.element!!.name)
            intent.putExtra("isMerge",true)
            intent.putExtra("isFrish",true)
            outer.fragment.startActivity(intent)
            return
        }
        // Entries of unknown type have no action
        if (bean.element!!.type == "weizhi"){
            return
        }
        // The file list opens only when the dialog invokes this listener.
        if (bean.element!!.name =="PDF解密"){
            val runnable = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
                    intent.putExtra("type", bean.element!!.type)
                    intent.putExtra("title", bean.element!!.name)
                    outer.fragment.startActivity(intent)
                }

            }
            // The callback is passed as openVip, so it sits on the dialog's positive button. A
            // null goOn leaves out the negative button.
            outer.fragment.mActivity?.showDecodeHintDialog("",runnable,null)
            return
        }
        // If VipShuiYin is nonzero, or the name fails this check, control falls through to the
        // plain file list.
        if (FilesImageManager.getInstance()!!.isShuiYinVipPower(bean.element!!.name)) {
            if (App.VipShuiYin == 0) {
                outer.fragment.mActivity?.showPiLiangHintDialog2(bean.element!!.name, null)
                return
            }
        }
        // This is the default for every tile not handled above. It opens the plain file list with
        // the tile's type and name and no mode flags.
        val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
        intent.putExtra("type", bean.element!!.type)
        intent.putExtra("title", bean.element!!.name)
        outer.fragment.startActivity(intent)
    }

}
