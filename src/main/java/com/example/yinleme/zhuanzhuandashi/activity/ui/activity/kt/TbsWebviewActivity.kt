package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.io.File

/**
 * Document preview (Files tab): extras path, password and title. Shows the title, the file's
 * name and size, and the file itself in a WebView (file:// URL). password is not used.
 */
class TbsWebviewActivity : BaseActivity<BasePresent>() {
    /**
     * Nullable, so onDestroy can destroy it and drop the reference.
     */
    var webView: WebView? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.simple_page_title).text = intent.getStringExtra("title") ?: ""
        val path = intent.getStringExtra("path") ?: ""
        val file = File(path)
        val content = findViewById<TextView>(R.id.simple_page_content)
        webView = findViewById(R.id.tbs_webview_web)
        // An empty path, a directory or a missing file shows the no-file text, and the WebView
        // loads nothing.
        if (path.isEmpty() || !file.isFile) {
            content.text = getString(R.string.tbs_no_file)
            return
        }
        content.text = file.name + "  " + MyUtils.FormetFileSize(file.length())
        webView!!.settings.allowFileAccess = true
        webView!!.loadUrl(Uri.fromFile(file).toString())
    }

    override fun onDestroy() {
        // destroy releases the WebView's resources; ?. skips it when no view was found.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
