/*
 * Drives the account tab's list pages in Robolectric. Each test seeds StandIn's server store and
 * ledger directly, builds the page activity, then waits through StandIn.await for the asynchronous
 * loads before reading rows that the list adapters build. Static helpers find views by resource
 * name through XTInflaterUtils; they poll for text, row counts, no-data panels and toasts, and
 * they drag the SpringView that wraps each list. The recharge flow is followed through recharge,
 * pageAnswer and pageConfirms: these catch the started pay activity, read the HTML its WebView
 * loaded, fetch the page it points to and feed that page's answer into the JavaScript bridge.
 */
package com.ixtalor.paysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.paysdk.view.spring.SpringView;
import com.ixtalor.testing.StandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Ledger;
import standin.PlatformServer;
import standin.Store;

/** The account tab's lists: wallet and recharge, my orders and an order's detail, my tickets, my gifts, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountListsTest {

    /**
     * Fetched again in every setUp. Tests change its store, its failing set and its requests
     * directly, and the pages read those changes back over their own requests.
     */
    private PlatformServer server;
    /**
     * Shortcut to server.store.ledger. Recharges, spend orders, vouchers and coupons are created
     * here before a page is built, and the tests assert on their fields afterwards.
     */
    private Ledger ledger;

    /**
     * Runs StandIn.quiesce after every test. The wallet test also calls it mid-test, so that a
     * request made while a path is failing finishes before the failure is lifted.
     */
    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Assigned before the game activity is built below, so that build already sees the cleared
        // value.
        server.store.latestVersion = null;
        ledger = server.store.ledger;
        // Each test logs in its own user later with StandIn.loggedIn, after the game activity has
        // started logged out.
        StandIn.loggedOut();
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Cleared after the game activity's own start-up traffic, so lastRequest only ever returns
        // requests made by the test.
        server.requests.clear();
        // Called before any page is built that hosts another activity in its frame, as the wallet
        // does through localActivityManager.
        StandIn.allowEmbeddedActivities();
    }

    static View view(Activity a, String id) {
        // The id is resolved from the resource name at run time. A name with no view in this
        // hierarchy makes findViewById return null, and helpers such as text then fail with a
        // NullPointerException.
        return a.findViewById(XTInflaterUtils.getId(a, id));
    }

    static View view(View root, String id) {
        // The same lookup scoped to a row, or to a popup's content view, using that view's own
        // context for the id.
        return root.findViewById(XTInflaterUtils.getId(root.getContext(), id));
    }

    static String text(View v) {
        // Casts, so it only works on TextView and its subclasses such as EditText; any other view
        // throws ClassCastException.
        return ((TextView) v).getText().toString();
    }

    static String text(Activity a, String id) {
        return text(view(a, id));
    }

    static void awaitText(final View v, final String expected) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match is required, so a value formatted differently, such as "150.0"
                // against "150.00", never satisfies the wait.
                return text(v).equals(expected);
            }
        });
    }

    /** Waits for a list's no-data panel, showing text. */
    static void awaitNoData(final Activity page, final String text) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold together, so a panel that still carries the right text
                // but is hidden does not count.
                return view(page, "xt_layout_no_data_root").getVisibility() == View.VISIBLE
                        && text.equals(text(page, "xt_tv_no_data"));
            }
        });
    }

    static void awaitCount(final ListView list, final int n) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so a list that loads past n never satisfies the
                // wait.
                return list.getCount() == n;
            }
        });
    }

    static void awaitToast(final String expected) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast is compared, so a wanted toast that a later one replaced
                // before the poll is missed.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running anything posted or delayed into that
        // window, for example the work queued after a tab click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The user's pull on the list's SpringView: up at the list's end loads more, down at its top refreshes. */
    static void pull(ListView list, boolean up) {
        // Scrolls to the last or first row first, so the SpringView sees the list already at the
        // edge the drag is meant to act on.
        list.setSelection(up ? list.getCount() - 1 : 0);
        idle();
        long t = SystemClock.uptimeMillis();
        // Pulling up drags the finger from y=1000 to y=0; pulling down drags it from y=100 to
        // y=1100. Either way the drag covers 1000 px, in small first steps and then one long one.
        float[] ys = up ? new float[]{1000, 980, 900, 0} : new float[]{100, 120, 200, 1100};
        // Requires the list's direct parent to be the SpringView; any other parent throws
        // ClassCastException.
        SpringView spring = (SpringView) list.getParent();
        // All events share the down time t. The moves are 10 ms apart and the release comes at
        // t+50, so the gesture reads as one continuous drag.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        // Released at the drag's last y, so the SpringView ends the gesture at the full pull
        // distance.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }

    /** Row i of a list as its adapter makes it. */
    static View row(ListView list, int i) {
        // Builds a new row without a convertView on every call, so it reflects the adapter's data
        // at that moment and not a row on screen. Clicking it runs the listeners the adapter set
        // on it.
        return list.getAdapter().getView(i, null, list);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; this throws if nothing has been copied yet.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The stand-in's pay page the XTPayActivity's WebView goes to (no mixed content), and what its JSMethod hands payRes. */
    static String pageAnswer(XTPayActivity pay, String shows) throws Exception {
        WebView web = (WebView) view(pay, "xt_pay_web_view");
        // The WebView must refuse mixed content before the test follows any URL from it.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        // The last loadData call must have been base64 encoded; its payload is decoded as UTF-8
        // into the HTML it carried.
        assertEquals("base64", data.encoding);
        String html = new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // Captures the text between "url=" and the next double quote in that HTML, and asserts
        // that it is present.
        Matcher url = Pattern.compile("url=([^\"]+)\"").matcher(html);
        assertTrue(html, url.find());
        // Reports the page start to the WebViewClient as a real load would, before the test
        // fetches the page itself.
        shadowOf(web).getWebViewClient().onPageStarted(web, url.group(1), null);
        String page;
        try (InputStream in = new URL(url.group(1)).openStream()) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains(shows));
        // Captures the single-quoted argument of the page's first android.payRes call, so a page
        // holding android.payRes('1') yields "1".
        Matcher answer = Pattern.compile("android\\.payRes\\('([^']*)'\\)").matcher(page);
        assertTrue(page, answer.find());
        return answer.group(1);
    }

    /** The page calls the bridge: payRes(answer), then payResConfirm(). */
    static void pageConfirms(XTPayActivity pay, String answer) {
        XTPayActivity.JavaScriptInterface bridge = (XTPayActivity.JavaScriptInterface)
                shadowOf((WebView) view(pay, "xt_pay_web_view")).getJavascriptInterface("android");
        bridge.payRes(answer);
        bridge.payResConfirm();
        // The pay page is expected to finish itself once the confirm arrives.
        assertTrue(pay.isFinishing());
    }

    private WalletActivity wallet(Store.User user) throws Exception {
        // Waits for the balance formatted to two places, so a user balance of 90.5 is awaited as
        // "90.50". String.format follows the default locale here.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        awaitText(view(wallet, "xt_tv_over"), String.format("%.2f", user.balance));
        return wallet;
    }

    /** A paid spend order of the user's sub-account that took part of its amount from the balance. */
    private Ledger.Order spent(Store.User user, String goods, double amount, double fromBalance) {
        // Books the order to the user's first sub-account, with goods name and description derived
        // from goods, such as "月卡" and "月卡说明".
        Ledger.Order o = ledger.newOrder(user, user.subs.get(0).uid, "cp-" + goods, goods, goods + "说明", amount);
        // Each taken entry is {method, amount, voucher id}. The id is left empty here, while the
        // order-detail test puts a voucher's id there.
        o.taken.add(new String[]{"moneypay", String.valueOf(fromBalance), ""});
        // Deducted by hand because the order is written straight into the ledger. For example,
        // spent(user, "60钻石", 6, 6) on a balance of 50 leaves 44.
        user.balance -= fromBalance;
        // Status 1 is the value the order detail shows as 交易成功.
        o.status = 1;
        return o;
    }

    @Test
    public void walletShowsBalanceCoinsAndRecordsPageByPage() throws Exception {
        Store.User user = StandIn.loggedIn("acc_wallet");
        user.balance = 12.5;
        user.score = 7;
        // Twelve paid recharges of 1 to 12 add 78 to the 12.5 set above, which is where the
        // awaited "90.50" comes from.
        for (int i = 1; i <= 12; i++) {
            ledger.markPaid(ledger.newRecharge(user, "wxpay", i).ordernumber);
        }
        WalletActivity wallet = wallet(user);
        assertEquals("90.50", text(wallet, "xt_tv_over"));
        assertEquals("7", text(wallet, "xt_tv_welfare_coin"));
        ListView list = (ListView) view(wallet, "xt_wallet_list");
        // The first request returns 10 records, and the newest recharge, +12.00, comes first.
        awaitCount(list, 10);
        View first = row(list, 0);
        assertEquals("余额充值", text(view(first, "xt_tv_type")));
        assertEquals("+12.00", text(view(first, "xt_tv_amount")));
        assertEquals("收入", text(view(first, "xt_tv_mode")));

        // a later page that fails is asked for again by the next pull
        server.failing.add("/Parking/getParkingList");
        // The finally block lifts the failure even if the pull throws, so the pulls after it reach
        // the server normally.
        try {
            pull(list, true);
            // Lets the failing page-2 request finish while its path still fails.
            StandIn.quiesce();
        } finally {
            server.failing.remove("/Parking/getParkingList");
        }
        // The retry asks for page 2 again and appends the two remaining records, 2 and 1, so the
        // oldest, +1.00, ends up at index 11.
        pull(list, true);
        awaitCount(list, 12);
        assertEquals("+1.00", text(view(row(list, 11), "xt_tv_amount")));
        pull(list, true);
        awaitToast("没有更多了~");
        assertEquals(12, list.getCount());
        // Page 3 is what the last pull asked for, which shows that the failed page 2 did not move
        // the page counter on.
        assertEquals("3", StandIn.lastRequest("/Parking/getParkingList").get("page"));
        // a refresh starts from page 1 again
        pull(list, false);
        awaitCount(list, 10);
        // A refresh replaces the rows instead of appending to them: the count drops back to 10 and
        // the request asks for page 1.
        assertEquals("1", StandIn.lastRequest("/Parking/getParkingList").get("page"));

        // the welfare coin opens the description in the wallet's frame; its back hides it
        View frame = view(wallet, "xt_frame_layout_wallet_group");
        // The click shows the wallet's frame and hosts the welfare page in it through
        // localActivityManager.
        view(wallet, "xt_tv_welfare_coin").performClick();
        assertEquals(View.VISIBLE, frame.getVisibility());
        Activity welfare = wallet.localActivityManager.getActivity("WelfareDescriptionActivity");
        assertTrue(welfare instanceof WelfareDescriptionActivity);
        // The back button on the hosted page hides the wallet's frame again.
        view(welfare, "ll_back").performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    @Test
    public void walletFilterShowsIncomeOrSpendingAndAnEmptyListItsText() throws Exception {
        Store.User user = StandIn.loggedIn("acc_wallet_filter");
        // A user with no records gets the no-data panel with its text, and the SpringView around
        // the list is hidden.
        WalletActivity empty = wallet(user);
        awaitNoData(empty, "暂无数据");
        assertEquals(View.GONE, view(empty, "xt_wallet_spring").getVisibility());

        // The paid 50 recharge and the 6 spent from the balance give 44.00. The unpaid 30 recharge
        // adds nothing to the balance and adds no row, so the list holds 2 records.
        ledger.markPaid(ledger.newRecharge(user, "alipay", 50).ordernumber);
        spent(user, "60钻石", 6, 6);
        ledger.newRecharge(user, "alipay", 30);
        WalletActivity wallet = wallet(user);
        assertEquals("44.00", text(wallet, "xt_tv_over"));
        ListView list = (ListView) view(wallet, "xt_wallet_list");
        awaitCount(list, 2);
        // Both arrays are indexed by i. pick = 2 - i maps i = 0, 1, 2 to popup rows 2, 1, 0: 支出
        // sends "expenditure", 收入 sends "income" and 全部 sends "all".
        String[] codes = {"expenditure", "income", "all"};
        String[] firstRows = {"购买60钻石 -6.00", "余额充值 +50.00", "购买60钻石 -6.00"};
        for (int i = 0; i < 3; i++) {
            view(wallet, "xt_tv_condition").performClick();
            // The filter popup is looked up as the application's latest popup window.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView types = (ListView) view(popup.getContentView(), "list");
            int pick = 2 - i;
            // The click is made on a freshly built popup row, at position pick, with pick as its
            // id.
            types.performItemClick(types.getAdapter().getView(pick, null, types), pick, pick);
            assertFalse(popup.isShowing());
            assertEquals(new String[]{"全部", "收入", "支出"}[pick], text(wallet, "xt_tv_condition"));
            final ListView shown = list;
            // Spending and income each match one record; 全部 shows both.
            final int rows = i == 2 ? 2 : 1;
            final String firstRow = firstRows[i];
            // the list before the pick may already have as many rows: wait for the new first row
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    View first = row(shown, 0);
                    return shown.getCount() == rows
                            && firstRow.equals(text(view(first, "xt_tv_type")) + " " + text(view(first, "xt_tv_amount")));
                }
            });
            // Confirms that the filter went to the server as the code parameter, not only as the
            // label.
            assertEquals(codes[i], StandIn.lastRequest("/Parking/getParkingList").get("code"));
        }
    }

    @Test
    public void rechargeGoesToThePayPageAndOncePaidTheWalletShowsTheNewBalance() throws Exception {
        Store.User user = StandIn.loggedIn("acc_recharge");
        user.balance = 5;
        WalletActivity wallet = wallet(user);
        view(wallet, "xt_tv_pay").performClick();
        assertEquals(View.VISIBLE, view(wallet, "xt_frame_layout_wallet_group").getVisibility());
        BalanceRechargeActivity page = (BalanceRechargeActivity) wallet.localActivityManager.getActivity("BalanceRechargeActivity");
        // The page shows the current balance and, before anything is chosen, a default amount of
        // 1000.00.
        assertEquals("5.00", text(page, "xt_tv_current_balance"));
        assertEquals("1000.00", text(page, "xt_tv_amount"));
        view(page, "xt_text_pay_200").performClick();
        assertEquals("200.00", text(page, "xt_tv_amount"));
        view(page, "xt_text_pay_customize").performClick();
        ((EditText) view(page, "xt_et_amount")).setText("150");
        // A typed amount is shown as the double's plain text, so "150" becomes "150.0" and not
        // "150.00".
        assertEquals("150.0", text(page, "xt_tv_amount"));
        view(page, "xt_layout_zfb_pay").performClick();

        // not paid: the page answers 0, "支付失败", the balance stays
        XTPayActivity pay = recharge(wallet, page);
        // The request carries the chosen method and the amount exactly as shown; xt_layout_zfb_pay
        // sends "alipay".
        Map<String, String> sent = StandIn.lastRequest("/pay/rechargeParking");
        assertEquals("alipay", sent.get("paycode"));
        assertEquals("150.0", sent.get("amount"));
        pageConfirms(pay, pageAnswer(pay, "待支付"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // A failed payment leaves the user's balance at the 5 it started with.
        assertEquals(5.0, user.balance, 0);

        // paid: the page answers 1; the wallet hides the page and shows the new balance
        pay = recharge(wallet, page);
        Ledger.Order order = null;
        // The loop leaves order set to the last value the map yields. The recharge check that
        // follows asserts that it really is a recharge.
        for (Ledger.Order o : ledger.orders.values()) {
            order = o;
        }
        assertTrue(order.recharge);
        ledger.markPaid(order.ordernumber);
        // Marking the 150 recharge as paid raises the balance from 5 to 155.
        assertEquals(155.0, user.balance, 0);
        pageConfirms(pay, pageAnswer(pay, "已支付"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A successful result hides the hosted recharge page.
        assertEquals(View.INVISIBLE, view(wallet, "xt_frame_layout_wallet_group").getVisibility());
        awaitText(view(wallet, "xt_tv_over"), "155.00");
        ListView list = (ListView) view(wallet, "xt_wallet_list");
        awaitCount(list, 1);
        // Only the paid recharge is listed; the order from the first, failed attempt was never
        // paid and does not appear.
        assertEquals("+150.00", text(view(row(list, 0), "xt_tv_amount")));
    }

    /** Taps pay on the recharge page; returns the pay page the wallet started for it. */
    private XTPayActivity recharge(WalletActivity wallet, BalanceRechargeActivity page) throws Exception {
        view(page, "xt_tv_pay").performClick();
        final WalletActivity w = wallet;
        // The pay activity is started only after the recharge request answers, so the test polls
        // for it and does not check right away.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(w).peekNextStartedActivityForResult() != null;
            }
        });
        // getNext removes the start it returns, so the next call to recharge waits for a new one.
        Intent intent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        assertEquals(XTPayActivity.class.getName(), intent.getComponent().getClassName());
        // Builds a real XTPayActivity from the wallet's intent, so the pay page's own setup runs
        // against the server.
        return Robolectric.buildActivity(XTPayActivity.class, intent).setup().get();
    }

    private static MyOrderListdActivity orders(int rows) throws Exception {
        MyOrderListdActivity page = Robolectric.buildActivity(MyOrderListdActivity.class).setup().get();
        // With rows at 0 the call returns without waiting; callers that expect an empty list wait
        // for the no-data panel instead.
        if (rows > 0) {
            awaitCount((ListView) view(page, "xt_recharge_list_view"), rows);
        }
        return page;
    }

    @Test
    public void myOrdersPageByPageCopyANumberAndCloseTheDailyHint() throws Exception {
        Store.User user = StandIn.loggedIn("acc_orders");
        MyOrderListdActivity page = orders(0);
        awaitNoData(page, "暂无订单记录");
        // With no orders, the spinner is hidden and the no-data text appears.
        assertEquals(View.GONE, view(page, "xt_recharge_spinner").getVisibility());

        String uid = user.subs.get(0).uid;
        Ledger.Order last = null;
        // Twelve orders for the first sub-account, with amounts 1 to 12. Only the last one, order
        // 12, gets paid below.
        for (int i = 1; i <= 12; i++) {
            last = ledger.newOrder(user, uid, "cp-" + i, "商品" + i, "说明" + i, i);
        }
        // another sub-account's order is not in this one's list
        ledger.newOrder(user, server.store.addSub(user, "100", "acc_orders_2").uid, "cp-x", "其他", "", 1);
        ledger.markPaid(last.ordernumber);
        page = orders(10);
        ListView list = (ListView) view(page, "xt_recharge_list_view");
        View first = row(list, 0);
        // The newest order comes first: order 12, paid, so its status is 交易成功 and its amount reads
        // -12.00.
        assertEquals("订单号：" + last.ordernumber, text(view(first, "xt_tv_spend_order_id")));
        assertEquals("购买游戏内商品12商品", text(view(first, "xt_tv_spend_order_comm_name")));
        assertEquals("交易成功", text(view(first, "xt_tv_spend_order_status")));
        assertEquals("-12.00", text(view(first, "xt_tv_spend_order_amount")));
        // The creation time must look like yyyy-MM-dd HH:mm, with minutes and no seconds.
        assertTrue(text(view(first, "xt_tv_spend_order_create_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("待支付", text(view(row(list, 1), "xt_tv_spend_order_status")));
        // The list is asked for by sub-account uid, which is why the other sub-account's order is
        // left out.
        assertEquals(uid, StandIn.lastRequest("/order/getSpendOrder").get("user_play"));

        // The second page appends orders 2 and 1, so row 11 is the 1.00 order.
        pull(list, true);
        awaitCount(list, 12);
        assertEquals("-1.00", text(view(row(list, 11), "xt_tv_spend_order_amount")));
        pull(list, true);
        // This list signals its end with its own toast text, which differs from the wallet's.
        awaitToast("已经到底部了");
        assertEquals(12, list.getCount());

        // Tapping the order number copies only the number itself, without the 订单号： prefix that the
        // row shows.
        view(first, "xt_tv_spend_order_id").performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(last.ordernumber, clipboard());

        // the hint shows until closed, then not again that day
        assertEquals(View.VISIBLE, view(page, "xt_rl_cop_hint").getVisibility());
        view(page, "xt_iv_close_cop_hint").performClick();
        assertEquals(View.GONE, view(page, "xt_rl_cop_hint").getVisibility());
        // A freshly built list page keeps the hint hidden, so closing it is remembered beyond the
        // page that was closed.
        assertEquals(View.GONE, view(orders(10), "xt_rl_cop_hint").getVisibility());
    }

    /** Taps order row i of the list; returns once the detail shows the status. */
    private static void openOrder(MyOrderListdActivity page, int i, String status) throws Exception {
        ListView list = (ListView) view(page, "xt_recharge_list_view");
        // Taps the row built for position i. The idle lets the detail view come up before its
        // status is awaited.
        list.performItemClick(row(list, i), i, i);
        idle();
        awaitText(view(page, "xt_tv_order_status"), status);
    }

    @Test
    public void orderDetailCancelsAnUnpaidOrderAndRefundsAPaidOne() throws Exception {
        Store.User user = StandIn.loggedIn("acc_order_detail");
        user.balance = 40;
        // A voucher worth 5 for the same user; its surplus is emptied below to match the earlier
        // use.
        Ledger.Voucher voucher = ledger.addVoucher(user, "代金券", 5);
        Ledger.Order unpaid = ledger.newOrder(user, user.subs.get(0).uid, "cp-1", "60钻石", "60颗钻石", 6);
        // an earlier attempt took the voucher; the third-party part was never paid
        unpaid.taken.add(new String[]{"balancepay", "5.0", String.valueOf(voucher.id)});
        voucher.surplus = 0;
        Ledger.Order paid = spent(user, "月卡", 30, 30);
        // Two orders: the paid 月卡 order, listed first, and the unpaid 60钻石 order, listed second.
        MyOrderListdActivity page = orders(2);

        openOrder(page, 0, "交易成功");
        assertEquals(paid.ordernumber, text(page, "xt_tv_order_number"));
        // rebuilt (turned) with an order open, a page shows its list again
        ActivityController<MyOrderListdActivity> turned = Robolectric.buildActivity(MyOrderListdActivity.class).setup();
        awaitCount((ListView) view(turned.get(), "xt_recharge_list_view"), 2);
        openOrder(turned.get(), 0, "交易成功");
        // After recreate, the list must load again with both orders.
        turned.recreate();
        awaitCount((ListView) view(turned.get(), "xt_recharge_list_view"), 2);
        assertEquals("ExampleGame", text(page, "xt_tv_order_game_name"));
        assertEquals("月卡", text(page, "xt_tv_order_goods_name"));
        assertEquals("月卡说明", text(page, "xt_tv_order_goods_details"));
        assertEquals("30.00", text(page, "xt_tv_order_amount"));
        assertEquals("acc_order_detail_1", text(page, "xt_tv_order_nickname"));
        assertEquals(View.GONE, view(page, "xt_tv_order_pay").getVisibility());
        // A paid order offers 申请退款 and hides the pay button.
        assertEquals("申请退款", text(page, "xt_tv_order_operate"));
        view(page, "xt_tv_order_operate").performClick();
        awaitText(view(page, "xt_tv_order_status"), "交易关闭");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(page, "xt_tv_order_operate").getVisibility());
        // A refund moves the order to status 4, and the 30 taken from the balance returns: 10
        // becomes 40.
        assertEquals(4, paid.status);
        assertEquals(40.0, user.balance, 0);

        // back to the list, the unpaid order: cancel gives the voucher back
        view(page, "ll_back").performClick();
        idle();
        // The back button returns to the list, which loads both orders again.
        awaitCount((ListView) view(page, "xt_recharge_list_view"), 2);
        openOrder(page, 1, "待支付");
        // An unpaid order shows the pay button and offers 取消订单 instead.
        assertEquals(View.VISIBLE, view(page, "xt_tv_order_pay").getVisibility());
        assertEquals("取消订单", text(page, "xt_tv_order_operate"));
        view(page, "xt_tv_order_operate").performClick();
        awaitText(view(page, "xt_tv_order_status"), "交易关闭");
        assertEquals(4, unpaid.status);
        // Cancelling restores the voucher's surplus from 0 to the 5 the order had taken.
        assertEquals(5.0, voucher.surplus, 0);
        // Both refund and cancel go through /order/operateOrder; the type parameter tells them
        // apart.
        assertEquals("cancel", StandIn.lastRequest("/order/operateOrder").get("type"));
    }

    @Test
    public void myTicketsListCouponsAndVouchersByStateWithTheirCounts() throws Exception {
        Store.User user = StandIn.loggedIn("acc_tickets");
        // One coupon in each state: unused, used, and expired through a past expire date.
        ledger.addCoupon(user, "满6减1", 1, 6);
        ledger.addCoupon(user, "满50减10", 10, 50).used = true;
        ledger.addCoupon(user, "旧券", 2, 20).expire = "2000-01-01";
        // One voucher with surplus left and one that is used up.
        ledger.addVoucher(user, "新手代金券", 10).surplus = 4;
        ledger.addVoucher(user, "用完的券", 5).surplus = 0;
        TicketListActivity page = Robolectric.buildActivity(TicketListActivity.class).setup().get();
        assertEquals("我的卡券", text(page, "xt_tv_title"));
        // The coupon tab is selected when the page opens.
        assertTrue(view(page, "xt_tv_coupon").isSelected());
        // Each state label carries its own count, one per coupon here.
        awaitText(view(page, "xt_tv_unused"), "未使用(1)");
        assertEquals("已使用(1)", text(page, "xt_tv_used"));
        assertEquals("已过期(1)", text(page, "xt_tv_expired"));
        ListView list = (ListView) view(page, "xt_voucher_list");
        awaitCount(list, 1);
        View coupon = row(list, 0);
        assertEquals("满6减1", text(view(coupon, "xt_tv_coupon_name")));
        assertEquals("1", text(view(coupon, "xt_tv_coupon_denomination")));
        assertEquals("满6元可用", text(view(coupon, "xt_tv_use_condition")));
        // The first coupon's expire was never assigned, and its row shows 2099-12-31.
        assertEquals("有效期至：2099-12-31", text(view(coupon, "xt_tv_coupon_validity_period")));
        String[] tabs = {"xt_tv_used", "xt_tv_expired"};
        String[] names = {"满50减10", "旧券"};
        for (int i = 0; i < 2; i++) {
            // Each tab click reloads the list, so the list is looked up again before its count is
            // awaited.
            view(page, tabs[i]).performClick();
            idle();
            list = (ListView) view(page, "xt_voucher_list");
            awaitCount(list, 1);
            assertEquals(names[i], text(view(row(list, 0), "xt_tv_coupon_name")));
        }

        view(page, "xt_tv_voucher").performClick();
        idle();
        assertTrue(view(page, "xt_tv_voucher").isSelected());
        assertFalse(view(page, "xt_tv_coupon").isSelected());
        awaitText(view(page, "xt_tv_unused"), "未使用(1)");
        // In the voucher tab the expired label carries no count, and only the voucher with surplus
        // left counts as unused.
        assertEquals("已过期", text(page, "xt_tv_expired"));
        list = (ListView) view(page, "xt_voucher_list");
        awaitCount(list, 1);
        View voucher = row(list, 0);
        // The row shows the surplus, 4.00, as what remains, and the face value, 10, in its
        // description.
        assertEquals("4.00", text(view(voucher, "xt_tv_voucher_over")));
        assertEquals("10元充值代金券", text(view(voucher, "xt_tv_voucher_balance")));
        assertEquals("使用范围：全部游戏", text(view(voucher, "xt_tv_use_range")));
        view(page, "xt_tv_expired").performClick();
        idle();
        awaitNoData(page, "暂无已过期代金券");
        // The expired tab sends type "3".
        assertEquals("3", StandIn.lastRequest("/cardvoucher/myVoucher").get("type"));
    }

    @Test
    public void myGiftsCountUnusedAndUsedPageByPageAndCopyACode() throws Exception {
        Store.User user = StandIn.loggedIn("acc_gifts");
        MyGiftListActivity page = Robolectric.buildActivity(MyGiftListActivity.class).setup().get();
        // An empty account shows different no-data texts for the first and the second tab.
        awaitNoData(page, "暂无可用礼包");
        view(page, "xt_tv_expired").performClick();
        idle();
        awaitNoData(page, "暂无已使用礼包");

        for (int i = 1; i <= 12; i++) {
            // Indexes 0 to 11 hold KEY1 to KEY12; index 12 is the USED1 gift and index 13 the OLD1
            // gift.
            user.gifts.add(new Store.UserGift(i, "新手礼包" + i, "KEY" + i));
        }
        user.gifts.add(new Store.UserGift(20, "用过的礼包", "USED1"));
        // Marks USED1 as used.
        user.gifts.get(12).used = true;
        user.gifts.add(new Store.UserGift(21, "过期礼包", "OLD1"));
        // Gives OLD1 an end time in the past.
        user.gifts.get(13).endtime = "2000-01-01";
        page = Robolectric.buildActivity(MyGiftListActivity.class).setup().get();
        // The first label counts the twelve usable gifts; the second counts the used one plus the
        // expired one.
        awaitText(view(page, "xt_tv_used_count"), "(12)");
        assertEquals("(2)", text(page, "xt_tv_expired_count"));
        ListView list = (ListView) view(page, "xt_my_gift_list");
        awaitCount(list, 10);
        View first = row(list, 0);
        // Gifts come newest first, so the first row is the one with id 12.
        assertEquals("新手礼包12", text(view(first, "xt_tv_gift_name")));
        assertEquals("KEY12", text(view(first, "xt_tv_activation_code")));
        assertEquals("有效期至：2099-12-31", text(view(first, "xt_tv_valid_period")));
        view(first, "xt_tv_copy").performClick();
        assertEquals("成功复制礼包码", ShadowToast.getTextOfLatestToast());
        assertEquals("KEY12", clipboard());
        // The second page appends KEY2 and KEY1, so row 11 shows KEY1.
        pull(list, true);
        awaitCount(list, 12);
        assertEquals("KEY1", text(view(row(list, 11), "xt_tv_activation_code")));
        pull(list, true);
        awaitToast("没有更多了~");

        view(page, "xt_tv_expired").performClick();
        idle();
        list = (ListView) view(page, "xt_my_gift_list");
        // The second tab lists both the used and the expired gift, with OLD1 first.
        awaitCount(list, 2);
        assertEquals("OLD1", text(view(row(list, 0), "xt_tv_activation_code")));
        // That tab's request sends type "1".
        assertEquals("1", StandIn.lastRequest("/Gift/getmyGiftList").get("type"));
    }
}
