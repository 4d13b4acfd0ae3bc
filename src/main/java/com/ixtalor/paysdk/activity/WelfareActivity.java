/*
 * Fetches welfare entries with one POST that has no parameters and lays each one out as a tile in
 * a grid, each tile half the grid's width. Tapping a tile opens a confirm dialog, and its confirm
 * button hands off through Utils.openApp. A refused reply, an empty list and a failed request all
 * show the same placeholder panel. The resume, pause and stop lifecycle calls are forwarded to the
 * LocalActivityManager.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.WelfareBean;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 福利--Activity
 */
public class WelfareActivity extends XTBaseActivity implements NetWorkCallback {
	private static final String TAG = "WelfareActivity";

	private GridLayout xtGridLayout;
	private RelativeLayout layoutNoDataRoot;
	private TextView tvNoData;
	private ImageView ivNoDataIcon;

	private final LocalActivityManager localActivityManager = new LocalActivityManager(
			this, true);

	/**
	 * Kept in a field so that the dialog's own button listeners can dismiss it; each tile tap
	 * builds a new dialog and overwrites this reference.
	 */
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("xt_activity_welfare"));
		localActivityManager.dispatchCreate(savedInstanceState);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
		tvNoData = findViewById(getId("xt_tv_no_data"));
		ivNoDataIcon = findViewById(getId("xt_iv_no_data_icon"));
		ivNoDataIcon.setImageResource(getDrawable("xt_welfare_bg"));
		xtGridLayout = findViewById(getId("xt_grid_layout"));
	}

	private void initListener() {

	}

	//开始网络请求
	private void initData() {
		// The empty map means no token is sent, so this screen loads without any login check.
		Map<String, String> params = new HashMap<>();
		HttpCom.POST(NetRequestURL.getWelfare, WelfareActivity.this, params, "getWelfare"); // 福利展示
	}

	//网络请求成功后的回调
	@Override
	public void onSuccess(String result, String method) {
		if (method.equals("getWelfare")) { //福利展示
			LogUtils.logerI(TAG, "福利数据：" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("code") == 1) {
					JSONArray data = jsonObject.optJSONArray("data");
					// For each entry, a bean is filled with the opt getters and a tile is inflated
					// and added to the grid in the same pass.
					if(data!=null && data.length() > 0){
						List<WelfareBean> welfareBeans = new ArrayList<>();
						for(int i = 0;i<data.length();i++){
							JSONObject welfareObject = data.optJSONObject(i);
							WelfareBean welfareBean = new WelfareBean();
							welfareBean.setId(welfareObject.optInt("id"));
							welfareBean.setTitle(welfareObject.optString("title"));
							welfareBean.setImage(welfareObject.optString("image"));
							welfareBean.setCreatetime(welfareObject.optString("createtime"));
							welfareBean.setUpdatetime(welfareObject.optString("updatetime"));
							welfareBean.setSort(welfareObject.optInt("sort"));
							welfareBeans.add(welfareBean);

							View itemView = LayoutInflater.from(this).inflate(getLayout("xt_welfare_item"), null);
							LinearLayout layoutRoot = itemView.findViewById(getId("xt_layout_root"));
							ImageView ivIcon = itemView.findViewById(getId("xt_iv_icon"));
							TextView tvTitle = itemView.findViewById(getId("xt_tv_title"));

							Utils.fillImage(ivIcon, welfareBean.getImage());
							tvTitle.setText(welfareBean.getTitle());

							// Uses the grid's current width: a grid 720 px wide gives tiles 360 px
							// wide, and each tile's height wraps its content.
							int width = xtGridLayout.getWidth() / 2;

							xtGridLayout.addView(itemView, width, LinearLayout.LayoutParams.WRAP_CONTENT);

							// The listener sits on the tile's inner root, so a tap anywhere on the
							// tile opens the dialog.
							layoutRoot.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirmDialog = new ConfirmDialog.Builder()
											.setTtile("提示")
											.setContent("前往APP查看更多福利")
											.setOnCancleListener(new View.OnClickListener(){

												@Override
												public void onClick(View v) {
													if (confirmDialog != null)
														confirmDialog.dismiss();
												}
											})
											.setOnConfirmListener(new View.OnClickListener(){
												@Override
												public void onClick(View v) {
													if (confirmDialog != null)
														confirmDialog.dismiss();
													Utils.openApp(WelfareActivity.this, String.format(Utils.mUri, Utils.HOME_PAGE));
												}
											})
											.show(WelfareActivity.this, getFragmentManager());
								}
							});
						}

						xtGridLayout.setVisibility(View.VISIBLE);
						layoutNoDataRoot.setVisibility(View.GONE);
						// The placeholder text is set on this branch too, so the panel reads the
						// same whenever it is shown later.
						tvNoData.setText("敬请期待");
					}else{
						layoutNoDataRoot.setVisibility(View.VISIBLE);
						tvNoData.setText("敬请期待");
						xtGridLayout.setVisibility(View.GONE);
					}
				}else{
					// A code other than 1 falls back to the same placeholder as an empty list.
					layoutNoDataRoot.setVisibility(View.VISIBLE);
					tvNoData.setText("敬请期待");
					xtGridLayout.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	//网络请求失败后的回调
	@Override
	public void onFailure(String result, String method) {
		// Only one request is ever sent, so any failure shows the placeholder without checking the
		// method tag.
		layoutNoDataRoot.setVisibility(View.VISIBLE);
		tvNoData.setText("敬请期待");
		xtGridLayout.setVisibility(View.GONE);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex, String method) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e(TAG, "onResume");
		// Pause and stop are forwarded the same way below, and dispatchPause is given true as its
		// finishing flag.
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();

	}


}
