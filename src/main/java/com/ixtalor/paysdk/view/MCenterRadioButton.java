/*
 * Hides the radio circle and centres a top drawable and its text as one block. Gravity pins the
 * block to the top, then onDraw moves the canvas down by half the leftover height.
 */
package com.ixtalor.paysdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * 菜单的tab按钮：不显示单选圆圈，drawableTop和文字作为一个整体在按钮里居中
 */
public class MCenterRadioButton extends RadioButton {

    public MCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        if (getCompoundDrawables()[1] != null) {
            //从顶部开始排，onDraw里整体下移到中间
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            setGravity(Gravity.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable top = getCompoundDrawables()[1];
        if (top != null) {
            // Block height is icon height plus drawable padding plus text lines. Example: a 400px
            // button with no padding, a 48px icon, an 8px gap and one 40px line gives 96px of
            // content, so the canvas moves down (400-96)/2 = 152px.
            float contentHeight = top.getBounds().height() + getCompoundDrawablePadding()
                    + getLineCount() * getLineHeight();
            float space = getHeight() - getPaddingTop() - getPaddingBottom() - contentHeight;
            if (space > 0) {
                canvas.translate(0, space / 2);
            }
        }
        super.onDraw(canvas);
    }
}
