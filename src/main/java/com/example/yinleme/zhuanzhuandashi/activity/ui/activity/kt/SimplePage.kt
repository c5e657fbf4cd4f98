/*
 * Extension on any Activity that replaces its whole content with the shared simple layout and
 * makes the back control finish the activity. Callers may style the returned body view further.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R

/**
 * The plain page of the small screens: activity_simple_page with [title], [content] and a back
 * button. Returns the content view.
 */
fun Activity.showSimplePage(title: CharSequence, content: CharSequence): TextView {
    setContentView(R.layout.activity_simple_page)
    findViewById<View>(R.id.simple_page_back).setOnClickListener { finish() }
    findViewById<TextView>(R.id.simple_page_title).text = title
    val view = findViewById<TextView>(R.id.simple_page_content)
    view.text = content
    return view
}
