/*
 * Shows a support screen with a list of question types loaded from the server, a customer-service
 * dialog, and a feedback dialog that posts the question the user typed. onCreate sets the layout,
 * starts the LocalActivityManager, then wires the views, the listeners and the first type request,
 * in that order. Both requests share mNetworkCallback: the type reply fills typeBeans and the
 * adapter, and the feedback reply closes the dialog or shows the server message. Tapping a type
 * embeds QuestionInfoListActivity's window in frameLayoutGroup through the manager, whose children
 * follow this activity's resume, pause and stop.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.QuestionTypeAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.FeedBackSubmitCallback;
import com.ixtalor.paysdk.dialog.CustomerDialog;
import com.ixtalor.paysdk.dialog.FeedbackDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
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

public class CustomerActivity extends XTBaseActivity implements Serializable {

    private static String TAG = "CustomerActivity";

    private SpringView springView;
    private ListView listView;
    private LinearLayout llCustomer,llFeedBack;
    /**
     * Static so that hideFrameLayout can reach it without an instance; it holds whatever view the
     * latest initView call found.
     */
    private static FrameLayout frameLayoutGroup;
    /**
     * Hosts the child activity whose decor view goes into frameLayoutGroup; passing true for
     * single mode keeps at most one child resumed.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this,true);
    private CustomerDialog customerDialog;
    private FeedbackDialog feedbackDialog;
    /**
     * Null until a non-empty type list arrives, and item clicks are ignored until then.
     */
    private List<QuestionTypeBean> typeBeans;
    private QuestionTypeAdapter typeAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_customer"));
        // dispatchCreate must run before any startActivity on the manager, which is why it
        // precedes the listener setup.
        localActivityManager.dispatchCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        frameLayoutGroup = findViewById(getId("xt_frameLayout_customer_group"));
        springView = findViewById(getId("xt_question_spring_view"));
        listView = findViewById(getId("xt_question_list_view"));
        llCustomer = findViewById(getId("xt_ll_customer"));
        llFeedBack = findViewById(getId("xt_ll_feedback"));

        typeAdapter = new QuestionTypeAdapter(this);
        listView.setAdapter(typeAdapter);

    }

    private void initListener() {
        llCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               customerDialog = new CustomerDialog.Builder().show(CustomerActivity.this,getFragmentManager());
            }
        });

        llFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is kept in a field so that both its cancel button and a successful
                // submit reply can dismiss it.
                feedbackDialog = new FeedbackDialog.Builder().setCancelListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (feedbackDialog != null){
                           feedbackDialog.dismiss();
                       }
                   }
               }).setFeedBackSubmitCallback(new FeedBackSubmitCallback() {
                    @Override
                    public void onFeedBackSubmitCallback(String feedbackQuestion) {
                        // Empty text or a missing token stops before any request, each with its
                        // own toast, and the dialog stays open.
                        if (TextUtils.isEmpty(feedbackQuestion)) {
                            ToastUtil.show(CustomerActivity.this, "请输入想反馈的问题");
                            return;
                        }
                        String token = LoginUserModel.getInstance().getToken();
                        if (TextUtils.isEmpty(token)) {
                            ToastUtil.show(CustomerActivity.this, "请先登录");
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("message", feedbackQuestion);
                        // The tag "subOpinion" routes the reply to the feedback branch of
                        // mNetworkCallback.
                        HttpCom.POST(NetRequestURL.subOpinion,mNetworkCallback,map,"subOpinion");
                    }
                }).show(CustomerActivity.this,getFragmentManager());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (typeBeans != null){
                    // The position indexes typeBeans directly; the adapter was given this same
                    // list through setData.
                    QuestionTypeBean typeBean = typeBeans.get(i);
                    // Old child views are removed first so that only the newly started child's
                    // window is shown.
                    frameLayoutGroup.removeAllViews();
                    Intent intent = new Intent(CustomerActivity.this, QuestionInfoListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("typeBean",typeBean);
                    // startActivity with the fixed id "QuestionInfoListActivity" returns the
                    // child's window, and its decor view is added to the frame; the chosen bean
                    // travels as the "typeBean" extra.
                    frameLayoutGroup.addView(localActivityManager.startActivity("QuestionInfoListActivity",intent).getDecorView());
                    showFrameLayout();
                }
            }
        });
    }

    private void initData(){
        // Without a token no type request is made, and the list stays empty.
        String token = LoginUserModel.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            ToastUtil.show(CustomerActivity.this, "请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        HttpCom.POST(NetRequestURL.getQuestionType,mNetworkCallback,map,"getQuestionType");
    }

    /**
     * One callback serves both requests and branches on the tag. onFailure and onCancelled show
     * the feedback messages only for the feedback request.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String from) {
            LogUtils.logerI(TAG,"网络返回数据："+result);
            if (from.equals("subOpinion")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1){
                        // Success dismisses the feedback dialog if one was opened; any other code
                        // shows the server msg and leaves the dialog open.
                        if (feedbackDialog != null){
                            feedbackDialog.dismiss();
                        }
                        ToastUtil.show(CustomerActivity.this,"反馈成功");
                    }else{
                        ToastUtil.show(CustomerActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"数据解析异常:"+e.getMessage());
                }
            }
            if (from.equals("getQuestionType")){
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 1){
                        JSONObject data = json.optJSONObject("data");
                        JSONArray typeList = data.optJSONArray("typeList");
                        // A null or empty typeList leaves typeBeans and the adapter as they were;
                        // otherwise a fresh list replaces the old one, so three entries give three
                        // beans built from id, typename and icon.
                        if (typeList != null && typeList.length() > 0){
                            typeBeans = new ArrayList<>();
                            for (int i = 0; i < typeList.length(); i++) {
                                JSONObject jsonObject = typeList.optJSONObject(i);
                                int id = jsonObject.optInt("id");
                                String typename = jsonObject.optString("typename");
                                String icon = jsonObject.optString("icon");
                                QuestionTypeBean typeBean = new QuestionTypeBean();
                                typeBean.setId(id);
                                typeBean.setName(typename);
                                typeBean.setIcon(icon);
                                typeBeans.add(typeBean);
                            }
                            typeAdapter.setData(typeBeans);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG,"数据解析异常:"+e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String error, String from) {
            LogUtils.logerI(TAG,from+"："+error);
            if (from.equals("subOpinion")) {
                ToastUtil.show(CustomerActivity.this,"反馈失败，请重试");
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String from) {
            LogUtils.logerI(TAG,from +"请求取消");
            if (from.equals("subOpinion")) {
                ToastUtil.show(CustomerActivity.this,"反馈已取消");
            }
        }
    };


    /**
     * Shows the frame and makes it clickable; it does nothing if initView has not yet set the
     * frame.
     */
    public void showFrameLayout(){
        if (frameLayoutGroup != null){
            frameLayoutGroup.setVisibility(View.VISIBLE);
            frameLayoutGroup.setClickable(true);
        }
    }

    /**
     * Static so it can be called without a reference to this activity; INVISIBLE hides the frame
     * but keeps its space in the layout, and clickable false stops it taking clicks.
     */
    public static void hideFrameLayout(){
        if (frameLayoutGroup != null){
            frameLayoutGroup.setVisibility(View.INVISIBLE);
            frameLayoutGroup.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e(TAG,"onResume");
        // Each lifecycle step is passed to the manager after super, so the hosted child resumes,
        // pauses and stops along with this activity.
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
