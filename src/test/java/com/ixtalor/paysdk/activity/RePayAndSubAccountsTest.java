/*
 * Robolectric tests for the pay SDK's re-pay of an unpaid order and for its sub-account page, run
 * against the StandIn PlatformServer, whose Store and Ledger each test seeds and then inspects.
 * The re-pay helpers chain in a fixed order: payer seeds the user, then rePay walks from the order
 * list to the re-pay page, then chooser, tapVouchers and submit pick vouchers, then pay enters the
 * password, and payPage and payPageAnswers drive the third-party page. Each activity is built on
 * its own, so every result is handed back by hand with receiveResult. Assertions read the screen,
 * the last /pay/payOrder request through lastPayList, the ledger, and the game's callback strings
 * in game.results.
 */
package com.ixtalor.paysdk.activity;

import static com.ixtalor.paysdk.activity.AccountListsTest.awaitCount;
import static com.ixtalor.paysdk.activity.AccountListsTest.awaitText;
import static com.ixtalor.paysdk.activity.AccountListsTest.awaitToast;
import static com.ixtalor.paysdk.activity.AccountListsTest.idle;
import static com.ixtalor.paysdk.activity.AccountListsTest.pageAnswer;
import static com.ixtalor.paysdk.activity.AccountListsTest.pageConfirms;
import static com.ixtalor.paysdk.activity.AccountListsTest.pull;
import static com.ixtalor.paysdk.activity.AccountListsTest.row;
import static com.ixtalor.paysdk.activity.AccountListsTest.text;
import static com.ixtalor.paysdk.activity.AccountListsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.bean.SubAccountBean;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.testing.StandIn;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Ledger;
import standin.PlatformServer;
import standin.Store;

/** An unpaid order's re-pay from its detail (补单), and the sub-account management page, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RePayAndSubAccountsTest {

    private PlatformServer server;
    private Ledger ledger;
    private ExampleGameActivity game;
    /**
     * Kept as a field so the re-pay test can resume the order list after the re-pay page finishes
     * and see its detail refreshed.
     */
    private ActivityController<MyOrderListdActivity> orders;

    @After
    public void quiesce() throws Exception {
        // The failing-default test makes the same call before it lifts its failure, so the failed
        // request settles while the failure is still in place; here it runs after every test.
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // Reset before the game activity is built, so a value set by an earlier test cannot reach
        // this test's startup.
        server.store.latestVersion = null;
        ledger = server.store.ledger;
        // The per-payment voucher cap. The limit test lowers it to 2 after seeding and expects the
        // chooser to refuse a third pick.
        ledger.maxVouchers = 3;
        StandIn.loggedOut();
        // The game activity collects its callbacks in game.results, which rePays reads and the
        // switch test checks for "exit -7".
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Drops the requests made by the game's startup, so lastRequest sees only what the test
        // itself causes.
        server.requests.clear();
        StandIn.allowEmbeddedActivities();
    }

    /** A logged-in user with a bound phone, the pay password 123456, and vouchers of these values. */
    private Store.User payer(String name, int... vouchers) throws Exception {
        Store.User user = StandIn.loggedIn(name);
        // The phone number is built from the user id, so each user gets a different one: id 5
        // gives "13810000005", which is 11 digits for any id below 90000000.
        user.mobile = "138" + (10000000 + user.id);
        user.payPassword = "123456";
        // The vouchers are added in the order given and appended to the ledger. That is why the
        // tests index this user's vouchers from the end of ledger.vouchers.
        for (int v : vouchers) {
            ledger.addVoucher(user, v + "元券", v);
        }
        return user;
    }

    /** My orders, the newest order's detail, its pay button: the re-pay page it starts, with its pay types. */
    private XTChoosePayActivityRecharge rePay(Store.User user, double amount) throws Exception {
        // The order goes on the user's first sub-account, with a fixed product; the re-pay page
        // later shows "60钻石" from it.
        ledger.newOrder(user, user.subs.get(0).uid, "cp-1", "60钻石", "60颗钻石", amount);
        // Counts this user's orders so the list wait knows how many rows to expect before it taps
        // row 0, the newest.
        int listed = 0;
        for (Ledger.Order o : new ArrayList<>(ledger.orders.values())) {
            listed += o.user == user ? 1 : 0;
        }
        orders = Robolectric.buildActivity(MyOrderListdActivity.class).setup();
        ListView list = (ListView) view(orders.get(), "xt_recharge_list_view");
        awaitCount(list, listed);
        // The detail opens inside the same activity, so its status and pay button are looked up on
        // orders.get().
        list.performItemClick(row(list, 0), 0, 0);
        idle();
        awaitText(view(orders.get(), "xt_tv_order_status"), "待支付");
        view(orders.get(), "xt_tv_order_pay").performClick();
        // Pauses the list as it goes to the background, so the later orders.resume() can refresh
        // the detail after the re-pay.
        orders.pause();
        Intent intent = shadowOf(orders.get()).getNextStartedActivity();
        assertEquals(XTChoosePayActivityRecharge.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so the re-pay page receives the order the list passed it.
        XTChoosePayActivityRecharge page = Robolectric.buildActivity(XTChoosePayActivityRecharge.class, intent).setup().get();
        // Four pay-type rows. The tests use row 0 for vouchers, row 2 for the alipay part and row
        // 3 for WeChat.
        awaitCount((ListView) view(page, "xt_order_list_view"), 4);
        return page;
    }

    /** Taps pay-type row i as shown (a third-party row's checkbox toggles). */
    private static void tapPayType(XTChoosePayActivityRecharge page, int i) {
        ListView list = (ListView) view(page, "xt_order_list_view");
        // Runs pending work first so the list's children exist. getChildAt takes the on-screen
        // child, so i must be a visible position.
        idle();
        list.performItemClick(list.getChildAt(i), i, i);
    }

    /** The voucher row opens the chooser; returns it once its first page is in. */
    private static XTChooseVoucherActivity chooser(XTChoosePayActivityRecharge page, int rows) throws Exception {
        tapPayType(page, 0);
        // The voucher row starts the chooser for a result. Its intent is taken from the shadow,
        // because Robolectric records starts and does not launch them.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        XTChooseVoucherActivity chooser = Robolectric.buildActivity(XTChooseVoucherActivity.class, intent).setup().get();
        // rows is the size of the first page only: with 12 vouchers the first page holds 10.
        awaitCount((ListView) view(chooser, "xt_voucher_list_view"), rows);
        return chooser;
    }

    private static void tapVouchers(XTChooseVoucherActivity chooser, int... rows) {
        ListView list = (ListView) view(chooser, "xt_voucher_list_view");
        for (int i : rows) {
            list.performItemClick(row(list, i), i, i);
        }
    }

    /** Submits the chooser; its result goes back to the re-pay page. */
    private static void submit(XTChoosePayActivityRecharge page, XTChooseVoucherActivity chooser) {
        view(chooser, "xt_voucher_tv_submit").performClick();
        // Submitting must finish the chooser; when the pick count is refused it stays open
        // instead, as the limit test shows.
        assertTrue(chooser.isFinishing());
        ShadowActivity sc = shadowOf(chooser);
        // Separately built activities do not exchange results in Robolectric, so the chooser's
        // result code and intent are handed to the re-pay page's onActivityResult here.
        shadowOf(page).receiveResult(chooser.getIntent(), sc.getResultCode(), sc.getResultIntent());
    }

    /** Pay; the pay password dialog comes; types it and submits. */
    private static void pay(final XTChoosePayActivityRecharge page, String password) throws Exception {
        view(page, "xt_order_tv_pay").performClick();
        // The password dialog appears as a fragment only after the pay tap is handled, so the test
        // polls for it by tag instead of reading it at once.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getFragmentManager().findFragmentByTag("InputPasswordDialog") != null;
            }
        });
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("InputPasswordDialog");
        ((EditText) view(dialog.getView(), "xt_et_password")).setText(password);
        view(dialog.getView(), "xt_tv_submit").performClick();
        // Lets the submit's queued work run before the caller checks toasts, callbacks or started
        // activities.
        idle();
    }

    /** The third-party pay page the re-pay page started. */
    private static XTPayActivity payPage(final XTChoosePayActivityRecharge page) throws Exception {
        // A one-slot array carries the found intent out of the anonymous Callable, which can only
        // use effectively final locals.
        final Intent[] started = new Intent[1];
        // Robolectric lists every start of the application here, plain ones too: skip to the pay page's
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
                     next != null; next = shadowOf(page).getNextStartedActivityForResult()) {
                    if (XTPayActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                        started[0] = next.intent;
                        return true;
                    }
                }
                // Every recorded start has now been taken off the queue without finding the pay
                // page, so the next poll only sees newer starts.
                return false;
            }
        });
        return Robolectric.buildActivity(XTPayActivity.class, started[0]).setup().get();
    }

    /** The pay page's result goes back to the re-pay page. */
    private static void payPageAnswers(XTChoosePayActivityRecharge page, XTPayActivity pay, String shows) throws Exception {
        pageConfirms(pay, pageAnswer(pay, shows));
        // As with the chooser, the pay page's result is passed to the re-pay page by hand.
        shadowOf(page).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    private Map<String, String> lastPayList() {
        // Reads the last /pay/payOrder request, whose payList parameter is a JSON array of entries
        // keyed by pay_code.
        Map<String, String> last = StandIn.lastRequest("/pay/payOrder");
        List<Map<String, String>> list = new Gson().fromJson(last.get("payList"),
                new TypeToken<List<Map<String, String>>>() { }.getType());
        Map<String, String> byCode = new java.util.TreeMap<>();
        for (Map<String, String> e : list) {
            // wxpay and alipay entries record their amount. Other codes, such as balancepay,
            // record pay_extend_id, which for vouchers is their ids joined with commas.
            boolean third = e.get("pay_code").equals("wxpay") || e.get("pay_code").equals("alipay");
            byCode.put(e.get("pay_code"), third ? e.get("pay_amount") : e.get("pay_extend_id"));
        }
        // A TreeMap keeps the keys sorted, so keySet().toString() is predictable. A voucher-only
        // payment gives "[balancepay, pay_password]".
        byCode.put("pay_password", last.get("pay_password"));
        return byCode;
    }

    /** What the example game's patchOrder callback was handed. */
    private List<String> rePays() {
        List<String> got = new ArrayList<>();
        for (String r : game.results) {
            // Keeps only the re-pay callbacks and strips the prefix: "re-pay 1" becomes "1". The
            // tests expect "1" for a success and "0" for each refusal or unpaid return.
            if (r.startsWith("re-pay ")) {
                got.add(r.substring("re-pay ".length()));
            }
        }
        return got;
    }

    private Ledger.Order lastOrder() {
        Ledger.Order last = null;
        // Takes whatever value the map yields last, and null when there are no orders. The tests
        // call it right after rePay to get the order just made.
        for (Ledger.Order o : new ArrayList<>(ledger.orders.values())) {
            last = o;
        }
        return last;
    }

    @Test
    public void rePayAnUnpaidOrderWithVouchersThePayPasswordAndTheThirdParty() throws Exception {
        // The vouchers are worth 5, 8 and 10, and the order costs 20; the page first shows the
        // full price.
        Store.User user = payer("repay_job", 5, 8, 10);
        XTChoosePayActivityRecharge page = rePay(user, 20);
        Ledger.Order order = lastOrder();
        assertEquals("订单号：" + order.ordernumber, text(page, "xt_order_tv_order_id"));
        assertEquals("60钻石", text(page, "xt_order_tv_commodity_id"));
        assertEquals("ExampleGame", text(page, "xt_order_tv_game_name"));
        assertEquals("￥20.0去支付", text(page, "xt_order_tv_pay"));
        ListView types = (ListView) view(page, "xt_order_list_view");
        assertEquals("代金券", text(view(row(types, 0), "xt_order_tv_pay_type")));
        assertEquals("3张可使用劵", text(view(row(types, 0), "xt_order_tv_voucher_count")));
        assertEquals("微信支付", text(view(row(types, 3), "xt_order_tv_pay_type")));

        // WeChat first, then two vouchers: the WeChat part becomes what they leave
        tapPayType(page, 3);
        // The WeChat row's checkbox turns on with a tap, before any vouchers are chosen.
        assertTrue(((CheckBox) view(types.getChildAt(3), "xt_order_iv_voucher_checkbox")).isChecked());
        XTChooseVoucherActivity chooser = chooser(page, 3);
        assertEquals("￥5.0", text(view(row((ListView) view(chooser, "xt_voucher_list_view"), 0), "xt_voucher_tv_surplusbalance")));
        // Picks the 5 and the 8 vouchers: 20 − (5 + 8) = 7, so the button shows ￥7.0 and WeChat is
        // asked for 7.0.
        tapVouchers(chooser, 0, 1);
        submit(page, chooser);
        assertEquals("选中2张劵", text(view(row(types, 0), "xt_order_tv_voucher_count")));
        assertEquals("￥7.0去支付", text(page, "xt_order_tv_pay"));

        pay(page, "123456");
        XTPayActivity pay = payPage(page);
        Map<String, String> sent = lastPayList();
        assertEquals("7.0", sent.get("wxpay"));
        // The second- and third-last vouchers are the 5 and the 8, since 10 was added last; their
        // ids are sent joined with a comma.
        assertEquals(ledger.vouchers.get(ledger.vouchers.size() - 3).id + "," + ledger.vouchers.get(ledger.vouchers.size() - 2).id,
                sent.get("balancepay"));
        assertEquals("123456", sent.get("pay_password"));
        // The vouchers and password are spent, but the order stays at status 0 until the third
        // party pays its 7.
        assertEquals(0, order.status);
        assertEquals(7.0, order.thirdPartyAmount, 0);
        // The 10 voucher is untouched, while the 8 one is used up to 0.
        assertEquals(10.0, ledger.vouchers.get(ledger.vouchers.size() - 1).surplus, 0);
        assertEquals(0.0, ledger.vouchers.get(ledger.vouchers.size() - 2).surplus, 0);

        // Marks the order paid on the server side before the pay page answers. The re-pay then
        // reports "1" and closes.
        ledger.markPaid(order.ordernumber);
        payPageAnswers(page, pay, "已支付");
        assertEquals("[1]", rePays().toString());
        assertTrue(page.isFinishing());
        // back on the order detail: the paid order
        orders.resume();
        // The resumed list reloads the detail, which now shows the order as paid and hides its pay
        // button.
        awaitText(view(orders.get(), "xt_tv_order_status"), "交易成功");
        assertEquals(View.GONE, view(orders.get(), "xt_tv_order_pay").getVisibility());
    }

    @Test
    public void theVoucherChooserLoadsMorePagesAndKeepsToTheLimit() throws Exception {
        // payer adds no vouchers here. The twelve 1-yuan vouchers fill more than the chooser's
        // first page of 10.
        Store.User user = payer("repay_limit");
        for (int i = 1; i <= 12; i++) {
            ledger.addVoucher(user, "券" + i, 1);
        }
        // Lowered after seeding, so the cap checked at submit is 2, not the default 3 from setUp.
        ledger.maxVouchers = 2;
        XTChoosePayActivityRecharge page = rePay(user, 20);
        XTChooseVoucherActivity chooser = chooser(page, 10);
        ListView list = (ListView) view(chooser, "xt_voucher_list_view");
        // pull(list, true) loads the next page: 10 + 2 = 12 rows, in the order they were added.
        pull(list, true);
        awaitCount(list, 12);
        assertEquals("券1", text(view(row(list, 0), "xt_voucher_tv_name")));
        assertEquals("券12", text(view(row(list, 11), "xt_voucher_tv_name")));
        pull(list, true);
        // A further pull finds nothing, shows a toast and leaves the 12 rows as they were.
        awaitToast("暂无可用优惠劵");
        assertEquals(12, list.getCount());

        // picks made before a refresh are gone with it; at most two
        tapVouchers(chooser, 0, 11);
        // pull(list, false) reloads from the first page: 10 rows, and the two earlier picks are
        // cleared.
        pull(list, false);
        awaitCount(list, 10);
        tapVouchers(chooser, 0, 1, 2);
        view(chooser, "xt_voucher_tv_submit").performClick();
        // Three picks against a cap of 2: the submit is refused with a toast, and the chooser
        // stays open.
        assertEquals("最多可选2张劵", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // Tapping row 2 again unselects it, leaving two picks, so the submit now goes through.
        tapVouchers(chooser, 2);
        submit(page, chooser);
        assertEquals("选中2张劵", text(view(row((ListView) view(page, "xt_order_list_view"), 0), "xt_order_tv_voucher_count")));
        // Two 1-yuan vouchers off 20 leave 18.
        assertEquals("￥18.0去支付", text(page, "xt_order_tv_pay"));
    }

    @Test
    public void rePayPaidByVouchersAloneOrLeftUnpaidOrAlreadyPaid() throws Exception {
        // vouchers covering the price take the place of the WeChat part chosen before
        Store.User user = payer("repay_rules", 5, 8);
        // The 5 and 8 vouchers (13) cover the 10 price even though WeChat was ticked. The button
        // shows ￥0.0, and no third-party page is started.
        XTChoosePayActivityRecharge page = rePay(user, 10);
        tapPayType(page, 3);
        XTChooseVoucherActivity chooser = chooser(page, 2);
        tapVouchers(chooser, 0, 1);
        submit(page, chooser);
        assertEquals("￥0.0去支付", text(page, "xt_order_tv_pay"));
        pay(page, "123456");
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "[1]".equals(rePays().toString());
            }
        });
        assertTrue(page.isFinishing());
        // Only the vouchers and the password are sent: no wxpay entry survives.
        assertEquals("[balancepay, pay_password]", lastPayList().keySet().toString());
        assertEquals(1, lastOrder().status);
        // The 5 voucher is spent whole and the 8 voucher covers the other 5, which leaves 8 − 5 =
        // 3.
        assertEquals(3.0, ledger.vouchers.get(ledger.vouchers.size() - 1).surplus, 0);

        // a wrong password, then the third party left unpaid: "0" each time, the order stays unpaid
        game.results.clear();
        ledger.addVoucher(user, "5元券", 5);
        page = rePay(user, 20);
        Ledger.Order order = lastOrder();
        // Two rows are listed, the part-used 8 voucher and the new 5. Picking row 1 leaves 20 − 5
        // = 15, which the alipay part is later asked for.
        chooser = chooser(page, 2);
        tapVouchers(chooser, 1);
        submit(page, chooser);
        tapPayType(page, 2);
        pay(page, "654321");
        awaitToast("安全密码错误");
        // The wrong password is refused by the server; the game hears "0", and the page stays for
        // another try.
        assertEquals("[0]", rePays().toString());
        assertFalse(page.isFinishing());
        Thread.sleep(1000); // the pay button takes one tap a second
        pay(page, "123456");
        XTPayActivity pay = payPage(page);
        assertEquals("15.0", lastPayList().get("alipay"));
        // The pay page comes back with the order still unpaid: another "0", the page stays open,
        // and the order keeps status 0.
        payPageAnswers(page, pay, "待支付");
        assertEquals("[0, 0]", rePays().toString());
        assertFalse(page.isFinishing());
        assertEquals(0, order.status);

        // paid meanwhile: the re-pay is refused
        ledger.markPaid(order.ordernumber);
        Thread.sleep(1000);
        // The order is now paid on the server, so the same pay is refused with a toast and a third
        // "0".
        pay(page, "123456");
        awaitToast("订单已支付");
        assertEquals("[0, 0, 0]", rePays().toString());
    }

    /** The sub-account page as the account tab hosts it (its dialogs and list use the host). */
    private TrumpetManageActivity subAccounts(int rows) throws Exception {
        // A plain Activity acts as the parent. setParent must come before setup, because the page
        // uses its parent for dialogs and its list.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<TrumpetManageActivity> c = Robolectric.buildActivity(TrumpetManageActivity.class);
        shadowOf(c.get()).setParent(host);
        TrumpetManageActivity page = c.setup().get();
        // The list ends with one footer row that holds the add and switch buttons, hence rows + 1.
        awaitCount((ListView) view(page, "pcenter_sublist"), rows + 1);
        return page;
    }

    private static View footer(TrumpetManageActivity page, String id) {
        ListView list = (ListView) view(page, "pcenter_sublist");
        // The footer is always the list's last row.
        return view(row(list, list.getCount() - 1), id);
    }

    private static SubAccountBean bean(TrumpetManageActivity page, int i) {
        ListView list = (ListView) view(page, "pcenter_sublist");
        // The adapter's getItem here returns the whole bean list, so the i-th bean is taken from
        // it.
        return (SubAccountBean) ((List<?>) list.getAdapter().getItem(i)).get(i);
    }

    private static void awaitRowName(final ListView list, final int i, final String name) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count is checked first so row(list, i) is only read once that row exists.
                return list.getCount() > i && name.equals(text(view(row(list, i), "xt_tv_sub_account_name")));
            }
        });
    }

    /** The add/rename page shown in the page's frame (its own window's views). */
    private static View framed(TrumpetManageActivity page) {
        ViewGroup frame = (ViewGroup) view(page, "xt_frame_layout_trumpet_manage");
        // The add and rename page is shown in this frame; the frame must be visible while the page
        // is open.
        assertEquals(View.VISIBLE, frame.getVisibility());
        return frame.getChildAt(0);
    }

    /** Types a name on the add/rename page and confirms it. */
    private static void enterName(TrumpetManageActivity page, String name) {
        ((EditText) view(framed(page), "xt_et_small")).setText(name);
        view(framed(page), "xt_tv_determine").performClick();
    }

    @Test
    public void subAccountsAddRenameDeleteAndToggleTheDefault() throws Exception {
        Store.User user = StandIn.loggedIn("subs_job");
        TrumpetManageActivity page = subAccounts(1);
        ListView list = (ListView) view(page, "pcenter_sublist");
        assertEquals("小号管理", text(page, "xt_tv_title"));
        // loggedIn gives the user one sub-account named after the user with the suffix "_1".
        assertEquals("subs_job_1", text(view(row(list, 0), "xt_tv_sub_account_name")));

        footer(page, "xt_tv_add_sub_account").performClick();
        enterName(page, "第二个小号");
        // 3 rows means two sub-accounts plus the footer. The new name is stored on the server's
        // second sub-account.
        awaitCount(list, 3);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A successful add hides the frame again.
        assertEquals(View.INVISIBLE, view(page, "xt_frame_layout_trumpet_manage").getVisibility());
        assertEquals("第二个小号", user.subs.get(1).nickname);
        assertEquals("第二个小号", text(view(row(list, 1), "xt_tv_sub_account_name")));

        view(row(list, 1), "xt_iv_update").performClick();
        View frame = framed(page);
        assertEquals("修改小号", text(view(frame, "xt_tv_title")));
        // The rename page opens with its title changed and the field filled with the current name.
        assertEquals("第二个小号", text(view(frame, "xt_et_small")));
        enterName(page, "改名小号");
        awaitRowName(list, 1, "改名小号");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("改名小号", user.subs.get(1).nickname);

        view(row(list, 1), "xt_iv_default").performClick();
        // Making row 1 the default also clears the flag on the first sub-account on the server.
        awaitDefault(user.subs.get(1), 1);
        assertEquals(1, bean(page, 1).getIs_default());
        assertEquals(0, user.subs.get(0).isDefault);

        view(row(list, 0), "xt_iv_delete").performClick();
        // The confirm dialog is shown through the parent's fragment manager.
        DialogFragment dialog = confirmDialog(page);
        assertEquals("是否删除当前小号", text(view(dialog.getDialog().getWindow().getDecorView(), "xt_tv_content")));
        view(dialog.getDialog().getWindow().getDecorView(), "xt_tv_confirm_submit").performClick();
        awaitCount(list, 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After the delete, the renamed sub-account moves up to row 0.
        assertEquals("改名小号", text(view(row(list, 0), "xt_tv_sub_account_name")));
        assertEquals(1, user.subs.size());
    }

    private static void awaitDefault(final Store.SubAccount sub, final int isDefault) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sub.isDefault == isDefault;
            }
        });
    }

    private static DialogFragment confirmDialog(TrumpetManageActivity page) {
        idle();
        // Found on the parent's fragment manager, since the hosted page shows its dialogs through
        // it. Runs pending work first so the fragment has been added.
        DialogFragment dialog = (DialogFragment) page.getParent().getFragmentManager().findFragmentByTag("ConfirmDialog");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void theDefaultSubAccountIsNotDeletedTheLastIsAndNamesKeepTheirLength() throws Exception {
        Store.User user = StandIn.loggedIn("subs_rules");
        // A second sub-account is added already set as the default, so the list has two rows plus
        // the footer.
        server.store.addSub(user, "100", "subs_rules_2").isDefault = 1;
        TrumpetManageActivity page = subAccounts(2);
        ListView list = (ListView) view(page, "pcenter_sublist");

        // the name: 3 to 12 characters, longer input is cut at 12
        footer(page, "xt_tv_add_sub_account").performClick();
        enterName(page, "ab");
        // "ab" has 2 characters, below the minimum of 3, so it is refused with a toast.
        assertEquals("小号昵称格式不符", ShadowToast.getTextOfLatestToast());
        View frame = framed(page);
        ((EditText) view(frame, "xt_et_small")).setText("一二三四五六七八九十壹贰叁");
        // 13 characters are typed and the field keeps the first 12; its counter reads 12/12.
        assertEquals("一二三四五六七八九十壹贰", text(view(frame, "xt_et_small")));
        assertEquals("12/12", text(view(frame, "xt_tv_length")));
        // Leaving the page adds nothing: the server still holds two sub-accounts.
        view(frame, "ll_back").performClick();
        assertEquals(2, user.subs.size());

        // the default one stays, and its dialog with it
        view(row(list, 1), "xt_iv_delete").performClick();
        DialogFragment dialog = confirmDialog(page);
        view(dialog.getDialog().getWindow().getDecorView(), "xt_tv_confirm_submit").performClick();
        awaitToast("默认小号不能删除，请先取消默认");
        // The server refuses to delete the default sub-account, and the dialog stays open until it
        // is cancelled.
        assertTrue(dialog.getDialog().isShowing());
        view(dialog.getDialog().getWindow().getDecorView(), "xt_tv_confirm_cancel").performClick();
        assertEquals(2, user.subs.size());

        // a default refused by the server flips back
        Store.SubAccount first = user.subs.remove(0);
        view(row(list, 0), "xt_iv_default").performClick();
        awaitToast("小号不存在");
        assertEquals(0, bean(page, 0).getIs_default());
        user.subs.add(0, first);
        // so does one that fails
        server.failing.add("/user/userPlayTransfer");
        try {
            view(row(list, 0), "xt_iv_default").performClick();
            // The flag flips to 1 at once, before the request fails. Only after the failure is it
            // put back to 0.
            assertEquals(1, bean(page, 0).getIs_default());
            StandIn.quiesce();
        } finally {
            server.failing.remove("/user/userPlayTransfer");
        }
        assertEquals(0, bean(page, 0).getIs_default());

        // not default any more, it goes; the last one too, and the list is empty
        view(row(list, 1), "xt_iv_default").performClick();
        awaitDefault(user.subs.get(1), 0);
        // Un-setting the default sends is_all "1".
        assertEquals("1", StandIn.lastRequest("/user/userPlayTransfer").get("is_all"));
        // Two deletes: first 2 rows remain, then only the footer row.
        for (int left = 1; left >= 0; left--) {
            view(row(list, 0), "xt_iv_delete").performClick();
            view(confirmDialog(page).getDialog().getWindow().getDecorView(), "xt_tv_confirm_submit").performClick();
            awaitCount(list, left + 1);
        }
        assertTrue(user.subs.isEmpty());
    }

    @Test
    public void oneClickSwitchClearsTheLoginTellsTheGameAndStartsLoginAgain() throws Exception {
        StandIn.loggedIn("subs_switch");
        TrumpetManageActivity page = subAccounts(1);
        footer(page, "xt_tv_cutover_sub_account").performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        view(alert.getWindow().getDecorView(), "xt_alert_dialog_tv_confirm_submit").performClick();
        assertFalse(alert.isShowing());
        // A null token prints as "null", which is removed, so both a null and an empty token pass.
        assertEquals("", String.valueOf(LoginUserModel.getInstance().getToken()).replace("null", ""));
        assertTrue(game.results.toString(), game.results.contains("exit -7"));
        // The login screen is started from the game activity, and the sub-account page finishes.
        StandIn.nextStarted(game, TransparencyActivity.class);
        assertTrue(page.isFinishing());
    }
}
