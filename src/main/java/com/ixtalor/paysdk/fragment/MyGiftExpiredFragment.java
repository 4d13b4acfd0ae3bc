/*
 * Lists the user's gifts of type "1" in pages fetched from the gift-list endpoint, with
 * pull-to-refresh and pull-to-load-more through a SpringView. A refresh resets page to 1 and posts
 * under the action name "getMyGiftList". A load-more raises page and posts under "moreMyGiftList".
 * HttpCom calls back into this fragment, and onSuccess, onFailure and onCancelled choose their
 * branch by that action name. A first page replaces the adapter's rows or shows the no-data view,
 * while later pages append rows, and the page field is the counter both request paths share.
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

import com.ixtalor.paysdk.adapter.MyGiftExpiredAdapter;
import com.ixtalor.paysdk.base.XTBaseFragment;
import com.ixtalor.paysdk.bean.GiftBean;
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
 * 已使用（过期）礼包
 */

public class MyGiftExpiredFragment extends XTBaseFragment implements NetWorkCallback {

    private static String TAG = "MyGiftExpiredFragment";

    private SpringView springView;

    private ListView listView;

    private MyGiftExpiredAdapter giftExpiredAdapter;

    /**
     * Number of the page last requested, sent as the "page" parameter. Example: opening the list
     * sends 1, two load-mores send 2 and then 3, and a refresh goes back to 1.
     */
    private int page = 1;

    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_my_gift"), container, false);
        // The views and adapter are set up before initData sends its request, because onSuccess
        // and onFailure use springView, the adapter and the no-data views.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        springView = view.findViewById(getId("xt_my_gift_spring"));

        listView = view.findViewById(getId("xt_my_gift_list"));

        layoutNoDataRoot = view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = view.findViewById(getId("xt_tv_no_data"));

        springView.setType(SpringView.Type.FOLLOW);
        // onFreshListener is set by a field initializer, so it already holds its listener when
        // initView runs from onCreateView.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));


        // The adapter starts empty; rows arrive only through setData for a first page and addData
        // for later pages.
        giftExpiredAdapter = new MyGiftExpiredAdapter(getActivity());
        listView.setAdapter(giftExpiredAdapter);
    }

    private void initListener() {

    }

    private void initData() {
        // Reset before the login check, so a refresh restarts from page 1 even when no request is
        // sent.
        page = 1;
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Without a stored token no request is made; the list keeps what it showed and only a
        // toast appears.
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(getActivity(), "请先登录");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", userModel.getToken());
        map.put("type", "1"); //状态，1为已使用
        map.put("page", page + "");

        // The last argument is the action name that the callbacks use to tell a first page from a
        // later one.
        HttpCom.POST(NetRequestURL.getMyGiftList, this, map, "getMyGiftList");
    }

    private void loadMore() {
        // Raised before sending, so the request carries the new number; onFailure lowers it again
        // for this action name.
        page++;
        LoginUserModel userModel = LoginUserModel.getInstance();
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(getActivity(), "请先登录");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("token", userModel.getToken());
        map.put("type", "1");
        map.put("page", page + "");

        HttpCom.POST(NetRequestURL.getMyGiftList, this, map, "moreMyGiftList");
    }

    @Override
    public void onSuccess(String data, String actionName) {
        // Ends the header or footer animation before anything else, whatever the action or reply,
        // so the pull is released even on a server error.
        springView.onFinishFreshAndLoad();
        if (actionName.equals("getMyGiftList")) {
            LogUtils.logerI(TAG, "过期礼包数据:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt gives 0 when "code" is absent, so such a reply takes the error branch and
                // toasts "msg", which is empty if that key is missing too.
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // which lands in the catch below; optJSONArray gives null for a missing
                    // "list", which counts as no data.
                    JSONArray list = jsonObject.getJSONObject("data").optJSONArray("list");
                    if (list != null && list.length() > 0) {//有数据

                        List<GiftBean> myGiftBeans = new ArrayList<>();

                        for (int i = 0; i < list.length(); i++) {
                            GiftBean bean = new GiftBean();
                            JSONObject item = list.optJSONObject(i);
                            // Missing fields become 0 for the int setters and an empty string for
                            // the rest; the "Instructions" key is read with its capital I.
                            bean.setId(item.optInt("id"));
                            bean.setName(item.optString("name"));
                            bean.setGame_icon(item.optString("icon"));
                            bean.setGame_name(item.optString("gamename"));
                            bean.setKey(item.optString("key"));
                            bean.setStarttime(item.optString("starttime"));
                            bean.setEndtime(item.optString("endtime"));
                            bean.setGame_id(item.optInt("game_id"));
                            bean.setInstructions(item.optString("Instructions"));
                            bean.setContent(item.optString("content"));

                            myGiftBeans.add(bean);
                        }
                        // setData replaces the adapter's rows, so a refresh drops everything
                        // earlier load-mores appended.
                        giftExpiredAdapter.setData(myGiftBeans);


                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {//没数据
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无已使用礼包");
                        springView.setVisibility(View.GONE);
                    }
                } else {
                    String msg = jsonObject.optString("msg");
                    ToastUtil.show(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.e(TAG, actionName + ":数据解析异常");
                // An unparsable first page, or one without data, is shown the same way as an empty one.
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无已使用礼包");
                springView.setVisibility(View.GONE);
            }
        }
        if (actionName.equals("moreMyGiftList")) {
            LogUtils.logerI(TAG, "更多过期礼包数据:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code");
                if (code == 1) {
                    JSONArray list = jsonObject.getJSONObject("data").optJSONArray("list");
                    if (list != null && list.length() > 0) {//有数据

                        List<GiftBean> myGiftBeans = new ArrayList<>();

                        for (int i = 0; i < list.length(); i++) {
                            GiftBean bean = new GiftBean();
                            JSONObject item = list.optJSONObject(i);
                            bean.setId(item.optInt("id"));
                            bean.setName(item.optString("name"));
                            bean.setGame_icon(item.optString("icon"));
                            bean.setGame_name(item.optString("gamename"));
                            bean.setKey(item.optString("key"));
                            bean.setStarttime(item.optString("starttime"));
                            bean.setEndtime(item.optString("endtime"));
                            bean.setGame_id(item.optInt("game_id"));
                            bean.setInstructions(item.optString("Instructions"));
                            bean.setContent(item.optString("content"));

                            myGiftBeans.add(bean);
                        }
                        // addData appends, so rows from page 2 onward follow those already shown.
                        giftExpiredAdapter.addData(myGiftBeans);
                    } else {//没数据
                        // An empty later page only toasts; the rows already shown stay.
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    String msg = jsonObject.optString("msg");
                    ToastUtil.show(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Here a parse error only logs: the no-data view is not shown and the loaded rows
                // stay.
                LogUtils.e(TAG, actionName + ":数据解析异常");
            }
        }
    }

    @Override
    public void onFailure(String ex, String actionName) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, actionName + "--->:" + ex);
        // A failed first page replaces the list with the network error view. A failed later
        // page keeps the rows, and the next pull asks for the same page again.
        if (actionName.equals("moreMyGiftList")) {
            page--;
        } else {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("网络异常");
            springView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String actionName) {
        // A cancelled request only stops the pull animation; page and the views are left as they
        // were.
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG, ":取消网络请求");
    }

    /**
     * Pulling down runs initData and pulling up runs loadMore, the two request paths besides the
     * one onCreateView starts.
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
}
