/*
 * Loads the signed-in user's gifts from the gift-list endpoint, sending type "2", into a
 * pull-to-refresh list. Page 1 is loaded on creation and on pull-down, and the next page on
 * pull-up. Requests go through HttpCom with this fragment as the callback. The tag sent with each
 * request ("getMyGiftList" or "moreMyGiftList") decides in onSuccess whether the parsed GiftBean
 * rows replace the adapter's rows or extend them. The page field is shared by the two request
 * methods and onFailure, which steps it back after a failed later page.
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

import com.ixtalor.paysdk.adapter.MyGiftBeUsedAdapter;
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

public class MyGiftBeUsedFragment extends XTBaseFragment implements NetWorkCallback{

    private static String TAG = "MyGiftBeUsedFragment";
    private MyGiftBeUsedAdapter giftBeUsedAdapter;
    /**
     * Page number last asked for. initData sets 1, loadMore raises it before sending, and
     * onFailure lowers it after a failed later page. For example, after a refresh a pull-up sends
     * 2, a failure brings page back to 1, and the next pull-up sends 2 again.
     */
    private int page = 1;
    private SpringView springView;
    private ListView listView;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_my_gift"), container, false);
        initView(view);
        initListener();
        // initView must run before initData, because the reply callbacks use the views and the
        // adapter it assigns.
        initData();
        return view;
    }

    private void initView(View view) {
        springView = view.findViewById(getId("xt_my_gift_spring"));
        listView = view.findViewById(getId("xt_my_gift_list"));
        layoutNoDataRoot = view.findViewById(getId("xt_layout_no_data_root"));
        tvNoData = view.findViewById(getId("xt_tv_no_data"));

        springView.setType(SpringView.Type.FOLLOW);
        // This listener turns a pull-down into initData and a pull-up into loadMore.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));

        // One adapter serves the fragment's whole life: setData replaces its rows and addData
        // appends to them.
        giftBeUsedAdapter = new MyGiftBeUsedAdapter(getActivity());
        listView.setAdapter(giftBeUsedAdapter);
    }

    private void initListener() {

    }

    /**
     * Resets to page 1 even when no request follows. With no user model or an empty token, only a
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
            HttpCom.POST(NetRequestURL.getMyGiftList, this, params, "getMyGiftList");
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
            // onSuccess matches this tag to append rows, and onFailure matches it to step page
            // back.
            HttpCom.POST(NetRequestURL.getMyGiftList, this, params, "moreMyGiftList");
        } else {
            ToastUtil.show(getActivity(), "请先登录");
        }
    }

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
        springView.onFinishFreshAndLoad();
        // The two tag checks are separate ifs, but a tag can equal only one of the two strings, so
        // at most one block runs.
        if (tag.equals("getMyGiftList")){
            LogUtils.logerI(TAG,"可用礼包数据:"+result);
            try {
                // The parse and the data object can throw JSONException; the opt getters return
                // defaults for missing keys. The catch covers a body that is not a JSON object and
                // a success reply without a data object.
                JSONObject jsonObject = new JSONObject(result);
                // Only code 1 counts as success. Any other code shows the server's msg in a toast
                // and changes no views.
                if (jsonObject.optInt("code") == 1) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // The rows sit in a list array inside the data object. If list is missing, the
                    // result is null and the empty panel is shown.
                    JSONArray dataArray = dataObj.optJSONArray("list");
                    if (dataArray != null && dataArray.length() > 0) {
                        List<GiftBean> beanList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            GiftBean giftBean = new GiftBean();
                            JSONObject obj = dataArray.optJSONObject(i);
                            giftBean.setId(obj.optInt("id"));
                            giftBean.setName(obj.optString("name"));
                            // Some JSON keys differ from the setter names: icon fills game_icon,
                            // gamename fills game_name, and Instructions is read with a capital I.
                            giftBean.setGame_icon(obj.optString("icon"));
                            giftBean.setGame_name(obj.optString("gamename"));
                            giftBean.setKey(obj.optString("key"));
                            giftBean.setStarttime(obj.optString("starttime"));
                            giftBean.setEndtime(obj.optString("endtime"));
                            giftBean.setGame_id(obj.optInt("game_id"));
                            giftBean.setInstructions(obj.optString("Instructions"));
                            giftBean.setContent(obj.optString("content"));
                            beanList.add(giftBean);
                        }
                        // setData replaces the rows, so a refresh drops the pages that earlier
                        // pull-ups added.
                        giftBeUsedAdapter.setData(beanList);
                        layoutNoDataRoot.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无可用礼包");
                        springView.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A first page that fails to parse is shown the same way as an empty list.
                e.printStackTrace();
                LogUtils.e(TAG,tag+":数据解析异常");
                layoutNoDataRoot.setVisibility(View.VISIBLE);
                tvNoData.setText("暂无可用礼包");
                springView.setVisibility(View.GONE);
            }
        }

        if (tag.equals("moreMyGiftList")){
            LogUtils.logerI(TAG,"更多可用礼包数据:"+result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("code") == 1) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray dataArray = dataObj.optJSONArray("list");
                    if (dataArray != null && dataArray.length() > 0) {
                        List<GiftBean> beanList = new ArrayList<>();
                        for (int i = 0; i < dataArray.length(); i++) {
                            GiftBean giftBean = new GiftBean();
                            JSONObject obj = dataArray.optJSONObject(i);
                            giftBean.setId(obj.optInt("id"));
                            giftBean.setName(obj.optString("name"));
                            giftBean.setGame_icon(obj.optString("icon"));
                            giftBean.setGame_name(obj.optString("gamename"));
                            giftBean.setKey(obj.optString("key"));
                            giftBean.setStarttime(obj.optString("starttime"));
                            giftBean.setEndtime(obj.optString("endtime"));
                            giftBean.setGame_id(obj.optInt("game_id"));
                            giftBean.setInstructions(obj.optString("Instructions"));
                            giftBean.setContent(obj.optString("content"));
                            beanList.add(giftBean);
                        }
                        // addData appends the later page below the rows already shown.
                        giftBeUsedAdapter.addData(beanList);
                    } else {
                        // An empty later page only shows a toast. page is not stepped back here,
                        // so the next pull-up asks for the page after it.
                        ToastUtil.show(getActivity(), "没有更多了~");
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e) {
                // A later page that fails to parse is only logged. The rows stay, and page keeps
                // its raised value.
                e.printStackTrace();
                LogUtils.e(TAG,tag+":数据解析异常");
            }
        }
    }

    @Override
    public void onFailure(String result, String tag) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG,tag+"--->:"+result);
        // A failed first page replaces the list area with the network-error panel. A failed
        // later page keeps the rows, and the next pull asks for the same page again.
        if (tag.equals("moreMyGiftList")) {
            page--;
        } else {
            layoutNoDataRoot.setVisibility(View.VISIBLE);
            tvNoData.setText("网络异常");
            springView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String tag) {
        // A cancelled request only ends the pull state. page is not stepped back, so a cancelled
        // later page still counts as asked for.
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG,":取消网络请求");
    }
}
