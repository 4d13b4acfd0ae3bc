/*
 * A padded, centred grey TextView whose text shows one of three states set by SpringView: pulling,
 * past the release distance, or working. Any value other than release or working shows the pull
 * text.
 */
package com.ixtalor.paysdk.view.spring;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 下拉刷新的头部，文字随SpringView的状态变化
 */
public class SimpleHeader extends TextView {

    /**
     * Starts at -1, which no state uses, so the constructor's setState(STATE_PULL) gets past the
     * equality check and sets the first text.
     */
    private int state = -1;
    // 下拉（上拉）、释放、进行中三种状态的文字
    private final String pullText;
    private final String releaseText;
    private final String workingText;

    public SimpleHeader(Context context) {
        this(context, "下拉刷新", "释放刷新", "正在刷新...");
    }

    SimpleHeader(Context context, String pullText, String releaseText, String workingText) {
        super(context);
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.workingText = workingText;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(Color.GRAY);
        setState(SpringView.STATE_PULL);
    }

    void setState(int state) {
        // Skips setText when the state is unchanged, since SpringView calls this on every drag
        // move and every offset update.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (state) {
            case SpringView.STATE_RELEASE:
                setText(releaseText);
                break;
            case SpringView.STATE_WORKING:
                setText(workingText);
                break;
            default:
                setText(pullText);
                break;
        }
    }
}
