/*
 * Applies the server's file-record response to the owning FilesFragment, reading its paging and
 * filter state and writing back fileList, mAdapter, page and the query fields. When code is 1 and
 * rows arrive, the list layout is shown and the rows either replace the current list or are
 * appended to it. When code is 1 but no rows arrive, load-more rolls the page back, and otherwise
 * the code shows the empty state or clears the adapter. Code 401 resets the whole query and asks
 * the user to log in, while other codes and a null bean roll back or clear the list, then toast.
 * Every view lookup uses owner.view!!, so the fragment's view must exist whenever accept runs.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import io.reactivex.functions.Consumer
import java.util.ArrayList

/**
 * 文件碎片"文件记录"服务端获取文件记录回调方法
 */
internal class FilesFragmentGetListConsumer(private val owner: FilesFragment) : Consumer<FilesListBean?> {
    /**
     * Read-only access to the owning fragment, for code that holds this consumer rather than the
     * fragment.
     */
    val fragment: FilesFragment get() = owner
    @Throws(Exception::class)
    override fun accept(bean: FilesListBean?) {
        // Dismissed before any branch, so the loading dialog closes on every path, including the
        // early returns below.
        owner.dismissDialog()
        if (bean != null) {
            if (bean.code == 1) {
                if (bean.data != null) {
                    if (bean.data.data != null && bean.data.data.size>0) {
                        val file_nofile_layout =
                            owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                        file_nofile_layout.visibility = View.GONE
                        val file_list_layout =
                            owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                        file_list_layout.visibility = View.VISIBLE
                        //是上拉加载吗?
                        if (owner.isLoadMore == true) { //是上拉加载,追加到已有列表
                            // Appending keeps earlier pages, e.g. 10 rows already shown plus a
                            // 10-row page gives 20.
                            owner.fileList.addAll(bean.data.data)
                        } else { //不是上啦加载,从第一页开始
                            // This swaps in a new list object, so an existing adapter still points
                            // at the old list until setNewData below hands it the new one.
                            owner.fileList = bean.data.data
                        }
                        // moshi picks the row layout. Value 1 uses FilesFullListAdapter; anything
                        // else uses FilesFullGridAdapter. Both attach to fragment_files_rv1, and the
                        // adapter is only created while mAdapter is null.
                        if(owner.moshi==1)
                        {
                            if (owner.mAdapter == null) {
                                owner.mAdapter = FilesFullListAdapter(owner, R.layout.item_files_list1, owner.fileList)
                                val rv =
                                    owner.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                                rv.setAdapter(owner.mAdapter)
                            } else { //已经初始化了
                                owner.mAdapter?.setNewData(owner.fileList)
                                owner.mAdapter?.notifyDataSetChanged()
                            }
                        }else
                        {
                            if (owner.mAdapter == null) {
                                owner.mAdapter = FilesFullGridAdapter(this, R.layout.item_files_list2, owner.fileList)
                                val rv =
                                    owner.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1)
                                rv.setAdapter(owner.mAdapter)
                            } else { //已经初始化了

                                owner.mAdapter?.setNewData(owner.fileList)
                                owner.mAdapter?.notifyDataSetChanged()
                            }
                        }
                        // Returning here keeps the successful path clear of the empty and error
                        // handling below.
                        return
                    }
                    // An empty load-more page lowers the page by one, e.g. 3 becomes 2, and the
                    // page > 1 guard keeps it from going below 1.
                    if (owner.isLoadMore == true && owner.page > 1) {
                        owner.page = owner.page - 1
                        MyToastUtils.showToast("没有更多数据!")
                    } else { //如果不是上拉加载
                        //没有筛选并且还没登陆噢
                        if (owner.file_type.length == 0 && App.getApp().token.length == 0) {
                            //没有什么数据噢!
                            val file_nofile_layout =
                                owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                            file_nofile_layout.visibility = View.VISIBLE
                            val file_list_layout =
                                owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                            file_list_layout.visibility = View.GONE
                            // isSeek is reset here, so the search-specific hint shows only for the
                            // search that set it.
                            if (owner.isSeek == true) {
                                owner.isSeek = false
                                val textView =
                                    owner.view!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                                textView.text = "暂无相关文档"
                            } else {
                                val textView =
                                    owner.view!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                                textView.text = owner.getResources().getString(R.string.files_nofile_hint)
                            }
                            //隐藏登录按钮
                            val loginButton =
                                owner.view!!.findViewById<TextView>(R.id.fragment_files_login)
                            // The login button is hidden in this branch; only the 401 branch makes
                            // it visible.
                            loginButton.visibility = View.GONE
                            return
                        }
                        // When mAdapter is still null, these safe calls do nothing and no list is
                        // cleared.
                        owner.mAdapter?.setNewData(ArrayList()) //制为空
                        owner.mAdapter?.notifyDataSetChanged()
                        MyToastUtils.showToast("暂无相关文档!")
                    }
                } else {
                    // When data itself is null, an unfiltered first page keeps its current rows;
                    // the adapter is emptied only when a type filter is set.
                    if (owner.isLoadMore == true && owner.page > 1) { //是否是上拉加载
                        owner.page = owner.page - 1 //最低不能低于1
                    } else if (owner.file_type.length > 0) {
                        //有筛选条件,那么刷新列表为空
                        owner.mAdapter?.setNewData(ArrayList()) //制为空
                        owner.mAdapter?.notifyDataSetChanged()
                    }
                    MyToastUtils.showToast("没有数据了!")
                }
            } else if (bean.code == 401) {
                // A 401 puts page, keyword, read filter (-1), sort fields and the load-more flag
                // back to their defaults, so the next request starts at page 1 with no filters.
                owner.page = 1
                owner.keyWord = ""
                owner.isread = -1
                val fileStatusBox = owner.view!!.findViewById<CheckBox>(R.id.fragment_files_status)
                // The status checkbox label is reset to match isread = -1.
                fileStatusBox.text = "全部"
                owner.orderby = ""
                owner.orderway = ""
                owner.isLoadMore = false
                //显示登录按钮
                val loginButton = owner.view!!.findViewById<TextView>(R.id.fragment_files_login)
                loginButton.visibility = View.VISIBLE
                //没有什么数据噢!
                val file_nofile_layout =
                    owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout)
                file_nofile_layout.visibility = View.VISIBLE
                val file_list_layout =
                    owner.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout)
                file_list_layout.visibility = View.GONE
                val textView = owner.view!!.findViewById<TextView>(R.id.fragment_files_hint_text)
                textView.text = "请登录后查看转换文档列表"
                // mainActivity can be null, and the login dialog opens only when it is present.
                val mainActivity = owner.mainActivity
                //显示登录器
                if (mainActivity != null) {
                    mainActivity.showloginDialog()
                }
            } else { //失败了
                // Any code other than 1 or 401 gets the same page rollback or filtered clear as
                // null data, then toasts the server's msg.
                if (owner.isLoadMore == true && owner.page > 1) { //是否是上拉加载
                    owner.page = owner.page - 1 //最低不能低于1
                } else if (owner.file_type.length > 0) {
                    //有筛选条件,那么刷新列表为空
                    owner.mAdapter?.setNewData(ArrayList()) //制为空
                    owner.mAdapter?.notifyDataSetChanged()
                }
                MyToastUtils.showToast(bean.msg)
            }
        } else { //服务异常
            // A null bean is handled like a failed code but shows a generic service-error toast.
            if (owner.isLoadMore == true && owner.page > 1) { //是否是上拉加载
                owner.page = owner.page - 1 //最低不能低于1
            } else if (owner.file_type.length > 0) {
                //有筛选条件,那么刷新列表为空
                owner.mAdapter?.setNewData(ArrayList()) //制为空
                owner.mAdapter?.notifyDataSetChanged()
            }
            MyToastUtils.showToast("服务异常!")
        }
    }
}
