package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.google.gson.reflect.TypeToken

/**
 * 文件碎片"文件记录"获取文件记录类型转换
 */
class FilesFragmentGetLocalListTurnsType internal constructor() : TypeToken<List<FilesListBean.Data.mData?>?>()
