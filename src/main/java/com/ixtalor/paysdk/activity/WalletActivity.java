/*
 * Shows the user's wallet: balance and welfare-coin labels, plus a pull-to-refresh list of
 * transactions filtered by a type chosen from a popup. onCreate finds the views, wires the
 * listeners and sends two POSTs. Both replies come back through onSuccess or onFailure and are
 * told apart by the method tag given to HttpCom.POST. Refresh and load-more share the page and
 * code fields, so a pull-down or a filter change restarts at page 1 while load-more steps forward.
 * Tapping the coin or pay label embeds another activity's window in a static frame, which
 * WelfareDescriptionActivity hides again through hideFrameLayout.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.WalletDescriptionTypeAdapter;
import com.ixtalor.paysdk.adapter.WalletDetailsAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.WalletDetailsBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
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

/**
 * 我的钱包--Activity
 */
public class WalletActivity extends XTBaseActivity implements NetWorkCallback {
	private static String TAG = "WalletActivity";
	private LinearLayout ll_back;
	private TextView tvOver, xtPay, tvWelfareCoin, tvCondition;
	private SpringView springView;
	private ListView listView;
	private RelativeLayout layoutNoDataRoot;
	private TextView tvNoData;
	/**
	 * Static so that the static hideFrameLayout can reach it from other classes. It holds at most
	 * one embedded window, because both click paths clear it before adding.
	 */
	private static FrameLayout frameLayoutGroup;

	/**
	 * Sent as the code parameter of every list request: "all", "income" or "expenditure", as
	 * picked in the popup list.
	 */
	private String code = "all"; //交易类型
	/**
	 * 1-based page of the transaction list: reset by loadWalletDetail, raised by
	 * loadMoreWalletDetail, and lowered again when a load-more is refused or fails.
	 */
	private int page = 1; //第几页

	private WalletDetailsAdapter walletDetailsAdapter;
	/**
	 * Runs the child activities whose decor views are shown in frameLayoutGroup; the true argument
	 * keeps at most one of them resumed.
	 */
	final LocalActivityManager localActivityManager = new LocalActivityManager(
			this, true);
	/**
	 * Balance text from the last accepted wallet-info reply, passed to the recharge screen as the
	 * "money" extra; it stays "0.00" until that reply arrives.
	 */
	private String money = "0.00";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("xt_activity_wallet"));
		localActivityManager.dispatchCreate(savedInstanceState);
		// initView must run first because the listeners and the reply handlers use the views and
		// the adapter it sets up; initData goes last so that replies find everything in place.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		frameLayoutGroup = findViewById(getId("xt_frame_layout_wallet_group"));
		ll_back = findViewById(getId("ll_back"));
		tvOver = findViewById(getId("xt_tv_over"));
		tvWelfareCoin = findViewById(getId("xt_tv_welfare_coin"));
		xtPay = findViewById(getId("xt_tv_pay"));
		tvCondition = findViewById(getId("xt_tv_condition"));
		springView = findViewById(getId("xt_wallet_spring"));
		listView = findViewById(getId("xt_wallet_list"));

		layoutNoDataRoot = findViewById(getId("xt_layout_no_data_root"));
		tvNoData = findViewById(getId("xt_tv_no_data"));

		springView.setType(SpringView.Type.FOLLOW);
		// onFreshListener is a field initializer, so it is already set when onCreate runs even
		// though it is declared further down.
		springView.setListener(onFreshListener);
		springView.setHeader(new SimpleHeader(WalletActivity.this));
		springView.setFooter(new SimpleFooter(WalletActivity.this));

		walletDetailsAdapter = new WalletDetailsAdapter(WalletActivity.this);
		listView.setAdapter(walletDetailsAdapter);
	}

	private void initListener() {
		tvCondition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// isShowPopwind records whether the popup is open, and the arrow on tvCondition
				// flips between down and up with it. Dismissing the popup also fires its dismiss
				// listener, which resets the flag and the arrow again.
				if (isShowPopwind) {
					if (popWnd != null) {
						popWnd.dismiss();
					}
					isShowPopwind = false;
					setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCondition);
				} else {
					showPopWind(tvCondition);
					isShowPopwind = true;
					setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCondition);
				}
			}
		});

		tvWelfareCoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPopwind();
				// Detaches the previously embedded window, since a view can only have one parent
				// and the frame shows one screen at a time.
				frameLayoutGroup.removeAllViews();
				Intent intent = new Intent(WalletActivity.this,
						WelfareDescriptionActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, LocalActivityManager destroys a running child
				// under the same id and starts a new one, so every tap creates a fresh screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				frameLayoutGroup.addView(localActivityManager
						.startActivity("WelfareDescriptionActivity", intent)
						.getDecorView());
				showFrameLayout();
			}
		});

		xtPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissPopwind();
				frameLayoutGroup.removeAllViews();
				Intent intent = new Intent(WalletActivity.this, BalanceRechargeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Whatever analyzeWalletInfo last stored, or "0.00" if the info reply has not been
				// accepted yet.
				intent.putExtra("money", money);
				BalanceRechargeActivity.setContext(WalletActivity.this);
				frameLayoutGroup.addView(localActivityManager
						.startActivity("BalanceRechargeActivity", intent)
						.getDecorView());
				showFrameLayout();
			}
		});

		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the popup before leaving also resets the filter arrow through the
				// popup's dismiss listener.
				dismissPopwind();
				AccountActivity.hideFrameLayout();
			}
		});
	}

	//开始网络请求
	protected void initData() {
		LoginUserModel loginUserModel = LoginUserModel.getInstance();
		// Without a token, only a toast is shown. loadWalletDetail still runs in both cases and
		// makes its own token check.
		if(loginUserModel==null||TextUtils.isEmpty(loginUserModel.getToken())){
			ToastUtil.show(WalletActivity.this, "请先登录");
		}else{
			Map<String, String> params = new HashMap<>();
			params.put("token", loginUserModel.getToken());
			HttpCom.POST(NetRequestURL.getWalletUserInfo, WalletActivity.this, params, "getWalletUserInfo");//我的钱包用户信息
		}
		loadWalletDetail();
	}

	/**
	 * 刷新网络数据
	 */
	private void loadWalletDetail(){
		LoginUserModel loginUserModel = LoginUserModel.getInstance();
		if(loginUserModel==null||TextUtils.isEmpty(loginUserModel.getToken())){
			ToastUtil.show(WalletActivity.this, "请先登录");
		}else{
			// A pull-down or a filter change always asks for page 1, and analyzeWalletDetail
			// replaces the adapter's rows with the reply.
			page = 1;
			Map<String, String> params = new HashMap<>();
			params.put("token",loginUserModel.getToken());
			params.put("page",page+"");
			params.put("code", code);
			HttpCom.POST(NetRequestURL.getParkingList, WalletActivity.this, params, "getParkingList"); //钱包流水
		}
	}

	/**
	 * 加载更多
	 */
	private void loadMoreWalletDetail(){
		LoginUserModel loginUserModel = LoginUserModel.getInstance();
		if(loginUserModel==null||TextUtils.isEmpty(loginUserModel.getToken())){
			ToastUtil.show(WalletActivity.this, "请先登录");
		}else{
			// The page is raised before sending: from page 2 this asks for page 3, and a refused
			// or failed reply brings it back to 2. The "getParkingListMore" tag sends the reply to
			// the append path.
			page++;
			Map<String, String> params = new HashMap<>();
			params.put("token",loginUserModel.getToken());
			params.put("page",page+"");
			params.put("code", code);
			HttpCom.POST(NetRequestURL.getParkingList, WalletActivity.this, params, "getParkingListMore"); //钱包流水
		}
	}

	private void analyzeWalletInfo(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only code 1 is accepted; any other reply leaves the labels and money unchanged.
			if(jsonObject.optInt("code") == 1) {
				JSONObject dataObject = jsonObject.optJSONObject("data");
				money = dataObject.optString("money"); //余额(元)
				String welfare = dataObject.optString("welfare");//福利币(个)
				tvWelfareCoin.setText(welfare);
				tvOver.setText(money);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the list with page 1. A code other than 1 leaves the list as it is. An empty or
	 * missing list shows the no-data panel and hides the spring view, which can then be reloaded
	 * only through the filter popup, since a non-empty reply shows it again.
	 */
	private void analyzeWalletDetail(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("code") != 1) {
				return;
			}
			JSONObject data = jsonObject.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if(jsonArray!=null && jsonArray.length() > 0) {
				List<WalletDetailsBean> walletDetailsList = new ArrayList<>();
				// Each entry is copied field by field with the opt getters, so a missing key gives
				// 0 or an empty string instead of an exception.
				for (int i = 0; i < jsonArray.length(); i++) {
					WalletDetailsBean walletDetailsBean = new WalletDetailsBean();
					JSONObject walletDetailsObject = jsonArray.optJSONObject(i);
					walletDetailsBean.setId(walletDetailsObject.optInt("id"));
					walletDetailsBean.setAmount(walletDetailsObject.optString("amount"));
					walletDetailsBean.setUser_id(walletDetailsObject.optInt("user_id"));
					walletDetailsBean.setType(walletDetailsObject.optString("type"));
					walletDetailsBean.setTransaction_money_records_type(walletDetailsObject.optString("transaction_money_records_type"));
					walletDetailsBean.setTransaction_money_records_id(walletDetailsObject.optInt("transaction_money_records_id"));
					walletDetailsBean.setCreatetime(walletDetailsObject.optString("createtime"));
					walletDetailsBean.setTitle(walletDetailsObject.optString("title"));
					walletDetailsList.add(walletDetailsBean);
				}

				walletDetailsAdapter.setData(walletDetailsList);
				layoutNoDataRoot.setVisibility(View.GONE);
				springView.setVisibility(View.VISIBLE);
			}else {
				layoutNoDataRoot.setVisibility(View.VISIBLE);
				tvNoData.setText("暂无数据");
				springView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends a load-more page. An empty page keeps the rows and only shows a toast; a refused one
	 * takes the page number back.
	 */
	private void analyzeWalletDetailMore(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.optInt("code") != 1) {
				page--;
				return;
			}
			JSONObject data = jsonObject.optJSONObject("data");
			JSONArray jsonArray = data.optJSONArray("list");
			if(jsonArray!=null && jsonArray.length() > 0) {
				List<WalletDetailsBean> walletDetailsList = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					WalletDetailsBean walletDetailsBean = new WalletDetailsBean();
					JSONObject walletDetailsObject = jsonArray.optJSONObject(i);
					walletDetailsBean.setId(walletDetailsObject.optInt("id"));
					walletDetailsBean.setAmount(walletDetailsObject.optString("amount"));
					walletDetailsBean.setUser_id(walletDetailsObject.optInt("user_id"));
					walletDetailsBean.setType(walletDetailsObject.optString("type"));
					walletDetailsBean.setTransaction_money_records_type(walletDetailsObject.optString("transaction_money_records_type"));
					walletDetailsBean.setTransaction_money_records_id(walletDetailsObject.optInt("transaction_money_records_id"));
					walletDetailsBean.setCreatetime(walletDetailsObject.optString("createtime"));
					walletDetailsBean.setTitle(walletDetailsObject.optString("title"));
					walletDetailsList.add(walletDetailsBean);
				}

				walletDetailsAdapter.addData(walletDetailsList);
			}else {
				ToastUtil.show(WalletActivity.this, "没有更多了~");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//网络请求成功后的回调
	@Override
	public void onSuccess(String result, String method) {
		// Every reply stops the refresh or load animation, whatever its tag. Each tag matches
		// exactly one branch.
		springView.onFinishFreshAndLoad();
		if (method.equals("getWalletUserInfo")) { //我的钱包用户信息
			LogUtils.logerI(TAG, "钱包信息：" + result);
			analyzeWalletInfo(result);
		}

		if (method.equals("getParkingList")) { //钱包流水
			LogUtils.logerI(TAG, "钱包明细：" + result);
			analyzeWalletDetail(result);
		}

		if (method.equals("getParkingListMore")) { //钱包流水
			LogUtils.logerI(TAG, "更多钱包明细：" + result);
			analyzeWalletDetailMore(result);
		}
	}

	//网络请求失败后的回调
	@Override
	public void onFailure(String result, String method) {
		// Failures stop the refresh animation and log; the list and labels stay as they were, and
		// a later page that failed is asked for again by the next pull.
		springView.onFinishFreshAndLoad();
		LogUtils.e(TAG, method + "--->:" + result);
		if (method.equals("getParkingListMore")) {
			page--;
		}
	}

	@Override
	public void onCancelled(Callback.CancelledException cex, String method) {
		springView.onFinishFreshAndLoad();
		LogUtils.e(TAG, ":取消网络请求");
	}

	/**
	 * Flag behind the tvCondition toggle; the popup's dismiss listener sets it back to false.
	 */
	private boolean isShowPopwind = false;

	/**
	 * Static so that the static dismissPopwind can close it from other classes. It holds the most
	 * recently built popup, and each showPopWind replaces it.
	 */
	private static PopupWindow popWnd;
	/**
	 * Inflates fresh content on each call, makes the popup as wide as the anchor, and shows it
	 * below the anchor shifted by -20 and -30 pixels. Its dismiss listener puts the down arrow
	 * back on the anchor.
	 */
	private void showPopWind(final TextView anchor){
		//加载popwindow布局
		View view = LayoutInflater.from(this).inflate(getLayout("xt_popwind_wallet_type"), null);
		setList((ListView) view.findViewById(getId("list")));
		popWnd = new PopupWindow(WalletActivity.this);
		popWnd.setContentView(view);
		popWnd.setWidth(anchor.getWidth());
		popWnd.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popWnd.setOutsideTouchable(false);
		popWnd.setBackgroundDrawable(new BitmapDrawable());
		popWnd.showAsDropDown(anchor,-20,-30);
		popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowPopwind = false;
				setTextDrawbale(getResources().getDrawable(getDrawable("xt_wallet_down")), anchor);
			}
		});
	}

	private void setList(ListView list){
		final List<String> names = new ArrayList<>();
		// The list positions map to the filter codes: 0 is all, 1 is income, 2 is expenditure.
		names.add("全部");
		names.add("收入");
		names.add("支出");
		final WalletDescriptionTypeAdapter adapter = new WalletDescriptionTypeAdapter(this, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String string = names.get(position);
				switch (string) {
					case "全部":
						code = "all";
						break;

					case "收入":
						code = "income";
						break;

					case "支出":
						code = "expenditure";
						break;
				}
				// Reloads from page 1 with the new code, shows the chosen label, and dismisses the
				// popup, whose listener then resets the flag and the arrow.
				loadWalletDetail();
				tvCondition.setText(string);
				popWnd.dismiss();
			}
		});
	}

	/**
	 * 设置TextView图片
	 * @param drawable
	 * @param textView
	 */
	private void setTextDrawbale(Drawable drawable, TextView textView){
		//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(null, null,drawable, null);
	}

	/**
	 * Pull-down reloads page 1 and replaces the rows; pull-up fetches the next page and appends
	 * it.
	 */
	SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener(){

		@Override
		public void onRefresh() {
			loadWalletDetail();
		}

		@Override
		public void onLoadmore() {
			loadMoreWalletDetail();
		}
	};

	/**
	 * Making the frame clickable lets it take taps, so the wallet views underneath do not react
	 * while a child screen is shown.
	 */
	public void showFrameLayout() {
		if (frameLayoutGroup != null) {
			frameLayoutGroup.setVisibility(View.VISIBLE);
			frameLayoutGroup.setClickable(true);
		}
	}

	/**
	 * Reverses showFrameLayout. INVISIBLE keeps the frame's layout space, and the null check
	 * covers calls made before any WalletActivity has set the field.
	 */
	public static void hideFrameLayout() {
		if (frameLayoutGroup != null) {
			frameLayoutGroup.setVisibility(View.INVISIBLE);
			frameLayoutGroup.setClickable(false);
		}
	}

	public static void dismissPopwind() {
		if (popWnd != null) {
			popWnd.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e(TAG, "WalletActivity我的钱包 onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.e(TAG, "WalletActivity我的钱包 onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.e(TAG, "WalletActivity我的钱包 onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e(TAG, "WalletActivity我的钱包 onDestroy");
	}
}
