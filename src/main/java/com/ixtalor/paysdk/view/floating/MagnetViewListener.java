package com.ixtalor.paysdk.view.floating;

/**
 * 悬浮球事件回调
 */
public interface MagnetViewListener {

    /**
     * 悬浮球从界面上移除时调用
     */
    void onRemove(FloatingMagnetView magnetView);

    /**
     * 点击悬浮球（没有拖动）时调用
     */
    void onClick(FloatingMagnetView magnetView);
}
