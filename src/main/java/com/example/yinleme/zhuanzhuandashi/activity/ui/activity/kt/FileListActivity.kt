/*
 * onCreate reads the extras, binds an adapter over fileList, asks for read permission, and then
 * calls loadFiles to fill the list. loadFiles walks the app's download folder and the external
 * storage with scan. It keeps the files whose extension sourceTypes allows in a map keyed by
 * absolute path and sorts them newest first. A tap on a row toggles the file in selectList and
 * refreshes the count on the button. goOn checks that count and passes the chosen files as JSON to
 * PiLiangActivity; the companion helpers also serve MainActivity and ImageToPdfActivity.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Picks the files a Home tool works on. Extras: type (the tool's code; its source format decides
 * which files are listed), title, isMerge / isFileMerge (a merge takes at least two files) and
 * isFrish. Lists the files of that format under App.APP_DOWN_PATH and the external storage; a tap
 * selects or unselects a row, and the button hands the chosen files to PiLiangActivity.
 */
class FileListActivity : BaseActivity<BasePresent>() {
    var type = ""
    var titleName = ""
    var isMerge = false
    var isFileMerge = false
    var isFrish = false
    /**
     * The adapter holds this same list, so loadFiles clears and refills it in place instead of
     * assigning a new one.
     */
    var fileList = mutableListOf<File>()
    /**
     * Kept in tap order. File equality compares paths, so contains and remove still work after a
     * reload.
     */
    var selectList = mutableListOf<File>()
    var mAdapter: BaseQuickAdapter<File, BaseViewHolder>? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_list)
        type = intent.getStringExtra("type") ?: ""
        titleName = intent.getStringExtra("title") ?: ""
        isMerge = intent.getBooleanExtra("isMerge", false)
        isFileMerge = intent.getBooleanExtra("isFileMerge", false)
        isFrish = intent.getBooleanExtra("isFrish", false)
        findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.simple_page_title).text = titleName

        // One formatter serves all rows: the date plus hours and minutes in 24-hour form, in the
        // device's default locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val rv = findViewById<RecyclerView>(R.id.simple_list_rv)
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_simple_list, fileList) {
            override fun convert(helper: BaseViewHolder?, item: File?) {
                helper!!.setText(R.id.item_simple_list_name, item!!.name)
                helper.setText(R.id.item_simple_list_info,
                    MyUtils.FormetFileSize(item.length()) + "  " + dateFormat.format(Date(item.lastModified())) +
                            "\n" + item.parent)
                // With true, setGone shows the checkbox, which mirrors whether the file is in
                // selectList.
                helper.setGone(R.id.item_simple_list_check, true)
                helper.getView<android.widget.CheckBox>(R.id.item_simple_list_check).isChecked = item in selectList
                // Set again on every bind, so the listener always toggles the item now in this
                // row.
                helper.itemView.setOnClickListener {
                    if (item in selectList) selectList.remove(item) else selectList.add(item)
                    // Only this row redraws; updateButton then shows the new count.
                    notifyItemChanged(helper.adapterPosition)
                    updateButton()
                }
            }
        }
        rv.adapter = mAdapter

        val button = findViewById<Button>(R.id.simple_list_button)
        button.visibility = View.VISIBLE
        button.setOnClickListener { goOn() }
        updateButton()

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // The answer comes later in onRequestPermissionsResult. loadFiles runs at once anyway,
            // and the callback scans again whatever the answer.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }
        loadFiles()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        loadFiles()
    }

    /**
     * Lists the files whose extension the tool reads, newest first: App.APP_DOWN_PATH, then the
     * external storage (hidden folders and Android/ skipped, at most four levels deep).
     */
    fun loadFiles() {
        val types = sourceTypes(type)
        // Keyed by absolute path, so a file that is met twice is kept once.
        val found = LinkedHashMap<String, File>()
        scan(File(App.APP_DOWN_PATH ?: ""), types, found, 0)
        scan(Environment.getExternalStorageDirectory(), types, found, 0)
        fileList.clear()
        fileList.addAll(found.values.sortedByDescending { it.lastModified() })
        // A selection survives a reload only if the file is still listed.
        selectList.retainAll(fileList)
        mAdapter?.notifyDataSetChanged()
        val empty = findViewById<TextView>(R.id.simple_list_empty)
        empty.text = getString(R.string.filelist_empty)
        empty.visibility = if (fileList.isEmpty()) View.VISIBLE else View.GONE
        updateButton()
    }

    private fun scan(dir: File?, types: List<String>, found: MutableMap<String, File>, depth: Int) {
        // Depth counts folders below the start: root/a/b/c/d/x.pdf (depth 4) is found, but
        // root/a/b/c/d/e/x.pdf is not.
        if (dir == null || depth > 4) return
        // listFiles gives null for a folder that cannot be read, and that ends this branch.
        for (f in dir.listFiles() ?: return) {
            if (f.name.startsWith(".")) continue
            if (f.isDirectory) {
                // Only the top-level Android folder is skipped; deeper folders with that name are
                // walked.
                if (!(depth == 0 && f.name == "Android")) {
                    scan(f, types, found, depth + 1)
                }
            } else if (types.isEmpty() || f.extension.toLowerCase() in types) {
                found[f.absolutePath] = f
            }
        }
    }

    fun updateButton() {
        findViewById<Button>(R.id.simple_list_button).text = getString(R.string.filelist_start, selectList.size)
    }

    /**
     * Hands the chosen files to the batch screen as "data" (a JSON list of FileInForBean), with
     * the title and type, and the merge flags.
     */
    fun goOn() {
        if (selectList.isEmpty()) {
            MyToastUtils.showToast(getString(R.string.filelist_select_hint))
            return
        }
        // A merge needs two files: a single selected file with isMerge shows the merge hint.
        if ((isMerge || isFileMerge) && selectList.size < 2) {
            MyToastUtils.showToast(getString(R.string.filelist_merge_hint))
            return
        }
        // The JSON keeps the tap order, not the list's newest-first order.
        val beans = selectList.map { newFileInForBean(it.absolutePath) }
        val intent = Intent(this, PiLiangActivity::class.java)
        intent.putExtra("data", Gson().toJson(beans))
        intent.putExtra("title", titleName)
        intent.putExtra("type", type)
        intent.putExtra("isMerge", isMerge)
        intent.putExtra("isFileMerge", isFileMerge)
        intent.putExtra("isFrish", isFrish)
        startActivity(intent)
    }

    companion object {
        /** A FileInForBean for the file at [path], as the tool screens read it from "data". */
        fun newFileInForBean(path: String): FileInForBean {
            val bean = FileInForBean()
            bean.path = path
            bean.name = File(path).name
            bean.type = MyUtils.getFileType(path)
            // File.length is 0 for a missing file, so a bad path gives size 0 rather than an
            // error.
            bean.size = File(path).length()
            return bean
        }

        /**
         * The extensions a tool reads, from its type code: the part before "2" (pdf2jpg → pdf),
         * or the format a tool carries as its type (pdf, excel, image). Empty means every file.
         */
        fun sourceTypes(type: String): List<String> {
            // The code is lowercased and the first match wins: PDF2Word and pdf2jpg give pdf, and
            // imagetopdf gives the image types because it does not start with pdf. An unknown code
            // gives an empty list, which lists every file.
            val t = type.toLowerCase()
            return when {
                t.startsWith("pdf") -> listOf("pdf")
                // The doc prefix also covers codes that start with docx.
                t.startsWith("word") || t.startsWith("doc") -> listOf("doc", "docx")
                t.startsWith("excel") || t.startsWith("xls") -> listOf("xls", "xlsx")
                t.startsWith("ppt") -> listOf("ppt", "pptx")
                t.startsWith("img") || t.startsWith("image") -> ImageYuLanActivity.IMAGE_TYPES
                t.startsWith("txt") -> listOf("txt")
                t.startsWith("cad") || t.startsWith("dwg") -> listOf("dwg", "dxf", "dwf")
                t.startsWith("video") -> listOf("mp4", "avi", "mov", "mkv", "3gp", "flv", "wmv")
                else -> emptyList()
            }
        }
    }
}
