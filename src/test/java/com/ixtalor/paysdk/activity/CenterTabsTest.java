package com.ixtalor.paysdk.activity;

import static com.ixtalor.paysdk.activity.Tabs.await;
import static com.ixtalor.paysdk.activity.Tabs.clipboard;
import static com.ixtalor.paysdk.activity.Tabs.dialog;
import static com.ixtalor.paysdk.activity.Tabs.pull;
import static com.ixtalor.paysdk.activity.Tabs.requests;
import static com.ixtalor.paysdk.activity.Tabs.row;
import static com.ixtalor.paysdk.activity.Tabs.settle;
import static com.ixtalor.paysdk.activity.Tabs.tapRow;
import static com.ixtalor.paysdk.activity.Tabs.text;
import static com.ixtalor.paysdk.activity.Tabs.toast;
import static com.ixtalor.paysdk.activity.Tabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.testing.StandIn;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.CenterEndpoints;
import standin.PlatformServer;
import standin.Store;

/** The personal center's messages, customer-service and welfare tabs, from the user's taps, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CenterTabsTest {

    private PlatformServer server;
    private CenterEndpoints.Content content;
    private Store.User user;

    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Called after the example game activity is set up and before any host page that embeds
        // tab activities is built.
        StandIn.allowEmbeddedActivities();
        content = server.store.center;
        content.clear();
        server.requests.clear();
        // Read and unread state is kept per user, so a distinct id per test keeps reads from other
        // tests out of the badges.
        user = StandIn.loggedIn("tabs" + System.nanoTime());
    }

    /**
     * Visibility is compared with ==, so a view that is GONE does not satisfy a wait for
     * INVISIBLE.
     */
    static Callable<Boolean> shown(final View v, final int visibility) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return v.getVisibility() == visibility;
            }
        };
    }

    /**
     * Reads the adapter's count of loaded items, not the rows on screen; for example it is 10
     * after a refresh of the notice list.
     */
    static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        };
    }

    /**
     * Reads the text again on every call through Tabs.text, so it sees a row rebound after a
     * reload; a null text never equals the expected string and counts as not yet.
     */
    static Callable<Boolean> says(final View root, final String id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(Tabs.text(root, id));
            }
        };
    }

    private static Activity page(MessageActivity host, String id) {
        return host.localActivityManager.getActivity(id);
    }

    /**
     * Robolectric hands out each started intent once, so a second call sees the next one; null
     * means nothing was started since the last call.
     */
    private static String startedUri() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : String.valueOf(started.getData());
    }

    /**
     * One unread notice, one system activity and one replied opinion must each light their own
     * tab's bubble.
     */
    @Test
    public void messageTabShowsUnreadBadges() throws Exception {
        content.addNotice("维护公告", "今晚停服维护", "<p>维护</p>");
        content.addSysActivity("周末活动", "双倍经验", "<p>活动</p>");
        content.reply(content.addOpinion(user, "无法充值"), "已为您处理");

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await(shown(view(message, "xt_message_bubble_notice"), View.VISIBLE));
        await(shown(view(message, "xt_message_bubble_active"), View.VISIBLE));
        await(shown(view(message, "xt_message_bubble_feedback"), View.VISIBLE));
    }

    /**
     * Opening a notice shows it in the host's full-screen frame and loads its content. Going back
     * hides the frame, and the reloads that follow clear the notice bubble and turn the row's
     * status from 未读 to 已读.
     */
    @Test
    public void noticeDetailMarksItReadAndBackReloadsBadgeAndList() throws Exception {
        CenterEndpoints.Article notice = content.addNotice("维护公告", "今晚停服维护", "<p>维护</p>");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = view(page(message, "NoticeActivity"), "xt_notice_list");
        await(rows(list, 1));
        await(shown(view(message, "xt_message_bubble_notice"), View.VISIBLE));
        assertEquals("维护公告", text(row(list, 0), "xt_notice_tv_title"));
        assertEquals("未读", text(row(list, 0), "xt_notice_tv_status"));

        tapRow(list, 0);
        Activity detail = page(message, "NoticeDetActivity");
        assertEquals(View.VISIBLE, view(message, "xt_fl_activity_message_full").getVisibility());
        await(says(detail.getWindow().getDecorView(), "xt_notice_det_tv_title", "维护公告"));
        WebView web = view(detail, "xt_notice_det_tv_content");
        // notice.content is a path; the WebView gets it appended to server.url().
        assertEquals(server.url() + notice.content, shadowOf(web).getLastLoadedUrl());

        view(detail, "xt_notice_det_ll_back").performClick();
        assertEquals(View.INVISIBLE, view(message, "xt_fl_activity_message_full").getVisibility());
        await(shown(view(message, "xt_message_bubble_notice"), View.INVISIBLE));
        await(says(row(list, 0), "xt_notice_tv_status", "已读"));
    }

    @Test
    public void systemActivityListAndDetail() throws Exception {
        CenterEndpoints.Article active = content.addSysActivity("周末活动", "双倍经验", "<p>活动</p>");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Switching to the active tab selects its tab view; its list lives in the embedded
        // ActiveActivity page.
        view(message, "xt_message_tab_active").performClick();
        assertEquals(true, view(message, "xt_message_tab_active").isSelected());
        ListView list = view(page(message, "ActiveActivity"), "xt_active_list");
        await(rows(list, 1));
        assertEquals("双倍经验", text(row(list, 0), "xt_active_tv_desc"));

        tapRow(list, 0);
        Activity detail = page(message, "ActiveDetActivity");
        await(says(detail.getWindow().getDecorView(), "xt_active_det_tv_title", "周末活动"));
        WebView web = view(detail, "xt_active_det_tv_content");
        assertEquals(server.url() + active.content, shadowOf(web).getLastLoadedUrl());
        view(detail, "xt_active_det_ll_back").performClick();
        assertEquals(View.INVISIBLE, view(message, "xt_fl_activity_message_full").getVisibility());
        await(shown(view(message, "xt_message_bubble_active"), View.INVISIBLE));
    }

    /**
     * A replied opinion opens a detail with both the question and the reply; back clears the
     * feedback bubble.
     */
    @Test
    public void feedbackListOpensTheReply() throws Exception {
        content.reply(content.addOpinion(user, "无法充值"), "已为您处理，请重试");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await(shown(view(message, "xt_message_bubble_feedback"), View.VISIBLE));
        view(message, "xt_message_tab_feedback").performClick();
        ListView list = view(page(message, "FeedBackActivity"), "xt_feedback_list");
        await(rows(list, 1));
        assertEquals("已回复", text(row(list, 0), "xt_feedback_tv_status"));

        tapRow(list, 0);
        Activity detail = page(message, "FeedBackDetActivity");
        await(says(detail.getWindow().getDecorView(), "xt_feedback_det_tv_replymessage", "已为您处理，请重试"));
        assertEquals("无法充值", text(detail.getWindow().getDecorView(), "xt_feedback_det_tv_message"));
        view(detail, "xt_feedback_det_ll_back").performClick();
        await(shown(view(message, "xt_message_bubble_feedback"), View.INVISIBLE));
    }

    /**
     * An empty submit only gives the prompt toast. The padded text is stored trimmed under the
     * current user, and the opinion then shows in a freshly built MessageActivity as 未回复.
     */
    @Test
    public void submittedFeedbackShowsInTheFeedbackList() throws Exception {
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        view(customer, "xt_ll_feedback").performClick();
        settle();
        DialogFragment dialog = dialog(customer, "FeedbackDialog");
        view(dialog.getView(), "xt_tv_feedback_submit").performClick();
        assertEquals("请输入想反馈的问题", toast());
        ((EditText) view(dialog.getView(), "xt_et_feedback")).setText("  登录后闪退  ");
        view(dialog.getView(), "xt_tv_feedback_submit").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "反馈成功".equals(toast());
            }
        });
        // After the success toast the dialog fragment is no longer attached to the activity.
        assertNull(dialog(customer, "FeedbackDialog"));
        assertEquals("登录后闪退", content.opinions.get(0).message);
        assertEquals(user.id, content.opinions.get(0).userId);

        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        view(message, "xt_message_tab_feedback").performClick();
        ListView list = view(page(message, "FeedBackActivity"), "xt_feedback_list");
        await(rows(list, 1));
        assertEquals("登录后闪退", text(row(list, 0), "xt_feedback_tv_message"));
        assertEquals("未回复", text(row(list, 0), "xt_feedback_tv_status"));
    }

    /**
     * Walks customer service from question type to question to answer, rebuilds the answer page,
     * then uses both contact methods.
     */
    @Test
    public void questionTypesQuestionsAndAnswerAndContactMethods() throws Exception {
        CenterEndpoints.QuestionType pay = content.addQuestionType("充值问题");
        CenterEndpoints.Question question = content.addQuestion(pay, "充值未到账", "支付后未到账怎么办", "<p>稍候片刻</p>");
        content.contact("sdkqq", "QQ客服", "800012345");
        content.contact("wechat", "微信客服", "xt_kefu");
        // The QQ contact only starts its chat intent when this package is installed;
        // contactWithoutQqInstalledOrWithAnEmptySetting checks the other case.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        ListView types = view(customer, "xt_question_list_view");
        await(rows(types, 1));
        assertEquals("充值问题", text(row(types, 0), "xt_question_item_name"));
        tapRow(types, 0);
        assertEquals(View.VISIBLE, view(customer, "xt_frameLayout_customer_group").getVisibility());
        Activity questions = customer.localActivityManager.getActivity("QuestionInfoListActivity");
        assertEquals("充值问题", text(questions.getWindow().getDecorView(), "xt_tv_title"));
        ListView list = view(questions, "xt_question_info_list_view");
        await(rows(list, 1));
        assertEquals("充值未到账", text(row(list, 0), "xt_question_list_item_title"));
        tapRow(list, 0);
        settle();
        // The answer is a fragment placed in the frame layout, so after settle it is looked up by
        // that container's id.
        View answer = questions.getFragmentManager().findFragmentById(Tabs.<View>view(questions,
                "xt_activity_question_info_frame_layout").getId()).getView();
        await(says(answer, "xt_question_info_title", "充值未到账"));
        assertEquals(server.url() + question.content, shadowOf((WebView) view(answer, "xt_question_info_tv_content")).getLastLoadedUrl());
        // a list page rebuilt (turned) with the answer open keeps the question
        ActivityController<QuestionInfoListActivity> alone = Robolectric.buildActivity(QuestionInfoListActivity.class,
                questions.getIntent()).setup();
        ListView again = view(alone.get(), "xt_question_info_list_view");
        await(rows(again, 1));
        tapRow(again, 0);
        settle();
        alone.recreate();
        Activity rebuilt = alone.get();
        await(says(rebuilt.getFragmentManager().findFragmentById(Tabs.<View>view(rebuilt,
                "xt_activity_question_info_frame_layout").getId()).getView(), "xt_question_info_title", "充值未到账"));
        // Back on the answer hides the frame; tapping the list page's title then closes the
        // question group in the customer host.
        view(answer, "xt_tv_back").performClick();
        assertEquals(View.INVISIBLE, view(questions, "xt_activity_question_info_frame_layout").getVisibility());
        view(questions, "xt_tv_title").performClick();
        assertEquals(View.INVISIBLE, view(customer, "xt_frameLayout_customer_group").getVisibility());

        View contact = openContactDialog(customer);
        assertEquals("QQ客服", text(contact, "xt_customer_item_title"));
        view(contact, "xt_ll_customer_item").performClick();
        settle();
        view(dialog(customer, "ConfirmDialog").getView(), "xt_tv_confirm_submit").performClick();
        // The chat URI carries as uin the value seeded for the sdkqq contact, 800012345.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", startedUri());
        view(contact, "xt_ll_customer_item_two").performClick();
        assertEquals("xt_kefu", clipboard());
        assertEquals("成功复制微信号", toast());
    }

    /** Taps "联系客服" and waits for the contact methods (basicConfig) to arrive. */
    private static View openContactDialog(CustomerActivity customer) throws Exception {
        view(customer, "xt_ll_customer").performClick();
        settle();
        View contact = dialog(customer, "CustomerDialog").getView();
        await(says(contact, "xt_customer_item_title_two", "微信客服"));
        return contact;
    }

    /**
     * Two welfare items show in the opposite order to how they were added. Tapping one asks for
     * confirmation and then opens the app's home-page URI. With nothing seeded, the no-data view
     * says 敬请期待.
     */
    @Test
    public void welfareGridOpensTheAppAndEmptyShowsComingSoon() throws Exception {
        content.addWelfare("首充礼包", 2);
        content.addWelfare("签到福利", 1);
        WelfareActivity welfare = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        final ViewGroup grid = view(welfare, "xt_grid_layout");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        assertEquals("签到福利", text(grid.getChildAt(0), "xt_tv_title"));
        assertEquals("首充礼包", text(grid.getChildAt(1), "xt_tv_title"));
        view(grid.getChildAt(1), "xt_layout_root").performClick();
        settle();
        view(dialog(welfare, "ConfirmDialog").getView(), "xt_tv_confirm_submit").performClick();
        assertEquals("gameapp://page/home_page", startedUri());

        // Clearing the content and building a new page exercises the empty response.
        content.clear();
        WelfareActivity empty = Robolectric.buildActivity(WelfareActivity.class).setup().get();
        await(shown(view(empty, "xt_layout_no_data_root"), View.VISIBLE));
        assertEquals("敬请期待", text(empty.getWindow().getDecorView(), "xt_tv_no_data"));
    }

    /**
     * Badges depend on what this user has read. Reading both notices clears the bubble, a user
     * logged in afterwards still sees it, and the user's own unreplied opinion never lights the
     * feedback bubble.
     */
    @Test
    public void badgeCountsOnlyWhatThisUserHasNotRead() throws Exception {
        content.addNotice("公告一", "一", "<p>1</p>");
        content.addNotice("公告二", "二", "<p>2</p>");
        content.addOpinion(user, "还没有回复的反馈");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = view(page(message, "NoticeActivity"), "xt_notice_list");
        await(rows(list, 2));
        await(shown(view(message, "xt_message_bubble_notice"), View.VISIBLE));
        // my own feedback without a reply is nothing new to read
        assertEquals(View.INVISIBLE, view(message, "xt_message_bubble_feedback").getVisibility());

        for (int i = 0; i < 2; i++) {
            tapRow(list, i);
            Activity detail = page(message, "NoticeDetActivity");
            // The notice added second is listed first, so row 0 is 公告二 and row 1 is 公告一.
            await(says(detail.getWindow().getDecorView(), "xt_notice_det_tv_title", i == 0 ? "公告二" : "公告一"));
            view(detail, "xt_notice_det_ll_back").performClick();
            await(says(row(list, i), "xt_notice_tv_status", "已读"));
            // the badge counts asked for before this read must not land after the next one
            StandIn.quiesce();
            // one of two read leaves the badge on; both read turns it off
            await(shown(view(message, "xt_message_bubble_notice"), i == 0 ? View.VISIBLE : View.INVISIBLE));
        }

        // Another user logs in and gets a new host; the bubble is back because the reads were
        // recorded for the first user only.
        StandIn.loggedIn("other" + System.nanoTime());
        MessageActivity other = Robolectric.buildActivity(MessageActivity.class).setup().get();
        await(shown(view(other, "xt_message_bubble_notice"), View.VISIBLE));
    }

    @Test
    public void noticePagingEndsAndLoadMoreWorksAfterAFailedFirstPage() throws Exception {
        // Eleven notices: the first page holds ten, newest first, and page two holds only 公告1.
        for (int i = 1; i <= 11; i++) {
            content.addNotice("公告" + i, "内容" + i, "<p>" + i + "</p>");
        }
        // getMessageList is static, so the first load is made to fail by pointing it at a missing
        // path, and finally restores it so later tests are unaffected.
        String url = NetRequestURL.getMessageList;
        NetRequestURL.getMessageList = url + "_unreachable";
        try {
            MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
            Activity notices = page(message, "NoticeActivity");
            SpringView spring = view(notices, "xt_notice_spring");
            ListView list = view(notices, "xt_notice_list");
            settle();
            // a failed refresh gives the pull back
            pull(spring, false);
            assertEquals(View.VISIBLE, spring.getChildAt(1).getVisibility());
            await(shown(spring.getChildAt(1), View.INVISIBLE));

            NetRequestURL.getMessageList = url;
            // With the URL restored, a load-more after the failed first page still asks for page
            // two, which holds only the oldest notice, 公告1.
            pull(spring, true);
            await(rows(list, 1));
            assertEquals("公告1", text(row(list, 0), "xt_notice_tv_title"));
            // Another load-more finds nothing further and toasts 已经到底了~.
            pull(spring, true);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "已经到底了~".equals(toast());
                }
            });
            // A refresh starts again from page one: ten rows with 公告11 on top, and the last
            // request asked for page 1.
            pull(spring, false);
            await(rows(list, 10));
            assertEquals("公告11", text(row(list, 0), "xt_notice_tv_title"));
            assertEquals("1", StandIn.lastRequest("/articles/getMessage").get("page"));
        } finally {
            NetRequestURL.getMessageList = url;
        }
    }

    /**
     * For each message tab a failed load-more is followed by one that still asks for page 2. Each
     * later-page request carries the sub-account's uid as user_play.
     */
    @Test
    public void laterPagesAskForTheSubAccountAndAFailedOneIsAskedForAgain() throws Exception {
        content.addNotice("公告", "内容", "<p>1</p>");
        content.addSysActivity("活动", "内容", "<p>1</p>");
        content.addOpinion(user, "反馈");
        ActivityController<MessageActivity> host = Robolectric.buildActivity(MessageActivity.class).setup();
        // Each row holds the tab suffix, the embedded page id, the view id prefix for _list and
        // _spring, and the endpoint path.
        String[][] tabs = {{"notice", "NoticeActivity", "xt_notice", "/articles/getMessage"},
                {"active", "ActiveActivity", "xt_active", "/articles/getSysActivity"},
                {"feedback", "FeedBackActivity", "xt_feedback", "/articles/getOpinion"}};
        for (String[] tab : tabs) {
            view(host.get(), "xt_message_tab_" + tab[0]).performClick();
            Activity page = page(host.get(), tab[1]);
            await(rows((ListView) view(page, tab[2] + "_list"), 1));
            SpringView spring = view(page, tab[2] + "_spring");
            // The endpoint fails only while the load-more runs and is quiesced; finally removes it
            // again even if the pull throws, so the next tab and the retry see a working endpoint.
            server.failing.add(tab[3]);
            try {
                pull(spring, true);
                StandIn.quiesce();
            } finally {
                server.failing.remove(tab[3]);
            }
            pull(spring, true);
            StandIn.quiesce();
            // The first argument names the tab in the failure message.
            assertEquals(tab[1], "2", StandIn.lastRequest(tab[3]).get("page"));
            assertEquals(tab[1], LoginSubUserModel.getInstance().getUid(), StandIn.lastRequest(tab[3]).get("user_play"));
        }
        // the tab pages end with the host
        Activity notices = page(host.get(), "NoticeActivity");
        host.pause().stop().destroy();
        assertTrue(notices.isDestroyed());
    }

    /**
     * Tapping an unreplied opinion only toasts: no detail opens, and getOpinionContent is never
     * requested.
     */
    @Test
    public void unrepliedFeedbackOnlyGivesItsToast() throws Exception {
        content.addOpinion(user, "还没有回复的反馈");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        view(message, "xt_message_tab_feedback").performClick();
        ListView list = view(page(message, "FeedBackActivity"), "xt_feedback_list");
        await(rows(list, 1));
        assertEquals("未回复", text(row(list, 0), "xt_feedback_tv_status"));
        tapRow(list, 0);
        assertEquals("该问题暂无回复！", toast());
        assertEquals(View.INVISIBLE, view(message, "xt_fl_activity_message_full").getVisibility());
        assertEquals(0, requests("/articles/getOpinionContent"));
    }

    /**
     * Without the QQ package installed, confirming the QQ contact toasts 本机未安装QQ应用 and starts
     * nothing. With no wechat contact seeded, the second item toasts 暂未开放.
     */
    @Test
    public void contactWithoutQqInstalledOrWithAnEmptySetting() throws Exception {
        content.contact("sdkqq", "QQ客服", "800012345");
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        View contact = openContactDialog(customer);
        view(contact, "xt_ll_customer_item").performClick();
        settle();
        view(dialog(customer, "ConfirmDialog").getView(), "xt_tv_confirm_submit").performClick();
        assertEquals("本机未安装QQ应用", toast());
        assertNull(startedUri());

        view(contact, "xt_ll_customer_item_two").performClick();
        assertEquals("暂未开放", toast());
    }
}
