/*
 * Shows a paged list of questions for one question type, which is passed in the launching intent,
 * and loads them by POST using the login token. Pull-down refresh reloads page 1, and pull-up
 * fetches the next page. Both requests share one callback that branches on the request tag:
 * "getQuestion" replaces the rows and "getQuestionLoadMore" appends them. Tapping a row adds a
 * detail fragment into a frame layout laid over the list and makes that layout visible. The fields
 * page, list and questionListAdapter are shared between the request methods and the callback.
 */
package com.ixtalor.paysdk.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.paysdk.adapter.QuestionListAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.QuestionTypeBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.QuestionBean;
import com.ixtalor.paysdk.fragment.QuestionInfotFragmentOne;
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

public class QuestionInfoListActivity extends XTBaseActivity {

    private static final String TAG = "QuestionInfoListActivity";
    private ListView listView;
    private TextView tvTitle;

    private CustomerActivity customerContext;
    private FragmentManager manager;
    private FrameLayout frameLayout;
    private SpringView springView;
    /**
     * One-based page number sent with each request. loadData resets it to 1, and loadMore
     * increments it before sending, so the first pull-up after a refresh asks for page 2.
     */
    private int page = 1;
    /**
     * Read from the intent extra "typeBean" in onCreate. initView uses its name and every request
     * uses its id, so it must be set before either runs.
     */
    private QuestionTypeBean typeBean;
    /**
     * Holds the same rows as the adapter, in the same order, so a clicked position maps to its
     * bean. It stays null until a non-empty page arrives.
     */
    private List<QuestionBean> list;
    private QuestionListAdapter questionListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_question_info"));
        // Must run before initView and initData, because both of them dereference typeBean.
        typeBean = (QuestionTypeBean) getIntent().getSerializableExtra("typeBean");
        initView();
        initListener();
        initData();
    }

    //初始化view
    private void initView() {
        frameLayout = findViewById(getId("xt_activity_question_info_frame_layout"));
        tvTitle = findViewById(getId("xt_tv_title"));
        springView = findViewById(getId("xt_question_info_spring_view"));
        listView = findViewById(getId("xt_question_info_list_view"));
        springView.setType(SpringView.Type.FOLLOW);
        // The header drives onRefresh and the footer drives onLoadmore in onFreshListener.
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));
        questionListAdapter = new QuestionListAdapter(this);
        listView.setAdapter(questionListAdapter);

        tvTitle.setText(typeBean.getName());
    }
    //初始化监听事件
    private void initListener() {
        // The title doubles as a back control and calls closeQuestionList.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQuestionList();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before any data has loaded, list is null and clicks do nothing. Afterwards,
                // position indexes list directly, which relies on list and adapter being filled
                // together in the callback.
                if(list != null){
                    QuestionBean bean = list.get(position);
                    manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // Each click adds a new fragment on top of any earlier one in the same
                    // container instead of replacing it.
                    transaction.add(getId("xt_activity_question_info_frame_layout"),
                            new QuestionInfotFragmentOne(bean));
                    transaction.commit();
                    showFrameLayout();
                }
            }
        });

    }
    //初始化数据
    private void initData() {
        loadData();
    }

    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    private void loadData(){
        // A refresh always restarts at the first page, whatever page load-more had reached.
        page = 1;
        String token = LoginUserModel.getInstance().getToken();
        // Without a token, no request is sent; the user only sees a login toast.
        if(TextUtils.isEmpty(token)){
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("token",token);
        map.put("page",page + "");
        map.put("type_id",typeBean.getId() + "");
        // The tag "getQuestion" picks the branch in mNetworkCallback that replaces the list. It
        // must match the string checked there.
        HttpCom.POST(NetRequestURL.getQuestion,mNetworkCallback,map,"getQuestion");
    }

    private void loadMore(){
        // The page advances before the token check, so a request skipped for lack of a token still
        // moves the counter until the next refresh resets it.
        page ++;
        String token = LoginUserModel.getInstance().getToken();
        if(TextUtils.isEmpty(token)){
            ToastUtil.show(this, "请先登录");
            return;
        }
        Map<String,String> map = new HashMap<String,String>();
        map.put("token",token);
        map.put("page",page + "");
        map.put("type_id",typeBean.getId() + "");
        // This tag routes the response to the append branch of mNetworkCallback.
        HttpCom.POST(NetRequestURL.getQuestion,mNetworkCallback,map,"getQuestionLoadMore");
    }

    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            // Stops the refresh or load-more animation first, whichever tag arrived and however
            // parsing ends.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG,"网络返回数据：" + result);
            // The two tags are distinct, so at most one of the two branches below handles a given
            // response.
            if(tag.equals("getQuestion")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 1 is handled; any other code leaves the list unchanged and shows
                    // nothing.
                    if(jsonObject.optInt("code") == 1){
                        JSONArray json = jsonObject.optJSONObject("data").optJSONArray("questionList");
                        if(json != null && json.length() > 0){
                            // A fresh list replaces the old one. An empty result keeps the current
                            // rows and shows a toast instead.
                            list = new ArrayList<QuestionBean>();
                            for(int i = 0; i < json.length(); i ++){
                                JSONObject obj = json.optJSONObject(i);
                                // The opt getters return 0 for a missing id and an empty string
                                // for a missing text field, so incomplete items still become
                                // beans.
                                int id = obj.optInt("id");
                                String title = obj.optString("title");
                                String createtime = obj.optString("createtime");
                                String content = obj.optString("content");
                                String description = obj.optString("description");
                                QuestionBean bean = new QuestionBean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setCreatetime(createtime);
                                bean.setContent(content);
                                bean.setDescription(description);
                                list.add(bean);
                            }
                            // setData is the replace path; the load-more branch uses addData to
                            // append.
                            questionListAdapter.setData(list);
                        }else {
                            ToastUtil.show(QuestionInfoListActivity.this, "暂无问题~");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }

            if(tag.equals("getQuestionLoadMore")){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.optInt("code") == 1){
                        JSONArray json = jsonObject.optJSONObject("data").optJSONArray("questionList");
                        if(json != null && json.length() > 0){
                            List<QuestionBean> moreList = new ArrayList<QuestionBean>();
                            for(int i = 0; i < json.length(); i ++){
                                JSONObject obj = json.optJSONObject(i);
                                int id = obj.optInt("id");
                                String title = obj.optString("title");
                                String createtime = obj.optString("createtime");
                                String content = obj.optString("content");
                                String description = obj.optString("description");
                                QuestionBean bean = new QuestionBean();
                                bean.setId(id);
                                bean.setTitle(title);
                                bean.setCreatetime(createtime);
                                bean.setContent(content);
                                bean.setDescription(description);
                                moreList.add(bean);
                            }
                            // list can still be null here if a load-more response arrives before
                            // any refresh has filled it.
                            if(list == null){
                                list = new ArrayList<QuestionBean>();
                            }
                            // Appending the same beans to list and to the adapter keeps click
                            // positions aligned with the displayed rows.
                            list.addAll(moreList);
                            questionListAdapter.addData(moreList);
                        }else {
                            // An empty page means the end has been reached. page keeps its
                            // incremented value, so the next pull-up asks for the page after it.
                            ToastUtil.show(QuestionInfoListActivity.this, "没有更多啦~");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String result, String tag) {
            // Only the animation is stopped. page is not rolled back, so a failed load-more leaves
            // that page skipped until the next refresh.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "：" + result);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "请求取消");
        }
    };


    /**
     * 显示frameLayout
     */
    public void showFrameLayout() {
        // Guarded because initView might not have assigned the layout yet.
        if (frameLayout != null) {
            frameLayout.setVisibility(View.VISIBLE);
            // Making the container clickable stops taps from passing through to the list
            // underneath.
            frameLayout.setClickable(true);
        }
    }

    /**
     * 隐藏frameLayout
     */
    public void hideFrameLayout() {
        if (frameLayout != null) {
            frameLayout.setVisibility(View.INVISIBLE);
            frameLayout.setClickable(false);
            // Clearing the child views drops the fragment content added by row clicks, so the next
            // shown layout starts empty.
            frameLayout.removeAllViews();
        }
    }

    /**
     * 关闭当前界面
     */
    public void closeQuestionList() {
        // This calls the static hideFrameLayout on CustomerActivity, not the instance method of
        // the same name in this class.
        CustomerActivity.hideFrameLayout();
    }
}
