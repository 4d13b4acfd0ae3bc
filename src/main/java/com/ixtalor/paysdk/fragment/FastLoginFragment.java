/*
 * Shows a single login button whose text comes from the constructor and whose clicks go to the
 * listener passed to setFastLoginClick.
 */
package com.ixtalor.paysdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseFragment;

public class FastLoginFragment extends XTBaseFragment{

	private static String TAG = "FastLoginFragment";
	private TextView xtLogin;
	private Context mContext;
	private String fastBtnStr;

	public FastLoginFragment(){

	}

	@SuppressLint("ValidFragment")
	public FastLoginFragment(Context context, String fastBtnStr){
		this.mContext = context;
		this.fastBtnStr = fastBtnStr;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout("xt_fragment_fast_login"), container, false);
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		xtLogin = view.findViewById(getId("xt_tv_login"));
	}

	private void initListener() {
		xtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are handed on to the listener given by setFastLoginClick, so that
				// listener needs to be set before the user can tap.
				mFastLoginClick.onClick(v);
			}
		});
	}

	private void initData() {
		xtLogin.setText(fastBtnStr);
	}

	/**
	 * Set from outside this class; the button's click listener reads it at click time, not when it
	 * is set.
	 */
	private View.OnClickListener mFastLoginClick;
	public void setFastLoginClick(View.OnClickListener fastLoginClick){
		this.mFastLoginClick = fastLoginClick;
	}
}
