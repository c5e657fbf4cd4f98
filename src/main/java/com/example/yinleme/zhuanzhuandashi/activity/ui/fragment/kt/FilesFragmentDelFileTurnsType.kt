package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.LocalFileBean
import com.google.gson.reflect.TypeToken

/**
 * 文件碎片"文件记录"删除文件记录类型转换
 */
class FilesFragmentDelFileTurnsType internal constructor() : TypeToken<List<LocalFileBean?>?>()
