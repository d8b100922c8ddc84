/*
 * Keeps a content view's height equal to the bottom edge of the window's visible frame, so the
 * view shrinks above the soft keyboard instead of being covered by it. A global-layout listener
 * re-measures on every layout pass and writes a new height into the view's layout params only when
 * the value changed.
 */
package com.bellelia.app;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Android 软键盘弹出遮挡 WebView 底部按钮问题解决
 */
public class AndroidBug5497Workaround {
    private int usableHeightPrevious;
    private View mChildOfContent;
    private ViewGroup.LayoutParams frameLayoutParams;

    /** * 解决底部被软键盘遮挡的bug * @param view */
    public static void assistActivity(View view) {
        new AndroidBug5497Workaround(view);
    }

    private AndroidBug5497Workaround(View content) {
        if(content != null){
            mChildOfContent = content;
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = mChildOfContent.getLayoutParams();
        }
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always sets an explicit
        // height.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }
}
