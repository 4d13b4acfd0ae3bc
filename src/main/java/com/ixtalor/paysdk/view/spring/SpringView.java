/*
 * Moves the wrapped child with translationY through one offset value, positive on the header side
 * and negative on the footer side, and applyOffset positions the header and footer from that same
 * value. A gesture becomes a drag only after it passes the touch slop while the child cannot
 * scroll further that way, and the offset is then half the finger's travel. On release the view
 * springs back, or stays open with working set until onFinishFreshAndLoad.
 */
package com.ixtalor.paysdk.view.spring;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * 下拉刷新 / 上拉加载容器，包裹布局里的一个子View（ListView、ScrollView等）。
 * 子View滑到顶再下拉时显示header，滑到底再上拉时显示footer；拉过header/footer的高度后松手，
 * 回调onRefresh / onLoadmore，直到onFinishFreshAndLoad()才收起。
 */
public class SpringView extends FrameLayout {

    /**
     * OVERLAP：header/footer固定不动，内容从上面滑过；FOLLOW：header/footer跟着内容一起移动
     */
    public enum Type {
        OVERLAP, FOLLOW
    }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    //header/footer的状态
    static final int STATE_PULL = 0;     //拖动中，未到松手距离
    static final int STATE_RELEASE = 1;  //已到松手距离
    static final int STATE_WORKING = 2;  //刷新/加载中

    private static final float DRAG_RATE = 0.5f;
    private static final int BACK_DURATION = 200;

    private Type type = Type.FOLLOW;
    private OnFreshListener listener;
    private SimpleHeader header;
    private SimpleFooter footer;
    private View content;

    private int touchSlop;
    private float downY;
    /**
     * Y where the drag began rather than where the finger went down, so the offset starts at 0
     * instead of jumping by the slop.
     */
    private float dragStartY;
    private int dragDirection;  //1 下拉，-1 上拉，0 未拖动
    private boolean working;    //正在刷新或加载
    private float offset;       //内容的位移，下拉为正，上拉为负
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read here, before setHeader and setFooter insert at index 0 and shift the child order.
        content = getChildAt(0);
    }

    public void setType(Type type) {
        this.type = type;
        // Applied right away, so switching type moves an open header or footer without waiting for
        // a drag.
        applyOffset();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(SimpleHeader header) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = header;
        //放在最底层，OVERLAP时内容盖在上面
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset();
    }

    public void setFooter(SimpleFooter footer) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = footer;
        // Index 0 here too, so in OVERLAP mode the footer is drawn beneath the content.
        addView(footer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        applyOffset();
    }

    /**
     * 刷新/加载结束，收起header和footer
     */
    public void onFinishFreshAndLoad() {
        working = false;
        if (dragDirection == 0) {
            animateTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragDirection = 0;
                break;
        }
        // Returning true once a drag starts takes the rest of the gesture from the child, which
        // gets ACTION_CANCEL while onTouchEvent takes over.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                //子View不处理的按下也接住，才能收到后面的拖动
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                if (dragDirection != 0) {
                    // The offset is half the finger's travel since the drag started; e.g. 300px
                    // down gives an offset of 150px.
                    float move = (ev.getY() - dragStartY) * DRAG_RATE;
                    // Clamped to the drag's own side, so pushing a header back past the start
                    // stops at 0 instead of revealing the footer.
                    setOffset(dragDirection > 0 ? Math.max(move, 0) : Math.min(move, 0));
                    updateState();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 竖直拖动超过touchSlop，且子View在该方向滑不动了，就开始下拉/上拉
     */
    private void startDragIfNeeded(float y) {
        // No new drag starts while working, so an open header or footer cannot be pulled further
        // until onFinishFreshAndLoad.
        if (dragDirection != 0 || working) {
            return;
        }
        float dy = y - downY;
        // dy is measured from the down point, so the total travel must pass the slop before a
        // direction is chosen. A direction activates only if its header or footer is set.
        if (dy > touchSlop && header != null && !canContentScroll(-1)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && footer != null && !canContentScroll(1)) {
            dragDirection = -1;
        } else {
            return;
        }
        dragStartY = y;
        if (animator != null) {
            // Stops any spring-back so it cannot overwrite offsets set by the new drag.
            animator.cancel();
        }
    }

    /**
     * direction：-1 能否向上滑（还没到顶），1 能否向下滑（还没到底）
     */
    private boolean canContentScroll(int direction) {
        if (content instanceof AbsListView) {
            // Lists answer through canScrollList and other views through canScrollVertically, with
            // the same direction sign.
            return ((AbsListView) content).canScrollList(direction);
        }
        return content.canScrollVertically(direction);
    }

    private void updateState() {
        if (offset > 0) {
            // Switches to the release text once the offset reaches the header height; e.g. a 90px
            // header switches after 180px of finger travel.
            header.setState(offset >= header.getHeight() ? STATE_RELEASE : STATE_PULL);
        } else if (offset < 0) {
            footer.setState(-offset >= footer.getHeight() ? STATE_RELEASE : STATE_PULL);
        }
    }

    /**
     * 松手：过了header/footer高度就刷新/加载并停在该高度，否则弹回
     */
    private void release() {
        if (offset > 0 && offset >= header.getHeight()) {
            working = true;
            header.setState(STATE_WORKING);
            // Animates to exactly the header height, so the header stays fully visible while
            // working.
            animateTo(header.getHeight());
            if (listener != null) {
                // Called after the state and animation are set, so calling onFinishFreshAndLoad
                // inside onRefresh closes the header again at once.
                listener.onRefresh();
            }
        } else if (offset < 0 && -offset >= footer.getHeight()) {
            working = true;
            footer.setState(STATE_WORKING);
            animateTo(-footer.getHeight());
            if (listener != null) {
                listener.onLoadmore();
            }
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        // When the offset is already at the target, no animator runs, but setOffset still calls
        // applyOffset so the texts can reset.
        if (offset == target) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(float offset) {
        this.offset = offset;
        applyOffset();
    }

    /**
     * 按位移摆放内容、header、footer；收起时header/footer变回初始文字并隐藏
     */
    private void applyOffset() {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            // FOLLOW places the header one header height above the content's top, so it slides in
            // with the content; e.g. a 90px header at offset 45 gets -45 and is half visible.
            header.setTranslationY(type == Type.FOLLOW ? offset - header.getHeight() : 0);
            // INVISIBLE rather than GONE keeps the measured height that the offset thresholds
            // depend on.
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            // Text resets only when fully closed and not working, so a spring-back after finishing
            // keeps the working text until it lands.
            if (offset == 0 && !working) {
                header.setState(STATE_PULL);
            }
        }
        if (footer != null) {
            // Mirrors the header: the footer sits one footer height below the bottom and rises
            // with negative offsets.
            footer.setTranslationY(type == Type.FOLLOW ? offset + footer.getHeight() : 0);
            footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            if (offset == 0 && !working) {
                footer.setState(STATE_PULL);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //header/footer的高度布局后才知道
        applyOffset();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            // Stops the animator so it no longer updates a detached view.
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
