/*
 * onCreate reads path and title and fills imageList with absolute paths, either every image under
 * a folder or the one file given. It shows the empty text when nothing is found and binds a list
 * that loads each image into its row. addImages walks sub-folders with no depth limit.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import java.io.File

/**
 * Image preview (Files tab, images of an unpacked zip): extras path, title and password. path is a
 * folder, whose images (also in sub-folders) are listed by name, or a single image. password is
 * not used.
 */
class ImageYuLanActivity : BaseActivity<BasePresent>() {
    /**
     * Holds absolute paths; for a folder they are sorted as strings after the walk.
     */
    var imageList = mutableListOf<String>()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_list)
        findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.simple_page_title).text = intent.getStringExtra("title") ?: ""
        val file = File(intent.getStringExtra("path") ?: "")
        if (file.isDirectory) {
            addImages(file)
            // Sorts whole paths, not names, so /x/a/2.png comes before /x/b/1.png.
            imageList.sort()
        } else if (file.isFile) {
            // A single file is listed whatever its extension.
            imageList.add(file.absolutePath)
        }
        // The empty text shows, and the adapter is still set over the empty list.
        if (imageList.isEmpty()) {
            val empty = findViewById<TextView>(R.id.simple_list_empty)
            empty.text = getString(R.string.yulan_empty)
            empty.visibility = View.VISIBLE
        }
        val rv = findViewById<RecyclerView>(R.id.simple_list_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_simple_list, imageList) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper!!.setText(R.id.item_simple_list_name, File(item!!).name)
                // Rows show the name and the picture, with the info line hidden.
                helper.setGone(R.id.item_simple_list_info, false)
                helper.setGone(R.id.item_simple_list_image, true)
                // Passes the path, the row's image view and simple_list_image_placeholder together
                // to ImageLoadUtils.
                ImageLoadUtils.loadImage(item, helper.getView<ImageView>(R.id.item_simple_list_image),
                    R.drawable.simple_list_image_placeholder)
            }
        }
    }

    private fun addImages(dir: File) {
        // An unreadable folder gives null and is skipped. Unlike FileListActivity.scan, this walk
        // includes hidden files and folders.
        for (f in dir.listFiles() ?: return) {
            if (f.isDirectory) {
                addImages(f)
            } else if (f.extension.toLowerCase() in IMAGE_TYPES) {
                imageList.add(f.absolutePath)
            }
        }
    }

    companion object {
        @JvmField
        val IMAGE_TYPES = listOf("jpg", "jpeg", "png", "bmp", "gif", "webp")
    }
}
