/*
 * Drives the SDK's login dialogs end to end under Robolectric. Each test seeds a user in the
 * store, opens the login page through the helpers inherited from LoginFlow, and taps through
 * fragments and dialogs. It then checks the XTUserResult the game receives, the requests the
 * server logged, and what was written to config. The store, config, results and LoginUserModel's
 * instance are shared across a test's steps, so order matters: a first login writes the saved
 * account and history that a later startLogin reads. Where a test needs the login pages rather
 * than auto-login, it passes 8888 to startLogin.
 */
package com.ixtalor.paysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.fragment.FastLoginFragment;
import com.ixtalor.paysdk.fragment.OneKeyRegisterFragment;
import com.ixtalor.paysdk.fragment.PhoneLoginFragment;
import com.ixtalor.paysdk.fragment.PwdLoginFragment;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.testing.StandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The login flow's jobs, each from the game's startLogin through the user's taps in the dialogs, against the stand-in. */
public class LoginTest extends LoginFlow {

    @Test
    public void passwordLoginReachesTheGameAndKeepsItsHistory() throws Exception {
        Store.User user = user("pwduser01", "abc12345", "剑客");
        Store.SubAccount sub = user.subs.get(0);
        // Marking this sub-account as default lets the password login finish with it directly.
        // Without a default, the SubAccountDialog appears, as the sub-account tests below show.
        sub.isDefault = 1;
        // Saves an older record before the login, so the history check further down can see the
        // new account placed ahead of it.
        Utils.saveLoginRecord(config, "olduser01", "");

        // the login page is rebuilt (turned) first: it shows a new dialog, the system's copy closes
        ActivityController<TransparencyActivity> turned = startLoginPage(null);
        turned.recreate();
        idle();
        TransparencyActivity ta = turned.get();
        // Exactly one fragment after recreate; a restored dialog left beside the new one would
        // make this 2.
        assertEquals(1, ta.getFragmentManager().getFragments().size());
        pwdLogin(ta, "pwduser01", "abc12345");
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(sub.uid, r.getUid());
        assertEquals("剑客", r.getNickname());
        assertEquals(sub.playToken, r.getToken());
        assertTrue(ta.isFinishing());
        // Token, account and login type land in config; the auto-login test depends on these same
        // keys to log in without the password.
        assertEquals(user.token, config.getString("auto_login_token", ""));
        assertEquals("pwduser01", config.getString("auto_login_account", ""));
        assertEquals("login_type_pwd", config.getString("login_type", ""));
        // The expected key order puts the account just used in front of the one saved earlier.
        assertEquals(Arrays.asList("pwduser01", "olduser01"), new ArrayList<>(Utils.getLoginRecord(config).keySet()));

        // the next dialog opens on the password page with the last account; the drop-down picks and deletes
        ta = startLogin(8888);
        PwdLoginFragment page = page(ta, PwdLoginFragment.class);
        assertFalse(page.isHidden());
        assertEquals("pwduser01", text(page, "xt_edit_account"));
        tap(page, "xt_rl_record_icon");
        ListView list = popup().getContentView().findViewById(XTInflaterUtils.getId(ta, "list"));
        assertEquals(2, list.getCount());
        // Row 1 is olduser01; picking it fills the account field and closes the drop-down.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals("olduser01", text(page, "xt_edit_account"));
        assertFalse(popup().isShowing());
        tap(page, "xt_rl_record_icon");
        list = popup().getContentView().findViewById(XTInflaterUtils.getId(ta, "list"));
        // The row's iv_close deletes that record from config and from the open list at once,
        // leaving only pwduser01.
        row(list, 1).findViewById(XTInflaterUtils.getId(ta, "iv_close")).performClick();
        assertEquals(Arrays.asList("pwduser01"), new ArrayList<>(Utils.getLoginRecord(config).keySet()));
        assertEquals(1, list.getCount());
    }

    @Test
    public void phoneLoginWithTheSmsCodeKeepsThePhoneHistory() throws Exception {
        Store.User user = user("phoneuser02", "abc12345", "法师");
        user.mobile = "13800000002";
        user.subs.get(0).isDefault = 1;

        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_phone_login");
        PhoneLoginFragment page = page(ta, PhoneLoginFragment.class);
        type(page, "xt_edit_phone", "13800000002");
        tap(page, "xt_send_code");
        // The code request goes out with type login_phone, which the next line reads back from the
        // server's log.
        awaitToast("发送验证成功");
        assertEquals("login_phone", request("/Many/sendCode").get("type"));
        assertFalse(view(page, "xt_send_code").isEnabled());
        // While the countdown runs, the button is disabled and its text is digits followed by s.
        assertTrue(text(page, "xt_send_code").matches("\\d+s"));
        // store.smsCodes holds the code the server issued for this number, so the test types
        // exactly what was sent.
        type(page, "xt_edit_verification_code", store.smsCodes.get("13800000002"));
        tap(page, "xt_tv_login");
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(user.subs.get(0).uid, r.getUid());
        assertEquals(user.token, config.getString("auto_login_token", ""));
        assertEquals("13800000002", config.getString("login_phone", ""));
        assertEquals("login_type_phone", config.getString("login_type", ""));
        // A phone login adds to the phone history, not to the account history.
        assertEquals(Arrays.asList("13800000002"), Utils.getPhoneLoginRecord(config));

        // the next dialog opens on the phone page with the number; its drop-down lists and deletes it
        ta = startLogin(8888);
        page = page(ta, PhoneLoginFragment.class);
        assertFalse(page.isHidden());
        assertEquals("13800000002", text(page, "xt_edit_phone"));
        tap(page, "xt_rl_record_icon");
        ListView list = popup().getContentView().findViewById(XTInflaterUtils.getId(ta, "list"));
        assertEquals("13800000002", ((TextView) row(list, 0).findViewById(XTInflaterUtils.getId(ta, "tv_login_account"))).getText().toString());
        // Deleting the only phone entry leaves the phone history empty.
        row(list, 0).findViewById(XTInflaterUtils.getId(ta, "iv_close")).performClick();
        assertTrue(Utils.getPhoneLoginRecord(config).isEmpty());
    }

    @Test
    public void oneKeyRegisterMakesTheAccountAndLogsIn() throws Exception {
        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_one_key_register");
        OneKeyRegisterFragment page = page(ta, OneKeyRegisterFragment.class);
        final String account = text(page, "xt_edit_account");
        // The page offers a generated account: sy plus eight lowercase letters or digits. The
        // value is passed as the assertion message so a mismatch shows it.
        assertTrue(account, account.matches("sy[a-z0-9]{8}"));
        type(page, "xt_edit_password", "reg12345");
        tap(page, "xt_tv_register");
        awaitToast("注册成功");
        // Registration goes on to log in in the background. The test waits until a getSubList
        // request reached the server and the account is saved in config, because both mark that
        // the login after registration has run.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return request("/user/getSubList") != null && account.equals(config.getString("auto_login_account", ""));
            }
        });
        assertEquals("reg12345", store.users.get(account).password);
        // The automatic login after registering sends the password the user typed.
        assertEquals("reg12345", request("/user/login").get("password"));
        assertEquals(account, LoginUserModel.getInstance().getUsername());
        assertEquals(store.users.get(account).token, LoginUserModel.getInstance().getToken());
        // The newly registered account is the first key in the account history.
        assertEquals(account, Utils.getLoginRecord(config).keySet().iterator().next());
    }

    @Test
    public void fastLoginTakesTheCompanionAppsAnswer() throws Exception {
        Store.User user = user("fastuser04", "abc12345", "刺客");
        user.subs.get(0).isDefault = 1;
        PackageInfo app = new PackageInfo();
        app.packageName = "com.xt3011.gameapp";
        // Registering the companion package with the shadow PackageManager is what makes the
        // dialog open on FastLoginFragment with its button labelled for the app.
        shadowOf(game.getPackageManager()).installPackage(app);

        TransparencyActivity ta = startLogin(null);
        FastLoginFragment page = page(ta, FastLoginFragment.class);
        assertFalse(page.isHidden());
        assertEquals("APP快捷登录", text(page, "xt_tv_login"));
        tap(page, "xt_tv_login");
        // Tapping the button starts the companion app by its deep link instead of calling the
        // server.
        assertEquals("gameapp://page/authorization", shadowOf(ta).getNextStartedActivity().getDataString());

        // the app answers: cancelled (no token), then authorised with the user's session
        Intent answer = new Intent("com.xt3011.gameapp.authorization").putExtra("app_pkg", "com.xt3011.gameapp");
        // The first answer carries no token, and the SDK shows the cancel toast without reporting
        // to the game.
        RuntimeEnvironment.getApplication().sendBroadcast(answer);
        awaitToast("取消登录!");
        store.login(user);
        // putExtra returns the same Intent, so the second broadcast is the first one plus token,
        // username, nickname and score.
        RuntimeEnvironment.getApplication().sendBroadcast(answer.putExtra("token", user.token)
                .putExtra("username", user.username).putExtra("nickname", "快").putExtra("score", 7));
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(user.subs.get(0).uid, r.getUid());
        // getSubList is sent with the token the app handed over, so no password login takes place.
        assertEquals(user.token, request("/user/getSubList").get("token"));
        assertEquals("login_type_fast", config.getString("login_type", ""));
        assertEquals("fastuser04", config.getString("auto_login_account", ""));
        // The score extra (7) is stored as auto_login_score.
        assertEquals(7, config.getInt("auto_login_score", 0));
        // A fast login leaves the account history empty.
        assertTrue(Utils.getLoginRecord(config).isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndOnlyTheNewOneLogsIn() throws Exception {
        Store.User user = user("forgetuser05", "old12345", "牧师");
        user.mobile = "13800000005";
        user.subs.get(0).isDefault = 1;

        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_pwd_login");
        tap(page(ta, PwdLoginFragment.class), "xt_forget_password");
        DialogFragment code = awaitDialog(ta, "VerificationCodeDialog");
        type(code, "xt_et_account", "13800000005");
        // The prompt masks the typed number's middle four digits, keeping 138 and 0005.
        assertEquals("验证码将以短信发送至手机138****0005，请注意查收", text(code, "xt_tv_phone"));
        tap(code, "xt_tv_send");
        awaitToast("发送验证成功");
        // The forgotten-password code uses type forgetcode, unlike login_phone for phone login.
        assertEquals("forgetcode", request("/Many/sendCode").get("type"));
        type(code, "xt_et_code", store.smsCodes.get("13800000005"));
        tap(code, "xt_tv_next");
        DialogFragment reset = awaitDialog(ta, "ForgmentPasswordDialog");
        type(reset, "xt_et_new_password", "new12345");
        type(reset, "xt_et_again_new_password", "new12345");
        tap(reset, "xt_tv_submit");
        awaitToast("重置密码成功");
        // The reset changes the password on the store's user object itself.
        assertEquals("new12345", user.password);
        idle();
        assertNull(dialog(ta, "ForgmentPasswordDialog"));
        assertNull(dialog(ta, "VerificationCodeDialog"));
        // After the reset, both reset dialogs are closed and the login dialog is back, with
        // nothing reported to the game.
        assertNotNull(dialog(ta, "LoginDialog"));
        assertTrue(results.isEmpty());

        // the old password is refused: a toast, the dialog stays, the game is not told, nothing is saved
        pwdLogin(ta, "forgetuser05", "old12345");
        awaitToast("账号或密码错误");
        assertTrue(results.isEmpty());
        assertFalse(ta.isFinishing());
        // A refused login writes no token to config.
        assertEquals("", config.getString("auto_login_token", ""));
        // Waits just over a second before the next login tap; the default sub-account test does
        // the same before logging in again.
        Thread.sleep(1100);
        pwdLogin(ta, "forgetuser05", "new12345");
        assertEquals(1, awaitResult().getmErrCode());
    }

    @Test
    public void passwordIsSetAfterLoginWhenTheServerAsks() throws Exception {
        // An account with an empty password. store.sendCode issues the code directly, so the
        // page's send button is never tapped.
        Store.User user = user("13800000006", "", "战士");
        user.mobile = "13800000006";
        user.subs.get(0).isDefault = 1;
        store.sendCode("13800000006");

        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_phone_login");
        PhoneLoginFragment page = page(ta, PhoneLoginFragment.class);
        type(page, "xt_edit_phone", "13800000006");
        type(page, "xt_edit_verification_code", store.smsCodes.get("13800000006"));
        tap(page, "xt_tv_login");
        // Instead of a result, this login opens SettingPasswordDialog.
        DialogFragment set = awaitDialog(ta, "SettingPasswordDialog");
        tap(set, "xt_tv_submit");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only the confirmation field is ever filled, and the third submit is accepted. So the
        // checks shown (empty, then 12ab too short) read that field.
        type(set, "xt_et_again_new_password", "12ab");
        tap(set, "xt_tv_submit");
        assertEquals("密码为6-15位字母、数字组合", ShadowToast.getTextOfLatestToast());
        type(set, "xt_et_again_new_password", "set12345");
        tap(set, "xt_tv_submit");
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        // The new password is saved on the store's user, and the game gets its result only after
        // that.
        assertEquals("set12345", user.password);
        assertNull(dialog(ta, "SettingPasswordDialog"));
    }

    @Test
    public void autoLoginUsesTheSavedAccountUnlessSwitchedOrSkipped() throws Exception {
        Store.User user = user("autouser07", "abc12345", "游侠");
        user.subs.get(0).isDefault = 1;
        // A first full password login saves the token. results is then cleared and the session
        // logged out, so the next startLogin starts from the saved config alone.
        pwdLogin(startLogin(null), "autouser07", "abc12345");
        awaitResult();
        results.clear();
        StandIn.loggedOut();

        TransparencyActivity ta = startLogin(null);
        DialogFragment auto = awaitDialog(ta, "AutoLoginDialog");
        assertEquals("ExampleGame，登陆中...", text(auto, "xt_tv_switch_account_loading"));
        assertNull(dialog(ta, "LoginDialog"));
        // LoginUserModel already holds the saved account while the loading text shows, before any
        // delay has passed.
        assertEquals("autouser07", LoginUserModel.getInstance().getUsername());
        // Advancing the main looper 3 s lets the delayed auto-login run; the result arrives only
        // after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(user.subs.get(0).uid, r.getUid());
        assertEquals(user.token, request("/user/getSubList").get("token"));

        // "switch account" stops it and shows the login dialog
        int sent = count("/user/getSubList");
        ta = startLogin(null);
        tap(awaitDialog(ta, "AutoLoginDialog"), "xt_btn_switch_account");
        // 4 s is past the 3 s delay, so a login that was not stopped would have sent getSubList by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(dialog(ta, "AutoLoginDialog"));
        assertNotNull(dialog(ta, "LoginDialog"));
        assertEquals(sent, count("/user/getSubList"));

        // leaving within the 3 s ends it too
        ActivityController<TransparencyActivity> left = startLoginPage(null);
        awaitDialog(left.get(), "AutoLoginDialog");
        // Destroying the page within the delay, then quiescing background work, must leave the
        // request count unchanged.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StandIn.quiesce();
        assertEquals(sent, count("/user/getSubList"));

        // type 8888 goes straight to the login dialog
        ta = startLogin(8888);
        assertNull(dialog(ta, "AutoLoginDialog"));
        assertNotNull(dialog(ta, "LoginDialog"));
        // The only result is the first auto-login's; the switched and abandoned attempts never
        // reported to the game.
        assertEquals(1, results.size());
    }

    /** Logs in with the password and waits for the sub-account list. */
    private DialogFragment subAccountList(TransparencyActivity ta, String account) throws Exception {
        pwdLogin(ta, account, "abc12345");
        return awaitDialog(ta, "SubAccountDialog");
    }

    private static ListView list(DialogFragment subs) {
        return view(subs, "xt_list_view");
    }

    /**
     * Finds the view named name inside row i and clicks it. The idle afterwards runs work the
     * click posted, so callers can assert at once.
     */
    private static void tapRow(DialogFragment subs, int i, String name) {
        row(list(subs), i).findViewById(XTInflaterUtils.getId(subs.getActivity(), name)).performClick();
        idle();
    }

    @Test
    public void pickedSubAccountLogsInByDoubleTap() throws Exception {
        // Two sub-accounts and no default, so the login stops at the list.
        Store.User user = user("pickuser08", "abc12345", "一号", "二号");
        TransparencyActivity ta = startLogin(null);
        DialogFragment subs = subAccountList(ta, "pickuser08");
        assertEquals(2, list(subs).getCount());
        assertEquals("一号", ((TextView) row(list(subs), 0).findViewById(XTInflaterUtils.getId(ta, "xt_tv_small_account"))).getText());
        // The first tap on row 1 only selects it; the second tap on the same row logs in with it.
        tapRow(subs, 1, "xt_root_layout");
        assertTrue(results.isEmpty());
        tapRow(subs, 1, "xt_root_layout");
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(user.subs.get(1).uid, r.getUid());
        assertEquals("二号", r.getNickname());
        assertEquals(user.subs.get(1).playToken, r.getToken());
        // The sub-account login request carries the account's session token, and the result
        // carries that sub-account's playToken.
        assertEquals(user.token, request("/user/userPlayLogin").get("token"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ta.isFinishing());
    }

    @Test
    public void defaultSubAccountIsSetAndUnsetAndTheNextLoginGoesStraightIntoIt() throws Exception {
        final Store.User user = user("defaultuser09", "abc12345", "一号", "二号");
        TransparencyActivity ta = startLogin(null);
        DialogFragment subs = subAccountList(ta, "defaultuser09");
        // The default icon on row 1 toggles: set sends userPlayTransfer with is_all 0 and that
        // sub-account's id; unset sends is_all 1. awaitDefault waits for the store's flags to
        // match each time.
        tapRow(subs, 1, "xt_iv_default");
        awaitDefault(user, 0, 1);
        assertEquals("0", request("/user/userPlayTransfer").get("is_all"));
        assertEquals(String.valueOf(user.subs.get(1).id), request("/user/userPlayTransfer").get("id"));
        tapRow(subs, 1, "xt_iv_default");
        awaitDefault(user, 0, 0);
        assertEquals("1", request("/user/userPlayTransfer").get("is_all"));
        tapRow(subs, 1, "xt_iv_default");
        awaitDefault(user, 0, 1);

        // switch account: back to the login dialog; logging in again goes straight into the default
        tap(subs, "xt_tv_cancel");
        assertNull(dialog(ta, "SubAccountDialog"));
        Thread.sleep(1100);
        tap(page(ta, PwdLoginFragment.class), "xt_tv_login");
        XTUserResult r = awaitResult();
        assertEquals(user.subs.get(1).uid, r.getUid());
        assertNull(dialog(ta, "SubAccountDialog"));
    }

    /**
     * Polls until both of the user's first two sub-accounts carry the given isDefault flags; it
     * reads index 1, so the user needs at least two.
     */
    private static void awaitDefault(final Store.User user, final int first, final int second) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.subs.get(0).isDefault == first && user.subs.get(1).isDefault == second;
            }
        });
    }

    @Test
    public void addedSubAccountIsListedAndLogsIn() throws Exception {
        Store.User user = user("adduser10", "abc12345", "一号");
        TransparencyActivity ta = startLogin(null);
        final DialogFragment subs = subAccountList(ta, "adduser10");
        tap(subs, "xt_tv_add_account");
        DialogFragment add = awaitDialog(ta, "AddSubAccountDialog");
        type(add, "xt_et_nickname", "ab");
        // The counter shows the typed length over 12; ab is 2, below the minimum, so submit gives
        // the length toast.
        assertEquals("2/12", text(add, "xt_tv_count"));
        tap(add, "xt_tv_submit");
        assertEquals("请输入3-12位的名字", ShadowToast.getTextOfLatestToast());
        type(add, "xt_et_nickname", "hero");
        assertEquals("4/12", text(add, "xt_tv_count"));
        tap(add, "xt_tv_submit");
        final TransparencyActivity activity = ta;
        // Waits for a SubAccountDialog instance other than subs that has its view, because adding
        // a sub-account rebuilds the list dialog rather than updating it.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment now = dialog(activity, "SubAccountDialog");
                return now != null && now != subs && now.getView() != null;
            }
        });
        assertNull(dialog(ta, "AddSubAccountDialog"));
        assertEquals("hero", user.subs.get(1).nickname);
        DialogFragment again = dialog(ta, "SubAccountDialog");
        assertEquals(2, list(again).getCount());
        tapRow(again, 1, "xt_root_layout");
        // Selecting the row and pressing submit logs in with the selection.
        tap(again, "xt_tv_submit");
        XTUserResult r = awaitResult();
        assertEquals("hero", r.getNickname());
        assertEquals(user.subs.get(1).uid, r.getUid());
    }

    @Test
    public void subAccountTipsShowUntilClosed() throws Exception {
        final Store.User user = user("tipsuser11", "abc12345", "一号");
        // An unseen tips flag makes the tips popup show once the list opens.
        user.subTipsSeen = false;
        TransparencyActivity ta = startLogin(null);
        DialogFragment subs = subAccountList(ta, "tipsuser11");
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        popup().getContentView().findViewById(XTInflaterUtils.getId(ta, "xt_iv_close")).performClick();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.subTipsSeen;
            }
        });
        assertFalse(popup().isShowing());
        // Closing the tips stores small_default_tips as false and reports to LoginLayer with the
        // user's token.
        assertFalse(config.getBoolean("small_default_tips", true));
        assertEquals(user.token, request("/user/LoginLayer").get("token"));

        // the tips link opens it again and tells the server again
        tap(subs, "xt_tv_tips");
        assertTrue(popup().isShowing());
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("/user/LoginLayer") == 2;
            }
        });
    }

    @Test
    public void firstLoginWithoutSubAccountGetsOneMadeAndReachesTheGame() throws Exception {
        // A user with no sub-accounts: the first login makes one, named xh plus ten lowercase
        // letters or digits, and lists it.
        Store.User user = user("firstuser12", "abc12345");
        TransparencyActivity ta = startLogin(null);
        DialogFragment subs = subAccountList(ta, "firstuser12");
        assertEquals(1, user.subs.size());
        assertTrue(user.subs.get(0).nickname.matches("xh[a-z0-9]{10}"));
        assertEquals(1, list(subs).getCount());
        tap(subs, "xt_tv_submit");
        XTUserResult r = awaitResult();
        assertEquals(1, r.getmErrCode());
        assertEquals(user.subs.get(0).uid, r.getUid());
        assertEquals(user.subs.get(0).nickname, r.getNickname());
    }
}
