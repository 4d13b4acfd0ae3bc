/*
 * Loads the signed-in user's coupon list from the coupon endpoint, sending type "2", into a
 * pull-to-refresh list that pages. onCreateView binds the views and the adapter, then initData
 * asks for page 1. A pull-down repeats initData and a pull-up calls loadMore for the next page.
 * Both requests go through HttpCom with this fragment as the callback. The tag sent with each
 * request ("getMyCoupon" or "moreMyCoupon") decides in onSuccess whether the parsed rows replace
 * the adapter's rows or are appended, and after a first-page reply either the list or the no-data
 * panel is shown.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.CouponUsedListAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.spring.SimpleFooter;
import com.ixtalor.paysdk.view.spring.SimpleHeader;
import com.ixtalor.paysdk.view.spring.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/*已使用优惠券*/
public class CouponUsedFragment extends XTBaseFragment implements NetWorkCallback {

	private static String TAG = "CouponUsedFragment";
	private CouponUsedListAdapter couponUsedListAdapter;
	/**
	 * Page number last asked for. initData resets it to 1 and loadMore raises it before sending,
	 * so after a refresh the first pull-up asks for page 2 and the next one for page 3.
	 */
	private int page = 1;
	private SpringView xt_voucher_spring;
	private ListView xt_voucher_list;
	private RelativeLayout layoutNoDataRoot;
	private TextView tvNoData;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout("xt_fragment_coupon_unused"), container, false);
		// initView must run before initData, because the reply callbacks write to the spring view,
		// the panel and the adapter that initView assigns.
		initView(view);
		initListener();
		initData();
		return view;
	}

	private void initView(View view) {
		xt_voucher_spring = view.findViewById(getId("xt_voucher_spring"));
		xt_voucher_list = view.findViewById(getId("xt_voucher_list"));
		layoutNoDataRoot = view.findViewById(getId("xt_layout_no_data_root"));
		tvNoData = view.findViewById(getId("xt_tv_no_data"));

		xt_voucher_spring.setType(SpringView.Type.FOLLOW);
		// This listener is what turns a pull-down into initData and a pull-up into loadMore.
		xt_voucher_spring.setListener(onFreshListener);
		xt_voucher_spring.setHeader(new SimpleHeader(getActivity()));
		xt_voucher_spring.setFooter(new SimpleFooter(getActivity()));
		
		// One adapter serves the fragment's whole life: setData replaces its rows and addData
		// appends to them.
		couponUsedListAdapter = new CouponUsedListAdapter(getActivity());

		xt_voucher_list.setAdapter(couponUsedListAdapter);

	}

	private void initListener() {

	}

	/**
	 * Starts over from page 1. With no user model or an empty token, no request is sent and only a
	 * toast is shown.
	 */
	private void initData() {
		page = 1;
		final LoginUserModel userModel = LoginUserModel.getInstance();
		if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
			Map<String, String> params = new HashMap<>();
			params.put("token", userModel.getToken());
			params.put("type", "2");
			params.put("page", page + "");
			// onSuccess matches this tag to treat the reply as a first page.
			HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "getMyCoupon");
		} else {
			ToastUtil.show(getActivity(), "请先登录");
		}
	}

	private void loadMore() {
		// page is raised before the login check, so it advances even when no request is sent.
		page++;
		LoginUserModel userModel = LoginUserModel.getInstance();
		if (userModel != null && !TextUtils.isEmpty(userModel.getToken())) {
			Map<String, String> params = new HashMap<>();
			params.put("token", userModel.getToken());
			params.put("type", "2");
			params.put("page", page + "");
			HttpCom.POST(NetRequestURL.getMyCoupon, this, params, "moreMyCoupon");
		} else {
			ToastUtil.show(getActivity(), "请先登录");
		}
	}

	/**
	 * A pull-down restarts from page 1 and a pull-up fetches the page after the last one asked
	 * for.
	 */
	SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
		@Override
		public void onRefresh() {
			initData();
		}

		@Override
		public void onLoadmore() {
			loadMore();
		}
	};

	@Override
	public void onSuccess(String result, String tag) {
		// Ending the pull state first stops the header or footer animation whatever the reply
		// holds.
		xt_voucher_spring.onFinishFreshAndLoad();
		LogUtils.i(TAG, tag+":"+result);
		if (tag.equals("getMyCoupon")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only code 1 counts as success. Any other code shows the server's msg in a toast
				// and leaves the list and the panels as they were.
				if (jsonObject.optInt("code") == 1) {
					// Here the rows are a plain array under data. If data is missing or is not an
					// array, the result is null and the code shows the empty panel rather than
					// entering the catch.
					JSONArray dataArray = jsonObject.optJSONArray("data");
					if (dataArray != null && dataArray.length() > 0) {
						List<PcenterCouponBean> beanList = new ArrayList<>();
						for (int i = 0; i < dataArray.length(); i++) {
							PcenterCouponBean couponBean = new PcenterCouponBean();
							JSONObject jsonObjectData = dataArray.optJSONObject(i);
							couponBean.setGame_name(jsonObjectData.optString("game_name"));
							couponBean.setGame_id(jsonObjectData.optInt("game_id"));
							couponBean.setName(jsonObjectData.optString("name"));
							couponBean.setCoupon_id(jsonObjectData.optInt("coupon_id"));
							couponBean.setAmount(jsonObjectData.optString("amount"));
							couponBean.setStartfee(jsonObjectData.optString("startfee"));
							couponBean.setStarttime(jsonObjectData.optLong("starttime"));
							couponBean.setEndtime(jsonObjectData.optLong("endtime"));
							couponBean.setStatus(jsonObjectData.optInt("status"));
							couponBean.setCondition(jsonObjectData.optString("condition"));
							couponBean.setReasons(jsonObjectData.optString("reasons"));
							couponBean.setRange(jsonObjectData.optString("range"));
							// endtime is read twice, as a number for setEndtime and as text for
							// setExpire; for example 86400 gives the long 86400 and the string
							// "86400".
							couponBean.setExpire(jsonObjectData.optString("endtime"));
							beanList.add(couponBean);
						}
						// setData replaces the rows, so a refresh drops the pages that earlier
						// pull-ups added.
						couponUsedListAdapter.setData(beanList);
						layoutNoDataRoot.setVisibility(View.GONE);
						xt_voucher_spring.setVisibility(View.VISIBLE);
					} else {
						layoutNoDataRoot.setVisibility(View.VISIBLE);
						tvNoData.setText("暂无已使用优惠券");
						xt_voucher_spring.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.show(getActivity(), jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.e(TAG, tag+":数据解析异常");
				layoutNoDataRoot.setVisibility(View.VISIBLE);
				tvNoData.setText("暂无已使用优惠券");
				xt_voucher_spring.setVisibility(View.GONE);
			}
		} else if (tag.equals("moreMyCoupon")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("code") == 1) {
					JSONArray dataArray = jsonObject.optJSONArray("data");
					if (dataArray != null && dataArray.length() > 0) {
						List<PcenterCouponBean> beanList = new ArrayList<>();
						for (int i = 0; i < dataArray.length(); i++) {
							PcenterCouponBean couponBean = new PcenterCouponBean();
							JSONObject jsonObjectData = dataArray.optJSONObject(i);
							couponBean.setGame_name(jsonObjectData.optString("game_name"));
							couponBean.setGame_id(jsonObjectData.optInt("game_id"));
							couponBean.setName(jsonObjectData.optString("name"));
							couponBean.setCoupon_id(jsonObjectData.optInt("coupon_id"));
							couponBean.setAmount(jsonObjectData.optString("amount"));
							couponBean.setStartfee(jsonObjectData.optString("startfee"));
							couponBean.setStarttime(jsonObjectData.optLong("starttime"));
							couponBean.setEndtime(jsonObjectData.optLong("endtime"));
							couponBean.setStatus(jsonObjectData.optInt("status"));
							couponBean.setCondition(jsonObjectData.optString("condition"));
							couponBean.setReasons(jsonObjectData.optString("reasons"));
							couponBean.setRange(jsonObjectData.optString("range"));
							couponBean.setExpire(jsonObjectData.optString("endtime"));
							beanList.add(couponBean);
						}
						// addData appends the later page below the rows already shown.
						couponUsedListAdapter.addData(beanList);
					} else {
						// An empty later page only shows a toast. The rows stay, and page keeps
						// its raised value.
						ToastUtil.show(getActivity(), "没有更多了~");
					}
				} else {
					ToastUtil.show(getActivity(), jsonObject.optString("msg"));
				}
			} catch (JSONException e) {
				// A body that cannot be parsed on a later page is only logged, and the list is
				// left as it was.
				e.printStackTrace();
				LogUtils.e(TAG, tag+":数据解析异常");
			}
		}
	}

	@Override
	public void onFailure(String result, String tag) {
		// A failed first or later page both hide the list behind the network-error panel. page is
		// not changed.
		xt_voucher_spring.onFinishFreshAndLoad();
		layoutNoDataRoot.setVisibility(View.VISIBLE);
		tvNoData.setText("网络异常");
		xt_voucher_spring.setVisibility(View.GONE);
		LogUtils.e(TAG,tag+"--->:"+result);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex, String tag) {
		// A cancelled request only ends the pull state; the views and page stay as they are.
		xt_voucher_spring.onFinishFreshAndLoad();
		LogUtils.e(TAG,":取消网络请求");
	}
}
