/*
 * Watches the activity's content child on every global layout and shrinks its height to the
 * visible window area while much of the window is hidden, restoring MATCH_PARENT afterwards. The
 * listener keeps the instance alive, so one assistActivity call is enough, but it must come after
 * the layout is set, because with no content child nothing is registered.
 */
package com.example.yinleme.zhuanzhuandashi.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Full-screen (translucent status bar) windows do not shrink for the soft keyboard
 * (Android issue 5497). This shrinks the activity's content to the visible area instead.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final FrameLayout.LayoutParams params;
    private int previousHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        params = child == null ? null : (FrameLayout.LayoutParams) child.getLayoutParams();
        if (child == null) {
            return;
        }
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The visible frame's bottom stands for the visible height; an unchanged value returns
        // early, so the requestLayout below cannot keep retriggering this listener.
        int visible = r.bottom;
        if (visible == previousHeight || visible <= 0) {
            return;
        }
        int full = child.getRootView().getHeight();
        int hidden = full - visible;
        // More than a quarter hidden counts as a keyboard. Example: root 2000 and visible bottom
        // 1200 hide 800, which is over 500, so the child becomes 1200 tall.
        if (hidden > full / 4) {
            params.height = visible; // keyboard shown
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        child.requestLayout();
        previousHeight = visible;
    }
}
