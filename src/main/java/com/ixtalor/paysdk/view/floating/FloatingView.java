/*
 * A process-wide singleton that owns one floating ball and moves it between the content frames of
 * activities. add() creates it once from x.app(), attach() moves it into an activity's
 * android.R.id.content, and detach() removes it only if it sits in that activity. The stored
 * listener is handed to the ball on creation or replacement, so listener() and add() work in
 * either order.
 */
package com.ixtalor.paysdk.view.floating;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.xutils.x;

/**
 * 悬浮球管理：同一个按钮在各个Activity的内容区之间移动。
 * 按钮用Application创建（x.app()），不持有任何Activity，换界面时不会泄漏。
 */
public class FloatingView {

    private static volatile FloatingView sInstance;

    private FloatingMagnetView mView;
    private MagnetViewListener mListener;

    private FloatingView() {
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static FloatingView get() {
        if (sInstance == null) {
            synchronized (FloatingView.class) {
                if (sInstance == null) {
                    sInstance = new FloatingView();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建悬浮球（只创建一次），之后attach才会显示
     */
    public FloatingView add() {
        synchronized (this) {
            if (mView == null) {
                mView = new FloatingMagnetView(x.app());
                mView.setListener(mListener);
            }
        }
        return this;
    }

    /**
     * 显示在该Activity的内容区，已在别处显示时先从原处移除
     */
    public FloatingView attach(Activity activity) {
        FrameLayout container = getContainer(activity);
        // Does nothing if add() has not run yet or the ball is already in this container, so
        // repeated attach calls change nothing.
        if (mView == null || mView.getParent() == container) {
            return this;
        }
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        container.addView(mView);
        return this;
    }

    /**
     * 从该Activity移除悬浮球
     */
    public FloatingView detach(Activity activity) {
        FrameLayout container = getContainer(activity);
        if (mView != null && mView.getParent() == container) {
            container.removeView(mView);
            // onRemove fires only when this call actually removed the ball, not when the ball sits
            // in another activity.
            if (mListener != null) {
                mListener.onRemove(mView);
            }
        }
        return this;
    }

    public FloatingMagnetView getView() {
        return mView;
    }

    public FloatingView listener(MagnetViewListener listener) {
        mListener = listener;
        if (mView != null) {
            mView.setListener(listener);
        }
        return this;
    }

    private FrameLayout getContainer(Activity activity) {
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }
}
