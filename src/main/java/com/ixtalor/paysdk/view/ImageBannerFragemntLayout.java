/*
 * Stacks one full-size ImageView per URL beneath a row of dots and shows one image at a time. A
 * self-reposting Runnable advances the image every three seconds. Images and dots are created in
 * matching order, and show() updates both by the same index. addBitmaps appends to what is already
 * there, so a new list needs removeBanner first to keep click positions and dots aligned.
 */
package com.ixtalor.paysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtalor.paysdk.callback.ImageClickCallback;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每个url一张图，自动轮流显示，底部圆点指示当前页，点击回调当前图片的位置
 */
public class ImageBannerFragemntLayout extends FrameLayout {

    private static final long INTERVAL = 3000;

    private final List<ImageView> images = new ArrayList<>();
    private final LinearLayout dotLayout;
    private ImageClickCallback imageClick;
    /**
     * Index of the visible image. It stays below images.size() because show() only receives 0 or a
     * value taken modulo the size.
     */
    private int current;

    private final Runnable nextTask = new Runnable() {
        @Override
        public void run() {
            // Wraps after the last image, e.g. with 3 images: 0, 1, 2, 0. This task is posted only
            // when there are at least two images, so the modulo never divides by zero.
            show((current + 1) % images.size());
            postDelayed(this, INTERVAL);
        }
    };

    public ImageBannerFragemntLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotLayout = new LinearLayout(context);
        dotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dotLayout, params);
    }

    public void setImageClick(ImageClickCallback imageClick) {
        this.imageClick = imageClick;
    }

    /**
     * 移除所有图片，停止轮播
     */
    public void removeBanner() {
        removeCallbacks(nextTask);
        for (ImageView imageView : images) {
            removeView(imageView);
        }
        images.clear();
        dotLayout.removeAllViews();
        current = 0;
    }

    /**
     * 按url加载图片，从第一张开始轮播
     */
    public void addBitmaps(List<String> urls) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();
        for (int i = 0; i < urls.size(); i++) {
            // Anonymous classes can only capture effectively final locals, so each listener keeps
            // its own index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClick != null) {
                        imageClick.imageClick(position);
                    }
                }
            });
            //图片在圆点下面
            addView(imageView, images.size(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            images.add(imageView);
            x.image().bind(imageView, urls.get(i), options);

            // Dot i is added in the same pass as image i, which show() relies on when it calls
            // getChildAt(i).
            View dot = new View(getContext());
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dp(6), dp(6));
            dotParams.leftMargin = dp(3);
            dotParams.rightMargin = dp(3);
            dotLayout.addView(dot, dotParams);
        }
        show(0);
        startLoop();
    }

    private void show(int index) {
        current = index;
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setVisibility(i == index ? VISIBLE : GONE);
            // A new oval is built for every dot on each switch, and only the current index gets
            // Color.WHITE.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == index ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            dotLayout.getChildAt(i).setBackground(dot);
        }
    }

    private void startLoop() {
        // Clearing any pending post first means calls from both addBitmaps and onAttachedToWindow
        // cannot queue two runners, which would double the speed.
        removeCallbacks(nextTask);
        if (images.size() > 1) {
            postDelayed(nextTask, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps the Runnable from reposting while the view is detached;
        // onAttachedToWindow restarts it.
        removeCallbacks(nextTask);
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
