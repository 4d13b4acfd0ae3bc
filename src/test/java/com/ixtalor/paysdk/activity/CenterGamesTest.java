package com.ixtalor.paysdk.activity;

import static com.ixtalor.paysdk.activity.CenterTabsTest.rows;
import static com.ixtalor.paysdk.activity.CenterTabsTest.says;
import static com.ixtalor.paysdk.activity.CenterTabsTest.shown;
import static com.ixtalor.paysdk.activity.Tabs.await;
import static com.ixtalor.paysdk.activity.Tabs.clipboard;
import static com.ixtalor.paysdk.activity.Tabs.dialog;
import static com.ixtalor.paysdk.activity.Tabs.requests;
import static com.ixtalor.paysdk.activity.Tabs.row;
import static com.ixtalor.paysdk.activity.Tabs.settle;
import static com.ixtalor.paysdk.activity.Tabs.tapRow;
import static com.ixtalor.paysdk.activity.Tabs.text;
import static com.ixtalor.paysdk.activity.Tabs.toast;
import static com.ixtalor.paysdk.activity.Tabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.testing.StandIn;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CenterEndpoints;
import standin.PlatformServer;
import standin.Store;

/** The personal center's games tab (coupons, gifts, game activities, trades), from the user's taps, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CenterGamesTest {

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
        // Built and set up before any center page; the controller is dropped, so only the side
        // effects of setting it up are used.
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        StandIn.allowEmbeddedActivities();
        content = server.store.center;
        // Clearing the seeded content and the request log means a test sees only what it seeds and
        // counts only its own requests, so requests("/appcoupon/getCoupon") starts from zero.
        content.clear();
        server.requests.clear();
        // The nanoTime suffix gives every test a distinct user, so a coupon or gift code taken in
        // another test never shows as already claimed here.
        user = StandIn.loggedIn("games" + System.nanoTime());
    }

    /**
     * Embedded pages are found by the id the host registered them under, such as
     * "DiscountActivity" or "GiftInfoActivity".
     */
    private static Activity page(GameActivity host, String id) {
        return host.localActivityManager.getActivity(id);
    }

    /** GameActivity on the given tab (its default is the coupons). */
    private static GameActivity gameTab(String tab) {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // With null the default coupons tab stays selected; otherwise the view with that id name
        // is clicked, so gameTab("xt_layout_gift") lands on the gift page.
        if (tab != null) {
            view(game, tab).performClick();
        }
        return game;
    }

    /**
     * Condition for await that holds once the latest toast equals the given text; used where the
     * toast only follows the server's reply.
     */
    private static Callable<Boolean> toastSays(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        };
    }

    /**
     * Seeds three coupons, two gifts and one trade, so the header counters read (2) and (1). The
     * first coupon row shows the "20.00" denomination as "20" and the "100.00" minimum as a usage
     * condition. Claiming it drops stock from 5 to 4 and gives the coupon to the user and the
     * billing ledger.
     */
    @Test
    public void countersAndClaimingACouponMakesItTheUsers() throws Exception {
        Store.Coupon first = content.addCoupon("新人券", "20.00", "100.00", 5);
        content.addCoupon("满减券", "5.00", "30.00", 5);
        content.addCoupon("周末券", "10.00", "50.00", 5);
        content.addGift("新手礼包", "金币x100", 3);
        content.addGift("进阶礼包", "钻石x10", 3);
        content.addTrade("一区", "满级账号", "648.00", "¥300");

        GameActivity game = gameTab(null);
        // The gift count arrives asynchronously, so it is awaited; once it reads (2) the
        // transaction count is read directly.
        await(says(game.getWindow().getDecorView(), "xt_tv_gift_count", "(2)"));
        assertEquals("(1)", text(game.getWindow().getDecorView(), "xt_tv_transaction_count"));
        ListView list = view(page(game, "DiscountActivity"), "xt_discount_list_view");
        await(rows(list, 3));
        View row = row(list, 0);
        assertEquals("20", text(row, "xt_tv_discount_denomination"));
        assertEquals("满100元可用", text(row, "xt_tv_use_condition"));
        assertEquals("新人券", text(row, "xt_tv_discount_name"));
        assertEquals("立即领取", text(row, "xt_tv_status"));

        view(row, "xt_tv_status").performClick();
        await(toastSays("领取优惠券成功"));
        await(says(row(list, 0), "xt_tv_status", "已领取"));
        // singletonList: the user holds exactly this coupon, not the two others that were seeded.
        assertEquals(Collections.singletonList(first), user.coupons);
        assertEquals(4, first.stock);
        // usable in payment: the user's coupon in the billing ledger
        assertEquals("新人券", server.store.ledger.coupons.get(server.store.ledger.coupons.size() - 1).name);

        // The open-app button asks first through a ConfirmDialog; settle lets the dialog attach
        // before it is looked up, and confirming starts an intent whose data is the game-details
        // URI.
        view(page(game, "DiscountActivity"), "xt_tv_open_app").performClick();
        settle();
        view(dialog(game, "ConfirmDialog").getView(), "xt_tv_confirm_submit").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("gameapp://page/game_details", String.valueOf(open.getData()));
    }

    /**
     * Covers both places a code can be taken: the list row, which pops a code dialog, and the
     * GiftInfoActivity detail page, which swaps its receive button for copy.
     */
    @Test
    public void giftCodesAreReceivedCopiedAndShownInTheDetail() throws Exception {
        CenterEndpoints.Gift starter = content.addGift("新手礼包", "金币x100", 3);
        CenterEndpoints.Gift advanced = content.addGift("进阶礼包", "钻石x10", 3);
        GameActivity game = gameTab("xt_layout_gift");
        ListView list = view(page(game, "GiftActivity"), "xt_gift_list_view");
        await(rows(list, 2));
        assertEquals("新手礼包", text(row(list, 0), "xt_gift_name"));
        assertEquals("剩余3", text(row(list, 0), "xt_gift_last"));

        // receive in the list: the code dialog, copy closes it and the list reloads
        view(row(list, 0), "xt_gift_receive").performClick();
        // The code dialog only appears after the server answers, so the latest AlertDialog is
        // polled for instead of read at once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        String code = starter.given.get(user.id);
        assertEquals(code, text(codeDialog.getWindow().getDecorView(), "xt_gift_code"));
        // the code is now among the user's gifts ("my gifts")
        assertEquals(code, user.gifts.get(0).key);
        view(codeDialog.getWindow().getDecorView(), "xt_gift_receive").performClick();
        assertEquals(code, clipboard());
        assertEquals("成功复制礼包码", toast());
        assertFalse(codeDialog.isShowing());
        // After the reload the remaining count goes from 3 to 2 and the row shows copy in place of
        // receive.
        await(says(row(list, 0), "xt_gift_last", "剩余2"));
        assertEquals(View.VISIBLE, view(row(list, 0), "xt_gift_copy").getVisibility());
        assertEquals(View.INVISIBLE, view(row(list, 0), "xt_gift_receive").getVisibility());

        // the detail page of the other gift: receive there switches its buttons to copy
        tapRow(list, 1);
        Activity detail = page(game, "GiftInfoActivity");
        assertEquals(View.VISIBLE, view(game, "xt_fl_activity_game_full").getVisibility());
        assertEquals("进阶礼包", text(detail.getWindow().getDecorView(), "xt_gift_name"));
        assertEquals("钻石x10", text(detail.getWindow().getDecorView(), "xt_gift_content"));
        view(detail, "xt_gift_receive").performClick();
        await(shown(view(detail, "xt_gift_copy"), View.VISIBLE));
        assertEquals(View.INVISIBLE, view(detail, "xt_gift_receive").getVisibility());
        // Receiving on the detail page also raised a code dialog; it is dismissed before the
        // page's own copy button is tapped.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view(detail, "xt_gift_copy").performClick();
        assertEquals(advanced.given.get(user.id), clipboard());
        // Back hides the frame and the list reloads, so the second row, received on the detail
        // page, also turns to copy.
        view(detail, "xt_tv_back").performClick();
        assertEquals(View.INVISIBLE, view(game, "xt_fl_activity_game_full").getVisibility());
        await(shown(view(row(list, 1), "xt_gift_copy"), View.VISIBLE));
        view(row(list, 0), "xt_gift_copy").performClick();
        assertEquals(code, clipboard());
    }

    @Test
    public void gameActivitiesListAndDetail() throws Exception {
        // event.href is a path; the detail's WebView must load it appended to server.url().
        CenterEndpoints.GameEvent event = content.addEvent("开服冲榜", "冲榜赢大奖", "<p>冲榜</p>");
        content.addEvent("充值返利", "充值返钻石", "<p>返利</p>");
        GameActivity game = gameTab("xt_layout_active");
        ListView list = view(page(game, "MovableActivity"), "xt_movable_list_view");
        await(rows(list, 2));
        View row = row(list, 0);
        assertEquals("开服冲榜", text(row, "xt_tv_title"));
        assertEquals("冲榜赢大奖", text(row, "xt_tv_content"));
        assertEquals("ExampleGame", text(row, "xt_tv_game_name"));

        tapRow(list, 0);
        final Activity detail = page(game, "MovableInfoActivity");
        // The URL is loaded asynchronously, so the last loaded URL is polled until it matches.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (server.url() + event.href).equals(shadowOf((WebView) view(detail, "xt_movable_web_view")).getLastLoadedUrl());
            }
        });
        view(detail, "xt_tv_back").performClick();
        assertEquals(View.INVISIBLE, view(game, "xt_fl_activity_game_full").getVisibility());
    }

    @Test
    public void transactionsList() throws Exception {
        content.addTrade("一区", "满级账号", "648.00", "¥300");
        GameActivity game = gameTab("xt_layout_transaction");
        // Opening the transaction tab leaves its label view selected.
        assertTrue(view(game, "xt_tv_transaction").isSelected());
        ListView list = view(page(game, "TransactionActivity"), "xt_transaction_list_view");
        await(rows(list, 1));
        View row = row(list, 0);
        assertEquals("ExampleGame", text(row, "xt_tv_game_name"));
        assertEquals("区服:一区", text(row, "xt_tv_server"));
        assertEquals("简述:满级账号", text(row, "xt_tv_synopsis"));
        assertEquals("\uffe5648.00", text(row, "xt_tv_cumulative_consumption"));
        assertEquals("¥300", text(row, "xt_tv_price"));
    }

    /**
     * Two GameActivity instances load the same unclaimed coupon; the fresh one claims it, then the
     * stale one tries. The stale try must get the platform's refusal, leaving stock at 4 and the
     * user with one coupon.
     */
    @Test
    public void aCouponIsClaimedOnce() throws Exception {
        Store.Coupon coupon = content.addCoupon("新人券", "20.00", "100.00", 5);
        GameActivity stale = gameTab(null);
        ListView staleList = view(page(stale, "DiscountActivity"), "xt_discount_list_view");
        await(rows(staleList, 1));
        GameActivity game = gameTab(null);
        ListView list = view(page(game, "DiscountActivity"), "xt_discount_list_view");
        await(rows(list, 1));

        view(row(list, 0), "xt_tv_status").performClick();
        await(says(row(list, 0), "xt_tv_status", "已领取"));
        // the received button claims nothing
        view(row(list, 0), "xt_tv_status").performClick();
        settle();
        assertEquals(1, requests("/appcoupon/getCoupon"));

        // a page still showing it unclaimed gets the platform's refusal
        view(row(staleList, 0), "xt_tv_status").performClick();
        await(toastSays("您已领取过该优惠券"));
        assertEquals(Collections.singletonList(coupon), user.coupons);
        assertEquals(4, coupon.stock);
    }

    /**
     * Same pattern for gifts: a stale list receives after the fresh one did, gets the refusal
     * toast, and the user keeps the same code.
     */
    @Test
    public void aGiftCodeIsReceivedOnce() throws Exception {
        CenterEndpoints.Gift gift = content.addGift("新手礼包", "金币x100", 3);
        GameActivity stale = gameTab("xt_layout_gift");
        ListView staleList = view(page(stale, "GiftActivity"), "xt_gift_list_view");
        await(rows(staleList, 1));
        GameActivity game = gameTab("xt_layout_gift");
        ListView list = view(page(game, "GiftActivity"), "xt_gift_list_view");
        await(rows(list, 1));

        view(row(list, 0), "xt_gift_receive").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        String code = gift.given.get(user.id);
        view(row(staleList, 0), "xt_gift_receive").performClick();
        await(toastSays("您已领取过该礼包"));
        assertEquals(code, gift.given.get(user.id));
        // The gift was seeded with 3 codes; the one handed out leaves 2, and the refused second
        // try takes none.
        assertEquals(2, gift.codes.size());
    }
}
