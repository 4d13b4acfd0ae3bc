/*
 * Exercises payment under Robolectric. Each test logs a user in, calls XTApiFactory.startPay from
 * ExampleGameActivity, and builds XTOrderPayActivity from the Intent the game started. It then
 * works the balance, voucher, coupon and discount choices, the pay-password popup and the
 * XTPayActivity web page. The game's PayCallback appends each result string to results, and the
 * ledger is read back for balances, orders, vouchers and coupons. setUp rebuilds the game and
 * clears the request log before each test, and quiesce waits out background work afterwards.
 */
package com.ixtalor.paysdk.activity;

import static com.ixtalor.paysdk.activity.AccountListsTest.pageAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.testing.StandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.Ledger;
import standin.PlatformServer;
import standin.Store;

/** Payment: the game's startPay through the pay page, the pay password and the third-party page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private PlatformServer server;
    private Ledger ledger;
    private ExampleGameActivity game;
    /**
     * Results in arrival order; tests compare results.toString(), so "[0, 0]" means two results of
     * 0.
     */
    private final List<String> results = new ArrayList<>();
    private final PayCallback callback = new PayCallback() {
        @Override
        public void callback(String result) {
            results.add(result);
        }
    };

    @After
    public void quiesce() throws Exception {
        // Lets background requests finish so none reaches the server during the next test.
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        server.store.latestVersion = null;
        ledger = server.store.ledger;
        // At 10 the pay page hides its discount row, as the first test checks; tests that want a
        // discount set 8.
        ledger.discount = 10;
        StandIn.loggedOut();
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Cleared after the game activity is built, so lastRequest and the request scans only see
        // what the test itself caused.
        server.requests.clear();
    }

    /** A logged-in user with a bound phone and the pay password 123456. */
    private Store.User payer(String name, double balance) throws Exception {
        Store.User user = StandIn.loggedIn(name);
        // Gives an 11-digit number for small ids; for example, id 5 gives 13810000005.
        user.mobile = "138" + (10000000 + user.id);
        user.payPassword = "123456";
        user.balance = balance;
        return user;
    }

    /** The game's startPay; returns the pay page once the order, vouchers and coupons are in. */
    private XTOrderPayActivity startPay(String cpNumber, double price) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setCpNumber(cpNumber);
        order.setProductName("60钻石");
        order.setProductDesc("60颗钻石");
        order.setProductPrice(price);
        XTApiFactory.getInstance().startPay(game, order, callback);
        Intent intent = StandIn.nextStarted(game, XTOrderPayActivity.class);
        // Robolectric also lists plain starts among the starts for a result: clear them
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            continue;
        }
        final XTOrderPayActivity page = Robolectric.buildActivity(XTOrderPayActivity.class, intent).setup().get();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The coupon count text is filled last, once the order, vouchers and coupons have
                // loaded.
                return text(page, "xt_tv_coupon_num").length() > 0;
            }
        });
        return page;
    }

    private static View view(Activity a, String id) {
        return a.findViewById(XTInflaterUtils.getId(a, id));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Opens a voucher or coupon list by its header if it is closed, and taps row i (its xt_root_layout). */
    private static void tapRow(Activity a, String header, String list, int i) {
        ListView lv = (ListView) view(a, list);
        // The header is clicked only while the list is hidden, so repeated calls keep the same
        // list open.
        if (lv.getVisibility() != View.VISIBLE) {
            view(a, header).performClick();
        }
        // A short idle lets the list lay out its rows, so getChildAt(i) returns a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = lv.getChildAt(i);
        row.findViewById(XTInflaterUtils.getId(a, "xt_root_layout")).performClick();
    }

    /**
     * Waits for a showing popup that is not previous, so a popup still on screen from an earlier
     * step is not taken as the new one.
     */
    private static PopupWindow awaitPopup(final PopupWindow previous) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return p != null && p != previous && p.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View in(PopupWindow p, String id) {
        return p.getContentView().findViewById(XTInflaterUtils.getId(p.getContentView().getContext(), id));
    }

    /** Taps pay; the pay password popup comes; types the password and submits. */
    private PopupWindow payWithPassword(XTOrderPayActivity page, String password) throws Exception {
        PopupWindow before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        PopupWindow popup = awaitPopup(before);
        ((EditText) in(popup, "xt_et_password")).setText(password);
        in(popup, "xt_tv_submit").performClick();
        return popup;
    }

    private void awaitResults(final int n) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.size() >= n;
            }
        });
    }

    /** The pay_amount the last payOrderNew sent for a pay code. */
    private String paid(String code) {
        // payList is a JSON array of objects; each is read as a string map, and the entry whose
        // pay_code matches gives pay_amount, or null if none matches.
        List<Map<String, String>> list = new Gson().fromJson(StandIn.lastRequest("/pay/payOrderNew").get("payList"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        for (Map<String, String> e : list) {
            if (code.equals(e.get("pay_code"))) {
                return e.get("pay_amount");
            }
        }
        return null;
    }

    private Ledger.Order lastOrder() {
        // Holds the lock on ledger.orders while iterating; the last value in its iteration order
        // is taken as the newest order.
        synchronized (ledger.orders) {
            Ledger.Order last = null;
            for (Ledger.Order o : ledger.orders.values()) {
                last = o;
            }
            return last;
        }
    }

    /** Picks a third-party pay type in the popup and waits for XTPayActivity, which it returns built. */
    private XTPayActivity payThirdParty(final XTOrderPayActivity page, PopupWindow popup, String row) throws Exception {
        in(popup, row).performClick();
        // The result count before submit lets the wait end on either a new started activity or a
        // new result. If only a result came, the null check fails with the latest toast as its
        // message.
        final int answered = results.size();
        in(popup, "xt_tv_submit").performClick();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivityForResult() != null || results.size() > answered;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(ShadowToast.getTextOfLatestToast(), started);
        Intent intent = started.intent;
        assertEquals(XTPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XTPayActivity.class, intent).setup().get();
    }

    /** The page calls the bridge: payRes(answer), then payResConfirm(); XTPayActivity's result goes back to the pay page. */
    private static void pageConfirms(XTOrderPayActivity page, XTPayActivity pay, String answer) {
        // The page's bridge is the object registered under the name android on the WebView.
        XTPayActivity.JavaScriptInterface bridge = (XTPayActivity.JavaScriptInterface)
                shadowOf((android.webkit.WebView) view(pay, "xt_pay_web_view")).getJavascriptInterface("android");
        bridge.payRes(answer);
        bridge.payResConfirm();
        assertTrue(pay.isFinishing());
        ShadowActivity sp = shadowOf(pay);
        // XTPayActivity finishes with result code 666; handing that result to the pay page is what
        // makes the pay page report to the game.
        assertEquals(666, sp.getResultCode());
        shadowOf(page).receiveResult(pay.getIntent(), sp.getResultCode(), sp.getResultIntent());
    }

    @Test
    public void startPayOpensThePayPageWithTheOrderAndTheUsersMoney() throws Exception {
        // without a login only the toast shows
        XTApiFactory.getInstance().startPay(game, new OrderInfo(), callback);
        // Without a logged-in user, startPay shows only the toast and starts no activity.
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        Store.User user = payer("pay_start", 30);
        user.score = 12;
        ledger.addVoucher(user, "新手代金券", 5);
        ledger.addCoupon(user, "满6减1", 1, 6);
        ledger.addCoupon(user, "满50减10", 10, 50);
        XTOrderPayActivity page = startPay("cp-1001", 6);

        assertEquals("订单编号:  cp-1001", text(page, "xt_tv_order_number"));
        assertEquals("60钻石", text(page, "xt_tv_props_name"));
        assertEquals("￥6.0", text(page, "xt_tv_price"));
        assertEquals("ExampleGame", text(page, "xt_tv_game_name"));
        assertEquals("30.00", text(page, "xt_tv_over"));
        assertEquals("12", text(page, "xt_tv_welfare_coin"));
        assertEquals("共1张可用", text(page, "xt_tv_voucher_num"));
        // Only one coupon counts: the order is 6, which meets the 满6减1 threshold of 6 but not
        // 满50减10's threshold of 50.
        assertEquals("共1张可用", text(page, "xt_tv_coupon_num"));
        assertEquals(View.VISIBLE, view(page, "xt_layout_over_pay").getVisibility());
        assertEquals(View.GONE, view(page, "xt_layout_discount_pay").getVisibility());
        // the first voucher is preselected: 6 - 5
        assertEquals("￥1.0", text(page, "xt_tv_pay_amount"));

        Ledger.Order order = lastOrder();
        assertSame(user, order.user);
        assertEquals("cp-1001", order.cpnumber);
        assertEquals(6.0, order.amount, 0);
        // Opening the pay page already creates the order on the server, with status 0 until paid.
        assertEquals(0, order.status);
        assertTrue(results.isEmpty());
    }

    @Test
    public void voucherCouponDiscountAndBalanceFollowTheChain() throws Exception {
        Store.User user = payer("pay_chain", 200);
        ledger.addVoucher(user, "代金券", 10);
        ledger.addCoupon(user, "满50减5", 5, 50);
        ledger.discount = 8;
        XTOrderPayActivity page = startPay("cp-2001", 100);
        assertEquals("折扣(8.0折)", text(page, "xt_tv_discount"));

        // voucher 10 preselected, no coupon yet: 90 at 8折 saves 18
        assertEquals("18.0", text(page, "xt_tv_discount_price"));
        assertEquals("￥72.0", text(page, "xt_tv_pay_amount"));
        // coupon 5: 85 saves 17
        tapRow(page, "xt_tv_coupon_num", "xt_list_view_coupon", 0);
        // Both apply: 100 - 10 - 5 = 85, and 85 at 8折 saves 17, leaving 68.
        assertEquals("17.0", text(page, "xt_tv_discount_price"));
        assertEquals("￥68.0", text(page, "xt_tv_pay_amount"));
        // voucher off, the coupon stays: 95 saves 19
        tapRow(page, "xt_tv_voucher_num", "xt_list_view_voucher", 0);
        assertEquals("19.0", text(page, "xt_tv_discount_price"));
        assertEquals("￥76.0", text(page, "xt_tv_pay_amount"));
        // balance on covers the rest, off again
        view(page, "xt_layout_over_pay").performClick();
        // The balance of 200 covers the whole 76, so nothing is left to pay.
        assertEquals("-￥76.0", text(page, "xt_tv_over_pay_price"));
        assertEquals("￥0.0", text(page, "xt_tv_pay_amount"));
        view(page, "xt_layout_over_pay").performClick();
        assertEquals("-￥0.0", text(page, "xt_tv_over_pay_price"));
        assertEquals("￥76.0", text(page, "xt_tv_pay_amount"));
        assertTrue(results.isEmpty());

        // with vouchers off at the server, the coupon and the discount still come: 95 saves 19
        ledger.payListExtend.put("balancepay", false);
        // The try/finally puts the flag back even if this startPay fails, so it cannot leak into
        // later pages.
        try {
            page = startPay("cp-2002", 100);
        } finally {
            ledger.payListExtend.put("balancepay", true);
        }
        assertEquals("19.0", text(page, "xt_tv_discount_price"));
        assertEquals("￥76.0", text(page, "xt_tv_pay_amount"));
    }

    @Test
    public void payWithBalanceAndPayPasswordTakesItFromTheLedger() throws Exception {
        Store.User user = payer("pay_balance", 100);
        Ledger.Voucher voucher = ledger.addVoucher(user, "代金券", 10);
        Ledger.Coupon coupon = ledger.addCoupon(user, "满50减5", 5, 50);
        ledger.discount = 8;
        XTOrderPayActivity page = startPay("cp-3001", 100);
        tapRow(page, "xt_tv_coupon_num", "xt_list_view_coupon", 0);
        view(page, "xt_layout_over_pay").performClick();
        // 100 - 10 - 5 = 85; at 8折 that is 68, all of it from the balance.
        assertEquals("-￥68.0", text(page, "xt_tv_over_pay_price"));

        payWithPassword(page, "123456");
        awaitResults(1);
        assertEquals("[1]", results.toString());
        assertTrue(page.isFinishing());
        // 100 - 68 = 32 remains. The voucher's 10 is used up, the coupon is marked used, and the
        // order turns to status 1.
        assertEquals(32.0, user.balance, 0.001);
        assertEquals(0.0, voucher.surplus, 0.001);
        assertTrue(coupon.used);
        assertEquals(1, lastOrder().status);
        // The pay password is sent as pay_token.
        assertEquals("123456", StandIn.lastRequest("/pay/payOrderNew").get("pay_token"));
    }

    @Test
    public void wrongPayPasswordGetsTheServersMessageAndTakesNothing() throws Exception {
        Store.User user = payer("pay_wrong_pwd", 50);
        XTOrderPayActivity page = startPay("cp-4001", 6);
        view(page, "xt_layout_over_pay").performClick();

        // too short: the popup keeps it
        PopupWindow before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        PopupWindow popup = awaitPopup(before);
        ((EditText) in(popup, "xt_et_password")).setText("123");
        in(popup, "xt_tv_submit").performClick();
        // Three digits fail the format check in the popup itself; it stays open and nothing is
        // sent.
        assertEquals("安全密码格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());
        // Dismissed so the next awaitPopup waits for a fresh popup rather than this one.
        popup.dismiss();

        payWithPassword(page, "654321");
        awaitResults(1);
        assertEquals("[0]", results.toString());
        assertEquals("安全密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The server's refusal reports 0 to the game and leaves the balance and the order
        // untouched.
        assertEquals(50.0, user.balance, 0);
        assertEquals(0, lastOrder().status);
    }

    @Test
    public void noBoundPhoneOrNoPayPasswordLeadsToThePersonalCenter() throws Exception {
        // Each row gives name, mobile, pay password and the expected prompt; an empty mobile or an
        // empty pay password each lead to the personal center.
        String[][] cases = {{"pay_no_phone", "", "123456", "还未绑定手机号，现在去绑定？"},
                {"pay_no_password", "13900000000", "", "还未设置安全密码，现在去设置？"}};
        for (String[] c : cases) {
            Store.User user = payer(c[0], 50);
            user.mobile = c[1];
            user.payPassword = c[2];
            final XTOrderPayActivity page = startPay("cp-5001", 6);
            view(page, "xt_layout_over_pay").performClick();
            view(page, "xt_tv_pay").performClick();
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return page.getFragmentManager().findFragmentByTag("ConfirmDialog") != null;
                }
            });
            DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("ConfirmDialog");
            View content = dialog.getDialog().findViewById(XTInflaterUtils.getId(page, "xt_tv_content"));
            assertEquals(c[3], ((TextView) content).getText().toString());
            dialog.getDialog().findViewById(XTInflaterUtils.getId(page, "xt_tv_confirm_submit")).performClick();
            // Confirming opens MenuActivity and closes the pay page, and no pay request is ever
            // sent.
            assertEquals(MenuActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertTrue(page.isFinishing());
            assertNull(StandIn.lastRequest("/pay/payOrderNew"));
            assertEquals(50.0, user.balance, 0);
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void thirdPartyPayForWhatTheBalanceLeavesThenPaidGivesOne() throws Exception {
        Store.User user = payer("pay_third", 2);
        XTOrderPayActivity page = startPay("cp-6001", 6);
        view(page, "xt_layout_over_pay").performClick();
        // A balance of 2 covers part of the 6, leaving 4 for a third party.
        assertEquals("￥4.0", text(page, "xt_tv_pay_amount"));

        // After the password, a second popup offers pay types; the password popup is passed as
        // previous so it is not mistaken for it.
        PopupWindow popup = awaitPopup(payWithPassword(page, "123456"));
        assertEquals(View.VISIBLE, in(popup, "xt_layout_wx_pay").getVisibility());
        assertEquals(View.VISIBLE, in(popup, "xt_layout_zfb_pay").getVisibility());
        XTPayActivity pay = payThirdParty(page, popup, "xt_layout_zfb_pay");
        // Only the 4 left after the balance goes to alipay.
        assertEquals("4.0", paid("alipay"));
        // the balance part is taken; the order waits for the third party
        Ledger.Order order = lastOrder();
        assertEquals(0.0, user.balance, 0);
        assertEquals(0, order.status);
        assertEquals(4.0, order.thirdPartyAmount, 0);
        pageAnswer(pay, "待支付");

        // The order is marked paid on the ledger before the page is asked again, so its answer
        // changes from 待支付 to 已支付.
        ledger.markPaid(order.ordernumber);
        pageConfirms(page, pay, pageAnswer(pay, "已支付"));
        assertEquals("[1]", results.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void thirdPartyNotPaidOrGivenUpGivesZero() throws Exception {
        payer("pay_unpaid", 0);
        XTOrderPayActivity page = startPay("cp-7001", 6);

        // nothing internal: pay goes straight to the pay types
        PopupWindow before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        XTPayActivity pay = payThirdParty(page, awaitPopup(before), "xt_layout_wx_pay");
        assertEquals("6.0", paid("wxpay"));
        // a page the WebView goes to off the pay server can't report a result
        WebView web = (WebView) view(pay, "xt_pay_web_view");
        // After the WebView starts a page away from the pay server, the bridge calls neither
        // finish the activity nor report a result.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/pay.html", null);
        XTPayActivity.JavaScriptInterface bridge = (XTPayActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("android");
        bridge.payRes("{\"code\":1,\"msg\":\"支付成功\"}");
        bridge.payResConfirm();
        assertTrue(results.isEmpty());
        assertFalse(pay.isFinishing());
        pageConfirms(page, pay, pageAnswer(pay, "待支付"));
        assertEquals("[0]", results.toString());
        assertFalse(page.isFinishing());
        assertEquals(0, lastOrder().status);

        // again, and back on the pay page with no answer: "确认放弃支付？"
        before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        final XTPayActivity again = payThirdParty(page, awaitPopup(before), "xt_layout_wx_pay");
        // The back key on XTPayActivity asks for confirmation before giving up.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getFragmentManager().findFragmentByTag("ConfirmDialog") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) again.getFragmentManager().findFragmentByTag("ConfirmDialog");
        assertEquals("确认放弃支付？", ((TextView) dialog.getDialog().findViewById(XTInflaterUtils.getId(page, "xt_tv_content"))).getText().toString());
        dialog.getDialog().findViewById(XTInflaterUtils.getId(page, "xt_tv_confirm_submit")).performClick();
        // Confirming reports 0 at once and finishes with 666. receiveResult below then hands that
        // result back to the pay page.
        assertEquals("[0, 0]", results.toString());
        assertTrue(again.isFinishing());
        assertEquals(666, shadowOf(again).getResultCode());
        shadowOf(page).receiveResult(again.getIntent(), 666, shadowOf(again).getResultIntent());

        // its 返回 link gives up the same way: "0", and the next pay sends the whole remainder to the third party
        before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        XTPayActivity back = payThirdParty(page, awaitPopup(before), "xt_layout_zfb_pay");
        view(back, "xt_pay_rl_back").performClick();
        // The back link reports 0 without a confirm dialog.
        assertEquals("[0, 0, 0]", results.toString());
        shadowOf(page).receiveResult(back.getIntent(), shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        before = latestPopup();
        view(page, "xt_tv_pay").performClick();
        payThirdParty(page, awaitPopup(before), "xt_layout_zfb_pay");
        // After giving up three times, the next third-party pay still sends the whole 6.0.
        assertEquals("6.0", paid("alipay"));
    }

    @Test
    public void leavingThePayPageGivesZero() throws Exception {
        payer("pay_leave", 0);
        XTOrderPayActivity page = startPay("cp-8001", 6);
        // The page's back icon reports 0 and closes the page.
        view(page, "xt_iv_back").performClick();
        assertEquals("[0]", results.toString());
        assertTrue(page.isFinishing());

        // other keys leave it be
        page = startPay("cp-8002", 6);
        // A volume key neither closes the page nor reports.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals("[0]", results.toString());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key, pressed and released, reports 0 once and closes the page.
        assertEquals("[0, 0]", results.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void patchOrderAndBalanceRechargeRegisterTheCallback() throws Exception {
        PayCallback recharge = new PayCallback() {
            @Override
            public void callback(String result) {
            }
        };
        // Both calls only register their callback with XTPayModel, the later one replacing the
        // earlier. No activity starts and no pay or order request reaches the server.
        XTApiFactory.getInstance().patchOrder(callback);
        assertSame(callback, XTPayModel.Instance().getPck());
        XTApiFactory.getInstance().balanceRecharge(recharge);
        assertSame(recharge, XTPayModel.Instance().getPck());
        assertNull(shadowOf(game).getNextStartedActivity());
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) {
                assertFalse(r.get("path"), r.get("path").matches("/(pay|order)/.*"));
            }
        }
        assertTrue(results.isEmpty());
    }
}
