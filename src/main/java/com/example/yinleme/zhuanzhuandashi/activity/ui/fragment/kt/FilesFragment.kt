/*
 * Lists conversion records page by page. getList asks the server with the current filters,
 * FilesFragmentGetListConsumer takes the answer, and scrolling to the end raises page and asks
 * again. The filter fields (keyWord, isread, file_type, orderby, orderway) are shared state that
 * the popup listeners change. refresh resets paging and the adapter, then picks the server list or
 * the local history, which FilesHandler shows on message 3. The public row actions call the server
 * and then patch fileList and mAdapter in place.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.manager.AdUtils
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The Files tab: the server's conversion records, or the local history (see refresh), with sort,
 * read-status and type filters, list/grid mode and paging. Its parts live in this package:
 * FilesFragmentGetListConsumer, FilesHandler, the three popup click listeners,
 * FilesModeClickListener and the row adapters in FilesListAdapter.kt.
 */
class FilesFragment : BaseFragment() {
    /**
     * The rows shown now. getLocalList replaces it, and readFile and showReNameDialog index it by
     * adapter position, so it must stay in the adapter's order.
     */
    var fileList: MutableList<FilesListBean.Data.mData> = ArrayList()
    /**
     * refresh clears it, together with the RecyclerView's adapter, before each reload.
     */
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    /** 1 = list, 2 = grid. */
    var moshi = 1
    var mainActivity: MainActivity? = null
    /**
     * True when the current request is for a next page; the error path uses it to step page back.
     */
    var isLoadMore = false
    /**
     * The 1-based page sent to getFileList.
     */
    var page = 1
    var file_type = ""
    var isSeek = false
    var keyWord = ""
    /** -1 = all, 0 = unread, 1 = read. */
    var isread = -1
    var orderby = ""
    var orderway = ""
    /**
     * Server sort keys, in the same order as the sort popup rows (time, size, name).
     */
    val paixuCodeList = listOf("createtime", "new_file_size", "new_file_name")
    /**
     * Read-filter values, in the order of the status popup rows; -1 means no filter.
     */
    val statusCodeList = listOf(-1, 0, 1)
    /**
     * Type-filter values, in the order of the type popup rows; the empty string stands for all
     * types.
     */
    val typeCodeList = listOf("", "pdf", "word", "excel", "ppt", "image", "zip")
    var paixugPop: PopupWindow? = null
    var statusPop: PopupWindow? = null
    var leixingPop: PopupWindow? = null
    /**
     * The list divider and the 7 dp grid spacing, kept as fields because the RecyclerView carries
     * one or the other.
     */
    lateinit var itemDecoration1: RecyclerView.ItemDecoration
    lateinit var itemDecoration2: RecyclerView.ItemDecoration
    private lateinit var handler: FilesHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // as? leaves mainActivity null under any other host. Callers use ?., so the login button
        // then does nothing.
        mainActivity = activity as? MainActivity
        handler = FilesHandler(this)
        // activity!! needs the fragment to be attached, which holds during onViewCreated.
        itemDecoration1 = MyRecyclerViewDivider(activity!!, LinearLayoutManager.VERTICAL, ConvertUtils.dp2px(1f), Color.parseColor("#E8EFF5"))
        itemDecoration2 = RecycleGridDivider(ConvertUtils.dp2px(7f))
        val linearLayoutManager = LinearLayoutManager(activity)
        val rv = view.findViewById<RecyclerView>(R.id.fragment_files_rv1)
        rv.layoutManager = linearLayoutManager
        rv.addItemDecoration(itemDecoration1)
        // Load more: a scroll that stops at the end asks for the next page.
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires once a scroll settles with nothing more below. Example: on page 2,
                // reaching the bottom sets page 3 and asks for it. A signed-out user or an empty
                // list never pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && mApp.token.isNotEmpty() && fileList.size > 0) {
                    page++
                    isLoadMore = true
                    getList()
                }
            }
        })
        view.findViewById<ImageView>(R.id.fragment_files_moshi).setOnClickListener(
                FilesModeClickListener(this, GridLayoutManager(activity, 2), linearLayoutManager))
        view.findViewById<TextView>(R.id.fragment_files_login).setOnClickListener { mainActivity?.showloginDialog() }
        initPops(view)
        // Registered per view and unregistered in onDestroyView; registering the same object twice
        // would make EventBus throw.
        EventBus.getDefault().register(this)
        // A hidden fragment loads later, in onHiddenChanged, when it is shown.
        if (!isHidden) {
            refresh()
        }
    }

    /** A sign-in made on this tab (its login button or the 401 dialog) shows the user's list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(event: MyEvent) {
        // Other event types, a destroyed view or a hidden tab are ignored; the tab reloads when it
        // is next shown.
        if (event.type == "login" && view != null && !isHidden) {
            refresh()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads every time the tab is shown. The view check covers calls made before the view
        // exists or after it is destroyed.
        if (!hidden && view != null) {
            refresh()
        }
    }

    /**
     * Starts again from page 1: the local history in the state where the mode toggle picks the
     * simple adapters (FilesModeClickListener), the server list otherwise (401 when not signed in).
     */
    private fun refresh() {
        page = 1
        isLoadMore = false
        mAdapter = null
        // Dropping the adapter from the RecyclerView as well makes the next answer start from an
        // empty screen.
        view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = null
        // All four conditions must hold for the local history. Any sign-in token, or a member flag
        // other than "0", sends the tab to the server list.
        if (AdUtils.isTouFangChannel(mainActivity) && App.isVip == "0" && mApp.token.isEmpty() && !mApp.appChannel.contains("搜狗")) {
            getLocalList()
        } else {
            // An empty answer sets no layout: it then shows the empty list, not an earlier
            // answer's sign-in hint.
            view!!.findViewById<View>(R.id.fragment_files_nofile_layout).visibility = View.GONE
            view!!.findViewById<View>(R.id.fragment_files_list_layout).visibility = View.VISIBLE
            // getList's error path dismisses the loading dialog shown here.
            showDialog()
            getList()
        }
    }

    fun getList() {
        // The current page and every filter field are sent as they stand at call time.
        ApiManage.getApi().getFileList(mApp.token, mApp.imei, page, keyWord, isread, file_type, orderby, orderway)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FilesFragmentGetListConsumer(this), Consumer {
                    dismissDialog()
                    // Only a failed next-page request steps back. Example: a failed page 3 returns
                    // page to 2, so the next scroll asks for 3 again. A failed first load stays at
                    // 1.
                    if (isLoadMore && page > 1) {
                        page--
                    }
                    MyToastUtils.showToast("服务异常!")
                })
    }

    /** The local history (what the image tools saved), newest first, shown through FilesHandler. */
    private fun getLocalList() {
        // A new ArrayList, so sorting never reorders the list that getLocalData returned.
        fileList = ArrayList(MyUtils.getLocalData())
        fileList.sortWith(TimeSortComparator())
        handler.sendEmptyMessage(3)
    }

    private fun initPops(view: View) {
        val paixuList = mutableListOf(paiXuBean("按时间"), paiXuBean("按大小"), paiXuBean("按名称"))
        val newPaiXuList = Ref.ObjectRef<MutableList<FilesPaiXuBean>>()
        newPaiXuList.element = paixuList
        paixugPop = makePop(FilesPaiXuPopAdapter(this, newPaiXuList, R.layout.item_files_type_list, paixuList))
        val paixuView = view.findViewById<TextView>(R.id.fragment_files_paixu)
        paixuView.setOnClickListener { paixugPop?.showAsDropDown(paixuView) }

        val statusList = listOf(paiXuBean("全部"), paiXuBean("未读"), paiXuBean("已读"))
        statusPop = makePop(object : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(R.layout.item_files_type_list, statusList) {
            override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
                helper?.setText(R.id.item_files_type_list_text, item?.name)
                helper?.itemView?.setOnClickListener(FilesStatusClickListener(this@FilesFragment, helper, item))
            }
        })
        val statusView = view.findViewById<CheckBox>(R.id.fragment_files_status)
        statusView.setOnClickListener { statusPop?.showAsDropDown(statusView) }
        // The status control is a CheckBox. Unchecking it on any dismissal, including a touch
        // outside, ties its checked look to the open popup.
        statusPop?.setOnDismissListener { statusView.isChecked = false }

        val typeList = listOf(paiXuBean("全部类型"), paiXuBean("PDF"), paiXuBean("Word"), paiXuBean("Excel"),
                paiXuBean("PPT"), paiXuBean("图片"), paiXuBean("压缩包"))
        leixingPop = makePop(object : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(R.layout.item_files_type_list, typeList) {
            override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
                helper?.setText(R.id.item_files_type_list_text, item?.name)
                // The type listener gets the row's visible name; a null item passes an empty
                // string.
                helper?.itemView?.setOnClickListener(FilesTypeClickListener(this@FilesFragment, item?.name ?: "", helper))
            }
        })
        val typeView = view.findViewById<TextView>(R.id.fragment_files_type)
        typeView.setOnClickListener { leixingPop?.showAsDropDown(typeView) }
    }

    private fun paiXuBean(name: String): FilesPaiXuBean {
        val bean = FilesPaiXuBean()
        bean.name = name
        bean.dec = ""
        return bean
    }

    private fun makePop(adapter: RecyclerView.Adapter<*>): PopupWindow {
        val rv = RecyclerView(activity!!)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = adapter
        rv.setBackgroundColor(Color.WHITE)
        // Full width and as tall as its rows. Passing true makes the popup focusable, so a touch
        // outside or Back closes it.
        return PopupWindow(rv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    /** A record's file is on the device: in the download folder or among the saved images. */
    fun checkFileExists(name: String?): Boolean {
        // Either location is enough; the download folder is checked first.
        return File(App.APP_DOWN_PATH + name).exists() || File(MyUtils.getSaveImagePath() + name).exists()
    }

    fun showDelDialog(id: Any?, position: Int, fileName: String?, fileKey: String?, handleType: String?) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.files_delete_hint)
                .setNegativeButton(R.string.files_cancel, null)
                .setPositiveButton(R.string.files_ok) { _, _ ->
                    showDialog()
                    // The server is asked first. Only code 1 deletes the copy in the download
                    // folder and removes the row at position; a failure leaves both in place.
                    ApiManage.getApi().delFile(mApp.token, id.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                dismissDialog()
                                if (it.code == 1) {
                                    File(App.APP_DOWN_PATH + fileName).delete()
                                    mAdapter?.remove(position)
                                } else {
                                    MyToastUtils.showToast(it.msg)
                                }
                            }, {
                                dismissDialog()
                                MyToastUtils.showToast("服务异常!")
                            })
                }
                .show()
    }

    fun showDelLocalFileDialog(localPath: String?, position: Int, fileKey: String?) {
        AlertDialog.Builder(activity)
                .setMessage(R.string.files_delete_hint)
                .setNegativeButton(R.string.files_cancel, null)
                .setPositiveButton(R.string.files_ok) { _, _ ->
                    if (localPath != null) {
                        // A null path skips the file delete but still removes the history entry by
                        // fileKey. The list is then reloaded from storage instead of one row being
                        // removed.
                        File(localPath).delete()
                    }
                    MyUtils.delLocalData(fileKey)
                    getLocalList()
                }
                .show()
    }

    fun showReNameDialog(fileKey: String?, position: Int) {
        val item = fileList[position]
        val type = MyUtils.getFileType(item.new_file_name)
        val editText = EditText(activity)
        // The edit box starts with the name before its last dot: report.pdf shows report.
        editText.setText(item.new_file_name.substring(0, item.new_file_name.lastIndexOf(".")))
        AlertDialog.Builder(activity)
                .setTitle(R.string.files_rename_title)
                .setView(editText)
                .setNegativeButton(R.string.files_cancel, null)
                .setPositiveButton(R.string.files_ok) { _, _ ->
                    val name = editText.text.toString().trim()
                    // Empty input after trimming only shows a toast; the dialog has already
                    // closed, so nothing is renamed.
                    if (name.isEmpty()) {
                        MyToastUtils.showToast("请输入文件名!")
                        return@setPositiveButton
                    }
                    // A dot and the getFileType result are added after the typed name.
                    val newName = "$name.$type"
                    showDialog()
                    ApiManage.getApi().reName(mApp.token, fileKey, newName)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                dismissDialog()
                                if (it.code == 1) {
                                    // On code 1 the row is patched in place rather than reloaded.
                                    item.new_file_name = newName
                                    mAdapter?.notifyItemChanged(position)
                                } else {
                                    MyToastUtils.showToast(it.msg)
                                }
                            }, {
                                dismissDialog()
                                MyToastUtils.showToast("服务异常!")
                            })
                }
                .show()
    }

    fun upTackPart(fileName: String?) {
        // Both the result and any error are ignored.
        ApiManage.getApi().upTackPart(mApp.token, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {})
    }

    fun readFile(fileKey: String?, position: Int?) {
        ApiManage.getApi().readFile(mApp.token, fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The bounds check covers a list that was reloaded or shortened while the
                    // request was out. Only then is the row marked read and redrawn.
                    if (it.code == 1 && position != null && position < fileList.size) {
                        fileList[position].isread = 1
                        mAdapter?.notifyItemChanged(position)
                    }
                }, {})
    }

    /** Opens an unpacked archive's folder in the image previewer. */
    fun gotoCad(path: String) {
        val intent = Intent(activity, ImageYuLanActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", File(path).name)
        intent.putExtra("password", "")
        startActivity(intent)
    }

    fun showImageDialog(path: String?) {
        val imageView = ImageView(activity)
        // adjustViewBounds keeps the image's aspect ratio inside the dialog.
        imageView.adjustViewBounds = true
        ImageLoadUtils.loadImage(path, imageView, R.drawable.jpg)
        AlertDialog.Builder(activity).setView(imageView).show()
    }
}
