/*
 * Builds a Drawable that repeats a text across a view's whole background, rotated -30 degrees
 * around the centre of its bounds, and installs it with setBackground. Alpha and colour-filter
 * calls go straight to the one Paint, so fading the background fades the watermark too. Null text
 * becomes an empty string, and then nothing is drawn.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Watermark background: the text drawn rotated and tiled in faint grey.
 */
public class WaterMarkTextUtil {

    public void setWaterMarkTextBg(View view, Context context, String text) {
        view.setBackground(new WaterMarkDrawable(context, text));
    }

    private static class WaterMarkDrawable extends Drawable {
        private static final float DEGREES = -30;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String mText;

        WaterMarkDrawable(Context context, String text) {
            mText = text == null ? "" : text;
            mPaint.setColor(0x1A000000);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
        }

        @Override
        public void draw(Canvas canvas) {
            if (mText.length() == 0) {
                return;
            }
            Rect bounds = getBounds();
            float textWidth = mPaint.measureText(mText);
            // Columns are two text widths apart, which leaves a gap one text width wide, and rows
            // are five text sizes apart; e.g. a 42px text size puts rows 210px apart.
            float stepX = textWidth * 2;
            float stepY = mPaint.getTextSize() * 5;
            // 旋转后用对角线长度铺满，保证四角都有水印
            float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
            canvas.save();
            canvas.rotate(DEGREES, bounds.exactCenterX(), bounds.exactCenterY());
            // Both loops cover a square whose side is the diagonal, centred on the bounds, so no
            // corner is left bare after rotation; e.g. 300x400 bounds give a 500px square.
            for (float y = bounds.exactCenterY() - diagonal / 2; y < bounds.exactCenterY() + diagonal / 2; y += stepY) {
                for (float x = bounds.exactCenterX() - diagonal / 2; x < bounds.exactCenterX() + diagonal / 2; x += stepX) {
                    canvas.drawText(mText, x, y, mPaint);
                }
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
