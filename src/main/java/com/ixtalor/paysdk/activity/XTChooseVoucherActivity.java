/*
 * Lets the user pick vouchers for an order from a paged list fetched from the server, and hands
 * the picks back to the calling screen. Intent extras supply the order number, sub type, pick
 * limit, a row position, a PayTypeBean and any vouchers picked before. initData and loadMore post
 * page requests; onSuccess parses each reply, rebuilds or extends voucherList, and pre-selects
 * vouchers whose id matches an earlier pick. Row clicks toggle vouchers in and out of
 * checkVoucherList. Submit and "no voucher" both finish with result code 1, and pull-down refresh
 * or pull-up load-more on the SpringView drive new requests.
 */
package com.ixtalor.paysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.ChooserVouchertAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.PayTypeBean;
import com.ixtalor.paysdk.bean.VoucherBean;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 选择优惠劵
 */

public class XTChooseVoucherActivity extends XTBaseActivity implements NetWorkCallback {
    private Context             mContext;
    /**
     * Rows shown in the list and indexed by click position. A first-page or refresh reply replaces
     * it, and a load-more reply appends to it.
     */
    private List<VoucherBean>   voucherList;
    /**
     * Vouchers currently picked. Both row clicks and server-side pre-selection in onSuccess fill
     * it, and initData empties it before each first-page request.
     */
    private List<VoucherBean>   checkVoucherList = new ArrayList<>();


    private static String       TAG = "XTChooseVoucherActivity";

    private ListView            voucherListView;

    private SpringView          springView;

    private RelativeLayout      rlBack;

    private TextView            tvSubmit;

    private TextView            tvNoVoucher;

    private String              orderNumber,subType;

    /**
     * One-based page number sent as the "page" parameter. initData resets it to 1 and loadMore
     * raises it before each request.
     */
    private int                 page = 1;

    /**
     * Upper bound on picks, checked only at submit. It defaults to 1 and is replaced by the
     * "max_choose_num" extra, parsed as an int.
     */
    private int                 maxChooseNum = 1;

    /**
     * Vouchers picked earlier by the caller, matched to server rows by id only.
     */
    private ArrayList<VoucherBean> voucherBeans;

    private PayTypeBean         payTypeBean;

    /**
     * Caller's row index, passed back unchanged in the result. It is -1 when the extra is absent.
     */
    private int                 position;

    private ChooserVouchertAdapter voucherAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_voucher_choose"));
        mContext = this;
        initView();
        initListener();
        initData();
    }

    private void initView(){
        voucherListView = findViewById(getId("xt_voucher_list_view"));
        springView = findViewById(getId("xt_voucher_spinner"));
        rlBack = findViewById(getId("xt_voucher_rl_back"));
        tvSubmit = findViewById(getId("xt_voucher_tv_submit"));
        tvNoVoucher = findViewById(getId("xt_tv_no_voucher"));

        // The header and footer make the list respond to pull-down (refresh) and pull-up (load
        // more) through onFreshListener.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        Intent intent = getIntent();
        if (intent != null) {
            orderNumber = intent.getStringExtra("orderNumber");
            subType  = intent.getStringExtra("sub_type");
            maxChooseNum = Integer.parseInt(intent.getStringExtra("max_choose_num"));
            position = intent.getIntExtra("position",-1);
            payTypeBean = (PayTypeBean) intent.getSerializableExtra("payTypeBean");
            voucherBeans = (ArrayList<VoucherBean>) intent.getSerializableExtra("voucherBeans");
        }
    }

    private void initListener() {
        voucherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes voucherList directly, because the adapter is built
                // from that same list.
                VoucherBean voucherBean = voucherList.get(position);
                // Reads the row's holder from the view tag, so the icon can change at once without
                // rebuilding the adapter.
                ChooserVouchertAdapter.VouchertListHolder holder = (ChooserVouchertAdapter.VouchertListHolder) view.getTag();

                // The icon's selected state decides the toggle, and the bean's own flag is set to
                // match it each time.
                if (holder.checkIcon.isSelected()) {
                    checkVoucherList.remove(voucherBean);
                    holder.checkIcon.setSelected(false);
                    voucherBean.setSelected(false);
                } else {
                    checkVoucherList.add(voucherBean);
                    holder.checkIcon.setSelected(true);
                    voucherBean.setSelected(true);
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks may go over the limit while choosing; the limit is only enforced here. For
                // example, with a limit of 2 and three picks, a toast is shown and the screen
                // stays open.
                if (checkVoucherList.size() > maxChooseNum) {
                    ToastUtil.show(mContext,"最多可选"+maxChooseNum+"张劵");
                    return;
                }

                Intent intent = new Intent();
                // The list is cast to Serializable because putExtra needs that type. The caller
                // reads the picks under "voucher_info".
                intent.putExtra("voucher_info",(Serializable) checkVoucherList);
                intent.putExtra("payTypeBean",payTypeBean);
                intent.putExtra("position",position);
                setResult(1,intent);
                finish();
            }
        });

        tvNoVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the picks makes the caller receive an empty "voucher_info" list, which
                // is the "no voucher" answer. It uses the same result code as submit.
                checkVoucherList.clear();
                Intent intent = new Intent();
                intent.putExtra("voucher_info",(Serializable) checkVoucherList);
                intent.putExtra("payTypeBean",payTypeBean);
                intent.putExtra("position",position);
                setResult(1,intent);
                finish();
            }
        });

        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        page = 1;
        // Picks are cleared because onSuccess re-adds every row that matches voucherBeans when the
        // fresh page arrives.
        checkVoucherList.clear();

        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("ordernumber",orderNumber);
        params.put("token",loginUserModel.getToken());
        params.put("sub_type",subType);
        params.put("page",page + "");

        // The flag "GetPaySubList" tells onSuccess to start a new list rather than append.
        HttpCom.POST(NetRequestURL.getPaySubList,this,params,"GetPaySubList");
    }

    private void loadMore () {
        // The page number is raised before the request, so after the first page the next call asks
        // for page 2.
        page ++;
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }

        Map<String,String> params = new HashMap<>();
        params.put("ordernumber",orderNumber);
        params.put("token",loginUserModel.getToken());
        params.put("sub_type",subType);
        params.put("page",page + "");

        // The flag "GetPaySubListMore" makes onSuccess append rows to the existing voucherList.
        HttpCom.POST(NetRequestURL.getPaySubList,this,params,"GetPaySubListMore");
    }

    @Override
    public void onSuccess(String result, String flag) {
        // Stops the refresh or load animation whatever the reply holds.
        springView.onFinishFreshAndLoad();

        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            // A code of 1 means success. Any other code shows the server's "msg" text.
            if (code == 1) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray listData = dataObject.optJSONArray("list");
                if (listData != null && listData.length() > 0) {
                    // Starts a fresh list unless this is a load-more reply and a list already
                    // exists. For example, a 10-row first page followed by a 5-row load-more shows
                    // 15 rows.
                    if (voucherList == null || !flag.equals("GetPaySubListMore")) {
                        voucherList = new ArrayList<>();
                    }
                    VoucherBean voucherBean;
                    for (int i = 0; i < listData.length(); i++) {
                        voucherBean = new VoucherBean();
                        JSONObject object = listData.optJSONObject(i);
                        voucherBean.setExpire(object.optString("expire"));
                        voucherBean.setMoney(object.optDouble("money"));
                        voucherBean.setName(object.optString("name"));
                        voucherBean.setDesc(object.optString("desc"));
                        voucherBean.setContent(object.optString("content"));
                        int id = object.optInt("id");
                        voucherBean.setId(id);
                        // A row is pre-selected and added to the picks on the first id match, and
                        // the loop stops there.
                        if (voucherBeans != null && voucherBeans.size() > 0) {
                            for (int j = 0;j < voucherBeans.size();j++) {
                                if (voucherBeans.get(j).getId() == id) {
                                    voucherBean.setSelected(true);
                                    checkVoucherList.add(voucherBean);
                                    break;
                                } else {
                                    voucherBean.setSelected(false);
                                }
                            }
                        }
                        voucherList.add(voucherBean);
                    }

                    // The adapter is rebuilt on every successful page with the whole list.
                    voucherAdapter = new ChooserVouchertAdapter(XTChooseVoucherActivity.this,voucherList);
                    voucherListView.setAdapter(voucherAdapter);
                } else {
                    // An empty page leaves the current list as it is and only shows a toast.
                    ToastUtil.show(this,"暂无可用优惠劵");
                }

            } else {
                ToastUtil.show(this, jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e(TAG,flag+":数据解析异常");
        }
    }

    @Override
    public void onFailure(String result, String flag) {
        // Like onSuccess, this ends the refresh/load animation so the SpringView does not stay
        // busy.
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG,flag+"--->:"+result);
    }

    @Override
    public void onCancelled(Callback.CancelledException cex, String flag) {
        springView.onFinishFreshAndLoad();
        LogUtils.e(TAG,":取消网络请求");
    }

    /**
     * Pull-down reloads from page 1 and pull-up fetches the next page.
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
