/*
 * Shows the welfare description inside WalletActivity's frame, where it runs as an embedded child.
 * Its back control hides that frame through WalletActivity.hideFrameLayout and does not call
 * finish.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtalor.paysdk.base.XTBaseActivity;

/**
 * 福利说明
 */
public class WelfareDescriptionActivity extends XTBaseActivity {
	private LinearLayout ll_back;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("xt_activity_welfare_description"));
		ll_back = findViewById(getId("ll_back"));
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WalletActivity.hideFrameLayout();
			}
		});
	}
}
