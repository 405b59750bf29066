package com.renreria.OCRUtils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens (with its height) or closes, from the height the window has
 * left visible after each layout of the activity's content.
 */
public class KeyBordStateUtil {
    public interface onKeyBordStateListener {
        void onSoftKeyBoardShow(int height);

        void onSoftKeyBoardHide();
    }

    private final View rootView;
    private onKeyBordStateListener listener;
    private boolean isShow;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int hidden = rootView.getRootView().getHeight() - visible.bottom;
            // More than a quarter of the screen covered is taken as the keyboard, not a bar.
            boolean show = hidden > rootView.getRootView().getHeight() / 4;
            if (listener != null && show != isShow) {
                isShow = show;
                if (show) {
                    listener.onSoftKeyBoardShow(hidden);
                } else {
                    listener.onSoftKeyBoardHide();
                }
            }
        }
    };

    public KeyBordStateUtil(Activity activity) {
        rootView = activity.findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void addOnKeyBordStateListener(onKeyBordStateListener listener) {
        this.listener = listener;
    }

    public void removeOnKeyBordStateListener() {
        listener = null;
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
