/*
 * Builds a round draggable button in code and handles its own touches. A press records where the
 * finger and the view started, and travel beyond the touch slop turns the gesture into a drag that
 * moves the view within its parent. Lifting the finger either animates the view to the nearer side
 * edge or, without a drag, counts as a click. onLayout snaps it again whenever the parent's width
 * changes.
 */
package com.ixtalor.paysdk.view.floating;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 悬浮球：圆形按钮，可拖动，松手后吸附到最近的左/右边缘；点击（未拖动）回调onClick
 */
public class FloatingMagnetView extends FrameLayout {

    private static final int SIZE_DP = 48;
    private static final int MOVE_DURATION = 200;

    private MagnetViewListener mListener;
    private int mTouchSlop;
    /**
     * Finger position on screen and view position at ACTION_DOWN. A drag places the view at its
     * down position plus the finger's travel, so it does not jump under the finger.
     */
    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    /**
     * Parent width at the last snap. Starting at 0 makes the first laid-out parent always trigger
     * a snap.
     */
    private int mParentWidth;

    public FloatingMagnetView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = dp(SIZE_DP);

        //圆形背景
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#CCFF7A00"));
        bg.setStroke(dp(2), Color.WHITE);
        setBackground(bg);

        TextView text = new TextView(context);
        text.setText("菜单");
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //默认在左边缘，屏幕高度的三分之一处
        setLayoutParams(new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        // onLayout later clamps this Y into the parent's height.
        setTranslationY(getResources().getDisplayMetrics().heightPixels / 3);
        setClickable(true);
    }

    public void setListener(MagnetViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap so it cannot overwrite the positions the new gesture sets.
                animate().cancel();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates stay stable while the view itself moves; event-relative
                // ones would shift with it.
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mDragging = true;
                }
                if (mDragging) {
                    View parent = (View) getParent();
                    // Kept between 0 and the parent width minus the view's own width; e.g. a
                    // 1080px parent and a 144px ball allow x from 0 to 936.
                    setX(clamp(mDownX + dx, parent.getWidth() - getWidth()));
                    setY(clamp(mDownY + dy, parent.getHeight() - getHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    moveToEdge();
                } else {
                    // Only a release that never crossed the slop counts as a click.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    moveToEdge();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.onClick(this);
            // Returns true whenever a listener is set, whatever the superclass reported.
            return true;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //换到新界面后重新布局，onLayout里按新尺寸吸附
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //父布局尺寸变了（换界面、转屏）时直接吸附，避免跑出屏幕
        View parent = (View) getParent();
        if (parent.getWidth() > 0 && parent.getWidth() != mParentWidth) {
            mParentWidth = parent.getWidth();
            // Snaps without animation, so the ball is already at the edge when this pass draws.
            setX(edgeX());
            setY(clamp(getY(), parent.getHeight() - getHeight()));
        }
    }

    /**
     * 吸附到最近的左/右边缘
     */
    private void moveToEdge() {
        View parent = (View) getParent();
        float targetY = clamp(getY(), parent.getHeight() - getHeight());
        animate().x(edgeX()).y(targetY).setDuration(MOVE_DURATION).start();
    }

    /**
     * 离中心近的一侧边缘的x坐标
     */
    private float edgeX() {
        View parent = (View) getParent();
        // Compares centres; e.g. in a 1080px parent, a 144px ball at x=400 has its centre at 472,
        // left of 540, so it goes to x=0.
        if (getX() + getWidth() / 2f < parent.getWidth() / 2f) {
            return 0;
        }
        return Math.max(parent.getWidth() - getWidth(), 0);
    }

    private static float clamp(float value, float max) {
        // When max is negative, as with a parent smaller than the ball, the result is 0.
        return Math.max(0, Math.min(value, max));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
