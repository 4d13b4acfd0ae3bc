/*
 * Shows a page of recommended games: a banner of up to five background images on top and a
 * pull-to-refresh list below, both fed from one shared list that the gameList endpoint fills.
 * Opening the screen and pulling down both request page 1 and replace the list, while pulling up
 * requests the next page and appends to it. Every response goes to one callback that parses it,
 * rebuilds the banner from the first five entries and hands the entries from index 5 on to the
 * list adapter. Tapping a banner image or a list row opens that game's url in a viewing activity,
 * so list row p is list entry p + 5.
 */
package com.ixtalor.paysdk.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixtalor.paysdk.adapter.RecommendAdapter;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.RecommendGameBean;
import com.ixtalor.paysdk.callback.ImageClickCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.view.ImageBannerFragemntLayout;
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
 * 推荐游戏页面
 */

public class RecommendActivity extends XTBaseActivity {
    private static String TAG = RecommendActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this screen; it stays null until setContext is
     * called, and while it is null, list-row taps do nothing.
     */
    private static GameActivity gameActivity;
    private FrameLayout frameLayoutGroup;
    private ImageBannerFragemntLayout imageBannerFragemntLayout;//轮播图区域
    private SpringView springView;//可上下拉改变的试图
    private ListView listView;//六条及以后按条列表
    /**
     * Page number sent with the next request; first load and refresh reset it to 1, loadMore
     * raises it and the load-more callbacks lower it again.
     */
    private int page = 1;
    /**
     * Every game fetched so far, in server order; entries 0 to 4 back the banner and entries from
     * 5 on back the list adapter, and both click handlers rely on this split to find the tapped
     * game.
     */
    private List<RecommendGameBean> list = new ArrayList<>();
    /**
     * Built with this activity as parent and single mode on; onCreate passes it the same saved
     * state the activity receives.
     */
    final LocalActivityManager localActivityManager = new LocalActivityManager(this, true);
    private RecommendAdapter recommendAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_recommend"));
        localActivityManager.dispatchCreate(savedInstanceState);
        // Views must be bound before initListener attaches to them, and both must be done before
        // initData sends the request whose callback writes into those views.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        frameLayoutGroup = findViewById(getId("frameLayout_recommend_group"));
        imageBannerFragemntLayout = findViewById(getId("xt_image_banner_fl"));

        // Posted so it runs after the first layout pass, when getWidth reports the measured width
        // rather than 0.
        imageBannerFragemntLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = imageBannerFragemntLayout.getWidth();
                int height = imageBannerFragemntLayout.getHeight();
                LogUtils.e(TAG, "width:" + width + "    height:" + height);

                ViewGroup.LayoutParams layoutParams = imageBannerFragemntLayout.getLayoutParams();
                layoutParams.width = width;
                // 0.5625 is 9/16, which gives a 16:9 banner; for a width of 1080 the product is
                // 607.5 and the cast truncates it to 607.
                layoutParams.height = (int) (width * 0.5625);
                imageBannerFragemntLayout.setLayoutParams(layoutParams);
                LogUtils.e(TAG, "width2222:" + layoutParams.width + "    height2222:" + layoutParams.height);
            }
        });

        springView = findViewById(getId("xt_recommend_spring_view"));
        listView = findViewById(getId("xt_recommend_list_view"));

        // The one onFreshListener handles both pull-down (refresh) and pull-up (load more).
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(onFreshListener);
        springView.setHeader(new SimpleHeader(this));
        springView.setFooter(new SimpleFooter(this));

        // The adapter starts empty and receives rows only from the network callback.
        recommendAdapter = new RecommendAdapter(this);
        listView.setAdapter(recommendAdapter);
    }

    /**
     * Stores the GameActivity in the static field; until this is called, list-row taps are ignored
     * while banner taps still open links.
     */
    public static void setContext(GameActivity context) {
        gameActivity = context;
    }

    private void initListener() {
        // Row positions count only the entries shown in the list, which start at list index 5, so
        // row 0 is list entry 5 and row 2 is entry 7.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表从第六条开始，前五条在轮播图中
                RecommendGameBean recommendGameBean = list.get(position + 5);
                if (gameActivity != null) {
                    String url = recommendGameBean.getUrl();
                    // optString gives an empty string when "url" is absent, so such a game only
                    // writes a log line here.
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent();
                        // ACTION_VIEW with the parsed uri lets the system choose an app that can
                        // open the link.
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        LogUtils.e(TAG, "该游戏暂无详情跳转链接");
                    }
                }
            }
        });

        // Banner images come from list entries 0 to 4 in order, so the banner position is used
        // directly as the list index.
        imageBannerFragemntLayout.setImageClick(new ImageClickCallback() {
            @Override
            public void imageClick(int position) {
                RecommendGameBean recommendGameBean = list.get(position);
                String url = recommendGameBean.getUrl();
                // Unlike row taps, this path does not check gameActivity and logs nothing for an
                // empty url.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        loadData();
    }


    /**
     * Refresh and load more differ only in the page number they send and the tag their response
     * carries.
     */
    SpringView.OnFreshListener onFreshListener = new SpringView.OnFreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }

        @Override
        public void onLoadmore() {
            loadMore();
        }
    };

    /**
     * 首次加载
     */
    private void loadData() {
        // Starting at page 1 means the matching response branch replaces the list rather than
        // extending it.
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page", page + "");
        // Sends game_type 1 and the page as a string; the "gameList" tag routes the reply to the
        // first branch of mNetworkCallback.
        HttpCom.POST(NetRequestURL.gameList, mNetworkCallback, map, "gameList");
    }

    private void refreshData() {
        page = 1;
        Map<String, String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page", page + "");
        // Same request as loadData; the refresh tag selects a branch that handles the reply in the
        // same way, and it appears in failure logs.
        HttpCom.POST(NetRequestURL.gameList, mNetworkCallback, map, "gameListRefresh");
    }

    private void loadMore() {
        // page advances when the request is sent; a failed, cancelled or refused page takes it back.
        page++;
        Map<String, String> map = new HashMap<>();
        map.put("game_type", "1");
        map.put("page", page + "");
        // The reply to this tag is appended to list instead of replacing it.
        HttpCom.POST(NetRequestURL.gameList, mNetworkCallback, map, "gameListLoadMore");
    }

    /**
     * tag carries the last argument given to HttpCom.POST ("gameList", "gameListRefresh" or
     * "gameListLoadMore"). Renaming a tag on one side only makes its response fall through every
     * branch.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            // Runs first for every tag so the header or footer animation stops even when parsing
            // fails or no branch matches.
            springView.onFinishFreshAndLoad();
            // The three tag checks are separate ifs, but the tags differ, so at most one branch
            // runs per response.
            if (tag.equals("gameList")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when "code" is missing or not a number, which leads to the
                    // else branch and shows the server's msg.
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        // A null or empty list array leaves list, banner and adapter as they were
                        // and only shows a toast.
                        if (array != null && array.length() > 0) {
                            List<RecommendGameBean> beanList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                RecommendGameBean bean = new RecommendGameBean();
                                // Each opt call yields 0 or an empty string for a missing key, so
                                // a game with absent fields still becomes a bean.
                                bean.setId(item.optInt("id"));
                                bean.setName(item.optString("name"));
                                bean.setFeatures(item.optString("features"));
                                bean.setIcon(item.optString("icon"));
                                bean.setIntroduction(item.optString("introduction"));
                                bean.setFilesize(item.optString("filesize"));
                                bean.setBackground(item.optString("background"));
                                bean.setUrl(item.optString("url"));
                                beanList.add(bean);
                            }
                            // Clearing before adding makes a page-1 reply replace everything
                            // fetched earlier.
                            list.clear();
                            list.addAll(beanList);
                            // The banner is rebuilt from the whole list but uses only its first
                            // five entries.
                            initBanner(list);
                            List<RecommendGameBean> beansList = new ArrayList<>();
                            if (list.size() > 5) {
                                // Copies entries from index 5 on into new beans; with 8 games the
                                // adapter gets 3 rows (entries 5, 6, 7), and with 5 or fewer it
                                // gets an empty list.
                                for (int j = 5; j < list.size(); j++) {
                                    RecommendGameBean bean = new RecommendGameBean();
                                    bean.setId(list.get(j).getId());
                                    bean.setName(list.get(j).getName());
                                    bean.setFeatures(list.get(j).getFeatures());
                                    bean.setIcon(list.get(j).getIcon());
                                    bean.setIntroduction(list.get(j).getIntroduction());
                                    bean.setFilesize(list.get(j).getFilesize());
                                    bean.setBackground(list.get(j).getBackground());
                                    bean.setUrl(list.get(j).getUrl());
                                    beansList.add(bean);
                                }
                            }
                            // setData receives the whole tail each time, not just the rows that
                            // are new.
                            recommendAdapter.setData(beansList);
                        } else {
                            ToastUtil.show(RecommendActivity.this, "暂无推荐游戏");
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(RecommendActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is only logged; list and views keep their previous content.
                    LogUtils.logerE(TAG, "推荐游戏数据解析异常:" + e.getMessage());
                }
            }
            // Same parsing and rebuild as the gameList branch; it differs only in the tag it
            // answers to.
            if (tag.equals("gameListRefresh")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            List<RecommendGameBean> beanList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                RecommendGameBean bean = new RecommendGameBean();
                                bean.setId(item.optInt("id"));
                                bean.setName(item.optString("name"));
                                bean.setFeatures(item.optString("features"));
                                bean.setIcon(item.optString("icon"));
                                bean.setIntroduction(item.optString("introduction"));
                                bean.setFilesize(item.optString("filesize"));
                                bean.setBackground(item.optString("background"));
                                bean.setUrl(item.optString("url"));
                                beanList.add(bean);
                            }
                            list.clear();
                            list.addAll(beanList);
                            initBanner(list);
                            List<RecommendGameBean> beansList = new ArrayList<>();
                            if (list.size() > 5) {
                                for (int j = 5; j < list.size(); j++) {
                                    RecommendGameBean bean = new RecommendGameBean();
                                    bean.setId(list.get(j).getId());
                                    bean.setName(list.get(j).getName());
                                    bean.setFeatures(list.get(j).getFeatures());
                                    bean.setIcon(list.get(j).getIcon());
                                    bean.setIntroduction(list.get(j).getIntroduction());
                                    bean.setFilesize(list.get(j).getFilesize());
                                    bean.setBackground(list.get(j).getBackground());
                                    bean.setUrl(list.get(j).getUrl());
                                    beansList.add(bean);
                                }
                            }
                            recommendAdapter.setData(beansList);
                        } else {
                            ToastUtil.show(RecommendActivity.this, "暂无推荐游戏");
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(RecommendActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "推荐游戏数据解析异常:" + e.getMessage());
                }
            }
            // Load-more replies extend the list instead of replacing it.
            if (tag.equals("gameListLoadMore")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        JSONArray array = data.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            List<RecommendGameBean> beanList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                RecommendGameBean bean = new RecommendGameBean();
                                bean.setId(item.optInt("id"));
                                bean.setName(item.optString("name"));
                                bean.setFeatures(item.optString("features"));
                                bean.setIcon(item.optString("icon"));
                                bean.setIntroduction(item.optString("introduction"));
                                bean.setFilesize(item.optString("filesize"));
                                bean.setBackground(item.optString("background"));
                                bean.setUrl(item.optString("url"));
                                beanList.add(bean);
                            }
                            // No clear here: the new page goes after the pages loaded before it,
                            // so list keeps every page in order.
                            list.addAll(beanList);
                            // After an append the banner's first five entries change only if the
                            // list held fewer than five before.
                            initBanner(list);

                            // The adapter gets every entry from index 5 on again; with 12 games
                            // already loaded and 10 appended, it receives 17 rows.
                            List<RecommendGameBean> beansList = new ArrayList<>();
                            if (list.size() > 5) {
                                for (int j = 5; j < list.size(); j++) {
                                    RecommendGameBean bean = new RecommendGameBean();
                                    bean.setId(list.get(j).getId());
                                    bean.setName(list.get(j).getName());
                                    bean.setFeatures(list.get(j).getFeatures());
                                    bean.setIcon(list.get(j).getIcon());
                                    bean.setIntroduction(list.get(j).getIntroduction());
                                    bean.setFilesize(list.get(j).getFilesize());
                                    bean.setBackground(list.get(j).getBackground());
                                    bean.setUrl(list.get(j).getUrl());
                                    beansList.add(bean);
                                }
                            }
                            recommendAdapter.setData(beansList);
                        } else {
                            // An empty page is taken to mean the end of the list; page stays
                            // raised here, since only the code != 1, failure and cancel paths
                            // lower it.
                            ToastUtil.show(RecommendActivity.this, "已经到底了~");
                        }
                    } else {
                        // Takes back the increment from loadMore, so the next pull-up asks for the
                        // same page again.
                        page--;
                        String msg = jsonObject.optString("msg");
                        ToastUtil.show(RecommendActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.logerE(TAG, "推荐游戏数据解析异常:" + e.getMessage());
                }
            }
        }

        @Override
        public void onFailure(String msg, String tag) {
            // Stops the refresh or load animation for any failed request.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "：" + msg);
            // Only load more raised page, so only it is stepped back; page-1 requests leave it at
            // 1.
            if (tag.equals("gameListLoadMore")) {
                page--;
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // A cancelled request is handled like a failure: the animation stops and a cancelled
            // load-more gives its page back.
            springView.onFinishFreshAndLoad();
            LogUtils.logerI(TAG, tag + "请求取消");
            if (tag.equals("gameListLoadMore")) {
                page--;
            }
        }
    };

    /**
     * 初始化轮播图，最多取前五条
     *
     * @param list
     */
    private void initBanner(List<RecommendGameBean> list) {
        List<RecommendGameBean> recommendGameBeanList = new ArrayList<>();
        recommendGameBeanList.addAll(list);
        // removeBanner runs before the size check, so it also runs when the list is empty.
        imageBannerFragemntLayout.removeBanner();
        if (recommendGameBeanList.size() > 0) {
            List<String> bgList = new ArrayList<>();
            // Takes the backgrounds of at most five entries: 8 games give 5 images, 3 games give
            // 3.
            if (recommendGameBeanList.size() > 5) {
                for (int i = 0; i < 5; i++) {
                    bgList.add(recommendGameBeanList.get(i).getBackground());
                }
                imageBannerFragemntLayout.addBitmaps(bgList);
            } else {
                for (int i = 0; i < recommendGameBeanList.size(); i++) {
                    bgList.add(recommendGameBeanList.get(i).getBackground());
                }
                imageBannerFragemntLayout.addBitmaps(bgList);
            }
        }
    }
}
