/*
 * Shows the details of one recommended game: it reads a GameActivity and a RecommendGameBean from
 * the starting intent's serialized extras, binds the views, and fills in the icon, name, file size
 * and introduction from the bean. Its back button hides the host's full-screen frame through a
 * static GameActivity call instead of finishing this activity.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.utils.Utils;

/**
 * 推荐游戏简介页面
 */

public class RecommendInfoActivity extends XTBaseActivity {
    private static String TAG = RecommendInfoActivity.class.getSimpleName();

    private RecommendGameBean recommendGameBean;
    private GameActivity gameActivity;

    private TextView tvBack, tvGameName, tvGameSize, tvGameSynopsis, tvDownload;
    private ImageView ivGameIcon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_recommend_info"));
        gameActivity = (GameActivity) getIntent().getSerializableExtra("gameContext");
        // initData calls methods on this bean, so the starting intent must carry a
        // "recommendGameBean" extra.
        recommendGameBean = (RecommendGameBean) getIntent().getSerializableExtra("recommendGameBean");
        // The views are bound before initData fills them; reversing these calls would leave the
        // fields unset when they are used.
        initView();
        initListener();
        initData();
    }


    private void initView() {
        tvBack = findViewById(getId("xt_tv_back"));
        ivGameIcon = findViewById(getId("xt_iv_icon"));
        tvGameName = findViewById(getId("xt_tv_game_name"));
        tvGameSize = findViewById(getId("xt_tv_game_size"));
        tvGameSynopsis = findViewById(getId("xt_tv_game_synopsis"));
        tvDownload = findViewById(getId("xt_tv_to_info"));
    }

    private void initListener() {
        //返回按钮点击
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a static method on GameActivity, not the gameActivity field, and leaves
                // this activity running.
                GameActivity.hideFrameLayoutFull();
            }
        });
    }

    /**
     * 数据填充
     */
    private void initData() {
        Utils.fillImage(ivGameIcon, recommendGameBean.getIcon());
        tvGameName.setText(recommendGameBean.getName());
        tvGameSize.setText(recommendGameBean.getFilesize());
        tvGameSynopsis.setText(recommendGameBean.getIntroduction());
    }
}
