/*
 * Hosts the Home tab's two four-column grids: image tools from menuList1 and document tools from
 * menuList2. Each adapter is given this fragment so its click listeners can reach mActivity, mApp
 * and startActivity. onViewCreated sets mActivity before either adapter is built, so every later
 * click sees it. If the host is not a MainActivity, mActivity stays null and the listeners' dialog
 * calls are skipped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.MenuInforBean

/**
 * The Home tab: two grids of tool tiles. A tile's name decides where
 * HomeImageToolClickListener / HomeDocumentToolClickListener lead; its type is handed on as the
 * "type" extra. A tool whose code the app does not name carries the format it reads (pdf, excel,
 * image), which FileListActivity lists; "weizhi" is a tile without an action.
 */
class HomeFragment : BaseFragment() {
    /**
     * This is set by a safe cast, so it is null when the host is any other activity.
     */
    var mActivity: MainActivity? = null

    /** Image tools. */
    var menuList1 = mutableListOf(
        menu("图片格式转换", "imagegeshi"),
        menu("图片压缩", "imagecompress"),
        menu("图片转PDF", "imagetopdf"),
        menu("图片裁剪", "imagecrop"),
        menu("图片尺寸修改", "imagesize"),
        menu("去掉水印", "image")
    )

    /** Document tools. */
    var menuList2 = mutableListOf(
        menu("PDF转图片", "pdf2jpg"),
        menu("图片转PDF", "imagetopdf"),
        menu("PDF合并", "pdf"),
        menu("表格合并", "excel"),
        menu("PDF解密", "pdf"),
        menu("敬请期待", "weizhi")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as? MainActivity
        val rv1 = view.findViewById<RecyclerView>(R.id.fragment_home_rv1)
        rv1.layoutManager = GridLayoutManager(activity, 4)
        // The adapters keep the fragment's own lists. Editing menuList1 or menuList2 later changes
        // the tiles only after the adapter is notified.
        rv1.adapter = HomeImageToolAdapter(this, R.layout.item_home_menu, menuList1)
        val rv2 = view.findViewById<RecyclerView>(R.id.fragment_home_rv2)
        rv2.layoutManager = GridLayoutManager(activity, 4)
        rv2.adapter = HomeDocumentToolAdapter(this, R.layout.item_home_menu, menuList2)
    }

    /**
     * Builds a MenuInforBean from a name and type. The name must match the listeners' string
     * checks exactly, or the tile falls through to the default file list.
     */
    private fun menu(name: String, type: String): MenuInforBean {
        val bean = MenuInforBean()
        bean.name = name
        bean.type = type
        return bean
    }
}
