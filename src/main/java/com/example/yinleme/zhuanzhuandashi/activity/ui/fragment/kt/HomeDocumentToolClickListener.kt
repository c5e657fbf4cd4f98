/*
 * Decides where a click on a document-tool tile leads, using the tile's name and the user's
 * sign-in and VIP state. It can show the album dialog, open ImageToPdfActivity, show a hint
 * dialog, or open FileListActivity with the tile's type and name as the "type" and "title" extras.
 * The checks run in a fixed order and the first match returns, so reordering them changes which
 * branch a tile reaches. The token comes from the fragment's mApp and the VIP fields from App's
 * statics, all read at click time, so a sign-in counts on the next click without a rebind.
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
 * bean.element is read at each click, so the latest value in the shared Ref is used; a null
 * element throws.
 */
class HomeDocumentToolClickListener (
    private val outer: HomeDocumentToolAdapter,
    private val bean: Ref.ObjectRef<MenuInforBean>) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (bean.element!!.name == "图片格式转换" || bean.element!!.name == "图片压缩") {
            // No token, a vipName containing "周" or "月度", or isVip "0" shows the album dialog;
            // otherwise ImageToPdfActivity opens directly.
            if (outer.fragment.mApp.token.isEmpty() || App.vipName.contains("周") || App.vipName.contains("月度") || App.isVip == "0"){
                // mActivity is null when the host is not a MainActivity, and then this click does
                // nothing.
                outer.fragment.mActivity?.showSelectXiangCeDialog(bean.element!!.name)
            }else{
                val intent = Intent(outer.fragment.activity, ImageToPdfActivity::class.java)
                intent.putExtra("title", bean.element!!.name)
                // The launch goes through the fragment, so the new screen's result and back stack
                // belong to the host activity.
                outer.fragment.startActivity(intent)
            }
            return
        }
        // Opens ImageToPdfActivity directly, with no dialog and no VIP check.
        if (bean.element!!.name == "图片转PDF") {
            val intent = Intent(outer.fragment.activity, ImageToPdfActivity::class.java)
            intent.putExtra("title", bean.element!!.name)
            outer.fragment.startActivity(intent)
            return
        }
        // Must stay ahead of the "PDF合并" name check, so a name accepted here gets isFileMerge
        // rather than isMerge.
        if (FilesImageManager.getInstance()!!.isMergeFilePower(bean.element!!.name)) {
            // A zero VipHeBing shows the hint dialog instead of the merge list.
            // BaseActivity.getUser sets VipHeBing only for a VIP account whose vip object has
            // package_auth.
            if (App.VipHeBing == 0) {
                outer.fragment.mActivity?.showPiLiangHintDialog2(bean.element!!.name,null)
                return
            }
            val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
            intent.putExtra("type", bean.element!!.type)
            intent.putExtra("title", bean.element!!.name)
            // FileListActivity's merge mode is chosen by isFileMerge here and by isMerge in the
            // next branch; both pass isFrish as true.
            intent.putExtra("isFileMerge",true)
            intent.putExtra("isFrish",true)
            outer.fragment.startActivity(intent)
            return
        }
        // This branch runs only if isMergeFilePower rejected the name, and it opens the list
        // without any VIP check.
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
        // Only non-"weizhi" entries reach here; the file list opens only through the dialog's
        // callback.
        if (bean.element!!.name =="PDF解密"){
            val runnable = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
                    intent.putExtra("type", bean.element!!.type)
                    intent.putExtra("title", bean.element!!.name)
                    outer.fragment.startActivity(intent)
                }

            }
            // The callback is passed as openVip, so showDecodeHintDialog puts it on the positive
            // button. With goOn null, the dialog has no negative button.
            outer.fragment.mActivity?.showDecodeHintDialog("",runnable,null)
            return
        }
        // A nonzero VipShuiYin, or a name failing this check, falls through to the plain file
        // list.
        if (FilesImageManager.getInstance()!!.isShuiYinVipPower(bean.element!!.name)) {
            if (App.VipShuiYin == 0) {
                // Passing null leaves the hint dialog without a follow-up action.
                outer.fragment.mActivity?.showPiLiangHintDialog2(bean.element!!.name, null)
                return
            }
        }
        // This is the default for every tile that no branch above returned from, including names
        // no branch checks. It opens the plain file list with no mode flags.
        val intent = Intent(outer.fragment.activity, FileListActivity::class.java)
        // FileListActivity uses this type, such as "pdf" or "excel", to pick which files to list.
        intent.putExtra("type", bean.element!!.type)
        intent.putExtra("title", bean.element!!.name)
        outer.fragment.startActivity(intent)
    }

}
