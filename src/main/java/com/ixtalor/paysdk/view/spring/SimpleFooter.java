/*
 * Reuses SimpleHeader's state switching with load-more texts.
 */
package com.ixtalor.paysdk.view.spring;

import android.content.Context;

/**
 * 上拉加载的底部，文字随SpringView的状态变化
 */
public class SimpleFooter extends SimpleHeader {

    public SimpleFooter(Context context) {
        super(context, "上拉加载更多", "释放加载更多", "正在加载...");
    }
}
