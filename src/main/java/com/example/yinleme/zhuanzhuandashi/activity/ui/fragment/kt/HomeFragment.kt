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
 * HomePageInit1ConvertListener / HomePageInit2ConvertListener lead; its type is handed on as the
 * "type" extra.
 */
class HomeFragment : BaseFragment() {
    var mActivity: MainActivity? = null

    /** Image tools. */
    var menuList1 = mutableListOf(
        menu("图片格式转换", "imagegeshi"),
        menu("图片压缩", "imagecompress"),
        menu("图片转PDF", "imagetopdf"),
        menu("图片裁剪", "imagecrop"),
        menu("图片尺寸修改", "imagesize"),
        menu("图片加水印", "imagewatermark")
    )

    /** Document tools. */
    var menuList2 = mutableListOf(
        menu("PDF转Word", "pdf2word"),
        menu("PDF转图片", "pdf2jpg"),
        menu("图片转PDF", "imagetopdf"),
        menu("PDF合并", "pdfmerge"),
        menu("Word合并", "wordmerge"),
        menu("PDF解密", "pdfdecode")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity as? MainActivity
        val rv1 = view.findViewById<RecyclerView>(R.id.fragment_home_rv1)
        rv1.layoutManager = GridLayoutManager(activity, 4)
        rv1.adapter = HomePageInit1(this, R.layout.item_home_menu, menuList1)
        val rv2 = view.findViewById<RecyclerView>(R.id.fragment_home_rv2)
        rv2.layoutManager = GridLayoutManager(activity, 4)
        rv2.adapter = HomePageInit2(this, R.layout.item_home_menu, menuList2)
    }

    private fun menu(name: String, type: String): MenuInforBean {
        val bean = MenuInforBean()
        bean.name = name
        bean.type = type
        return bean
    }
}
