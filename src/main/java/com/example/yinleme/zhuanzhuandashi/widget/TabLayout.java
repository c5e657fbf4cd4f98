/*
 * Builds one centred TextView for each Tab, each given an equal weight of the row, and tracks the
 * selected index into tabs, whose order matches the child views. Clicks go through selectTab. It
 * recolours the texts, has dispatchDraw redraw the underline and then informs listeners. The first
 * addTab selects its tab silently, and selected stays -1 until then.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small horizontal tab strip: tabs share the width equally, the selected one is coloured and
 * underlined. The first tab added is selected (without telling the listeners).
 */
public class TabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = Color.parseColor("#3C76F8");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    /**
     * Index into tabs; at -1 dispatchDraw draws no indicator.
     */
    private int selected = -1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        private CharSequence text;
        private TextView view;

        /**
         * A tab not yet added has no view, so the text is only stored, and addTab applies it
         * later.
         */
        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.setText(text);
            }
            return this;
        }

        public CharSequence getText() {
            return text;
        }
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = dp(2);
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(final Tab tab) {
        TextView tv = new TextView(getContext());
        tv.setText(tab.text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setPadding(dp(8), dp(10), dp(8), dp(10));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(tab, true);
            }
        });
        // The view is linked before the tab joins the list, because updateColors reads every
        // listed tab's view.
        tab.view = tv;
        tabs.add(tab);
        addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (selected < 0) {
            selectTab(tab, false);
        } else {
            updateColors();
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener l) {
        // Null and repeated listeners are ignored, so each is called once per change.
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public int getSelectedTabPosition() {
        return selected;
    }

    private void selectTab(Tab tab, boolean notify) {
        int index = tabs.indexOf(tab);
        // A Tab made by newTab but never added has no index and changes nothing.
        if (index < 0) {
            return;
        }
        int old = selected;
        selected = index;
        updateColors();
        invalidate();
        if (!notify) {
            return;
        }
        // Iterating over a copy lets a listener add another listener during its callback. Clicking
        // the selected tab gives only onTabReselected; otherwise each listener gets the old tab's
        // onTabUnselected before onTabSelected.
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old == index) {
                l.onTabReselected(tab);
            } else {
                if (old >= 0) {
                    l.onTabUnselected(tabs.get(old));
                }
                l.onTabSelected(tab);
            }
        }
    }

    private void updateColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setTextColor(i == selected ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < tabs.size()) {
            View v = tabs.get(selected).view;
            // The underline covers the middle half of the tab: a 200 px tab gets 50 px insets, so
            // a 100 px bar along the strip's bottom edge.
            float inset = v.getWidth() / 4f;
            canvas.drawRect(v.getLeft() + inset, getHeight() - indicatorHeight,
                    v.getRight() - inset, getHeight(), indicatorPaint);
        }
    }
}
