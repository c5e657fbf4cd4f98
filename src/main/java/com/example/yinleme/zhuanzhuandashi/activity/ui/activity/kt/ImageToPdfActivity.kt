/*
 * onCreate shows the hint page and, on a first creation only, opens the multi-image picker.
 * onActivityResult turns the picks into FileInForBean JSON and starts PiLiangActivity with the
 * title and the type from toolType. It then closes this screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

/**
 * Batch image tools (图片格式转换, 图片压缩, 图片转PDF; extra title): opens the picker for several
 * images and goes on to PiLiangActivity with them. The hint text opens the picker again.
 */
class ImageToPdfActivity : BaseActivity<BasePresent>() {
    var titleName = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleName = intent.getStringExtra("title") ?: ""
        // Tapping the hint reopens the picker, so a cancelled pick can be tried again.
        showSimplePage(titleName, getString(R.string.image_to_pdf_hint)).setOnClickListener { selectImages() }
        // A recreated screen does not open a second picker.
        if (savedInstanceState == null) {
            selectImages()
        }
    }

    fun selectImages() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.MULTIPLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PictureConfig.CHOOSE_REQUEST || resultCode != Activity.RESULT_OK) {
            // Cancelling keeps this screen open on its hint.
            return
        }
        val result = PictureSelector.obtainMultipleResult(data)
        if (result.isEmpty()) {
            return
        }
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("data", Gson().toJson(result.map { FileListActivity.newFileInForBean(it.path) }))
        intent.putExtra("title", titleName)
        intent.putExtra("type", toolType(titleName))
        startActivity(intent)
        // Because this screen finishes, back from the batch screen returns to whatever opened it.
        finish()
    }

    companion object {
        /** The type code of an image tool, as the local records name them. */
        fun toolType(title: String): String {
            // Any title other than the two named, "" included, maps to imagetopdf; MainActivity
            // uses this mapping too.
            return when (title) {
                "图片格式转换" -> "imagegeshi"
                "图片压缩" -> "imagecompress"
                else -> "imagetopdf"
            }
        }
    }
}
