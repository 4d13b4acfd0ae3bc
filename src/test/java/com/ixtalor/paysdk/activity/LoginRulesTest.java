/*
 * Checks that each login form refuses bad input with a toast before any request, and that refusals
 * from the server leave the dialogs up, the game untold and no token saved. Each test starts
 * login, opens a tab, types and taps through LoginFlow, then checks the latest toast and counts
 * requests by path. awaitToast is used where the answer comes back from the server, and the plain
 * toast() where the check is local and the tap's idle already showed it. Table-driven loops try
 * many inputs on one form in turn. The last test checks that after two login starts a crash
 * reaches the earlier default handler exactly once.
 */
package com.ixtalor.paysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;

import com.ixtalor.paysdk.fragment.OneKeyRegisterFragment;
import com.ixtalor.paysdk.fragment.PhoneLoginFragment;
import com.ixtalor.paysdk.fragment.PwdLoginFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The rules and error paths the login jobs rest on: the checks before a request, and the stand-in's refusals. */
public class LoginRulesTest extends LoginFlow {

    /**
     * Reads without waiting: valid only right after a tap whose check ran on the main thread.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneLoginChecksTheNumberAndTheCode() throws Exception {
        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_phone_login");
        PhoneLoginFragment page = page(ta, PhoneLoginFragment.class);
        tap(page, "xt_send_code");
        // With the phone field empty, the toast from send code differs from the one login shows
        // later for the same empty field.
        assertEquals("请输入手机号", toast());
        type(page, "xt_edit_phone", "1380000");
        tap(page, "xt_send_code");
        assertEquals("手机号码格式不正确", toast());
        tap(page, "xt_tv_login");
        assertEquals("手机号码格式不正确", toast());
        // Neither tap with the short number reached the server.
        assertEquals(0, count("/Many/sendCode"));

        // Each 1100 ms sleep spaces the next login tap more than a second from the one before.
        Thread.sleep(1100);
        type(page, "xt_edit_phone", "");
        tap(page, "xt_tv_login");
        assertEquals("请输入手机号码", toast());
        Thread.sleep(1100);
        type(page, "xt_edit_phone", "13800000020");
        tap(page, "xt_tv_login");
        // A valid 11-digit number with no code is still stopped locally, so no login_phone request
        // has been made yet.
        assertEquals("请输入验证码", toast());
        assertEquals(0, count("/user/login_phone"));

        // a code never sent to this phone is refused by the server; the dialog stays and the game is not told
        Thread.sleep(1100);
        type(page, "xt_edit_verification_code", "123456");
        tap(page, "xt_tv_login");
        awaitToast("验证码错误");
        assertTrue(results.isEmpty());
        // ConfigUtils holds no auto_login_token; the empty default makes an absent key read as
        // empty too.
        assertTrue(config.getString("auto_login_token", "").isEmpty());

        // READ_PHONE_STATE refused: no request, and the progress does not stay up
        Thread.sleep(1100);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        tap(page, "xt_tv_login");
        // Robolectric records the permission request but does not answer it, so the test calls
        // back with the same request code and DENIED.
        String[] asked = shadowOf(ta).getLastRequestedPermission().requestedPermissions;
        ta.onRequestPermissionsResult(shadowOf(ta).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Every dialog shown so far is checked, not only the newest, so no ProgressDialog may
        // still be showing.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // Still exactly one login_phone request: the wrong-code try made it, and the denied try
        // added none.
        assertEquals(1, count("/user/login_phone"));
    }

    @Test
    public void forgetPasswordChecksPhoneCodeAndBothNewPasswords() throws Exception {
        // Only this user has a mobile set, so the other number used below matches no account.
        Store.User user = user("forgetrules21", "old12345");
        user.mobile = "13800000021";
        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_pwd_login");
        tap(page(ta, PwdLoginFragment.class), "xt_forget_password");
        DialogFragment code = awaitDialog(ta, "VerificationCodeDialog");
        tap(code, "xt_tv_next");
        assertEquals("请输入手机号码", toast());
        type(code, "xt_et_account", "138000");
        // The phone hint changes as the text is typed, before any tap.
        assertEquals("手机号格式不正确", text(code, "xt_tv_phone"));
        tap(code, "xt_tv_next");
        assertEquals("手机号码格式不正确", toast());
        type(code, "xt_et_account", "13800000029");
        // Send on an unmatched number is answered by the server, hence awaitToast and not toast().
        tap(code, "xt_tv_send");
        awaitToast("该手机号未绑定账号");
        type(code, "xt_et_account", "13800000021");
        tap(code, "xt_tv_next");
        assertEquals("请输入验证码", toast());
        type(code, "xt_et_code", "000000");
        tap(code, "xt_tv_next");
        awaitToast("验证码错误");
        // A wrong code keeps the flow on the code dialog; the reset dialog is never added.
        assertNull(dialog(ta, "ForgmentPasswordDialog"));

        // The code is made directly in the store and read back from smsCodes, so the next tap
        // sends a code the server accepts.
        store.sendCode("13800000021");
        type(code, "xt_et_code", store.smsCodes.get("13800000021"));
        tap(code, "xt_tv_next");
        DialogFragment reset = awaitDialog(ta, "ForgmentPasswordDialog");
        // Each row is new password, repeat, expected toast. The order of checks shows in the rows:
        // an empty repeat after a valid password gets the mismatch toast, not an empty-field one,
        // and format is judged only once both match, failing on the underscore and on five
        // characters.
        String[][] tries = {
                {"", "", "请输入新密码"},
                {"new12345", "", "两次密码输入不一致"},
                {"new12345", "new54321", "两次密码输入不一致"},
                {"new_12345", "new_12345", "密码格式不正确"},
                {"new12", "new12", "密码格式不正确"}};
        for (String[] t : tries) {
            type(reset, "xt_et_new_password", t[0]);
            type(reset, "xt_et_again_new_password", t[1]);
            tap(reset, "xt_tv_submit");
            assertEquals(t[2], toast());
        }
        // No row reached the server, and the stored password is unchanged.
        assertEquals(0, count("/user/forgetPasswordNew"));
        assertEquals("old12345", user.password);
    }

    @Test
    public void registerChecksAccountAndPasswordFormats() throws Exception {
        user("takenname22", "abc12345");
        TransparencyActivity ta = startLogin(null);
        tab(ta, "xt_one_key_register");
        OneKeyRegisterFragment page = page(ta, OneKeyRegisterFragment.class);
        // Rows are account, password, expected toast. The lengths bracket the 6 to 15 range: 5 and
        // 16 characters fail for the account, 5 and 17 for the password, and the underscore fails
        // the letters-and-digits rule.
        String[][] tries = {
                {"", "abc12345", "用户名不能为空"},
                {"abc12", "abc12345", "用户名为6-15位字母、数字组合"},
                {"abc_123456", "abc12345", "用户名为6-15位字母、数字组合"},
                {"abcdefgh12345678", "abc12345", "用户名为6-15位字母、数字组合"},
                {"newname22", "", "请设置密码"},
                {"newname22", "abc12", "密码为6-15位字母、数字组合"},
                {"newname22", "abc12345678901234", "密码为6-15位字母、数字组合"}};
        for (String[] t : tries) {
            type(page, "xt_edit_account", t[0]);
            type(page, "xt_edit_password", t[1]);
            tap(page, "xt_tv_register");
            // The input pair is the assert message, so a failing row names itself.
            assertEquals(t[0] + "/" + t[1], t[2], toast());
        }
        assertEquals(0, count("/user/register"));
        assertFalse(store.users.containsKey("newname22"));

        // a taken name is refused by the server, and nothing logs in
        type(page, "xt_edit_account", "takenname22");
        type(page, "xt_edit_password", "xyz12345");
        tap(page, "xt_tv_register");
        awaitToast("用户名已存在");
        // The existing password is kept, and no /user/login follows the refusal, so the game gets
        // no result.
        assertEquals("abc12345", store.users.get("takenname22").password);
        assertEquals(0, count("/user/login"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void subAccountListWithNothingSelectedOnlyToasts() throws Exception {
        // the auto-made sub-account is gone (removed elsewhere) by the time the list is read again: the flow runs
        // up to the auto-made sub-account's request and no further (the paused looper holds its reply)
        Store.User user = user("nosubuser23", "abc12345");
        TransparencyActivity ta = startLogin(null);
        pwdLogin(ta, "nosubuser23", "abc12345");
        // Polls up to 50 times, 200 ms apart, about ten seconds in all, idling each time until the
        // sub-account register request is seen.
        for (int i = 0; i < 50 && count("/user/userPlayRegister") == 0; i++) {
            idle();
            Thread.sleep(200);
        }
        assertEquals(1, count("/user/userPlayRegister"));
        while (user.subs.isEmpty()) {
            Thread.sleep(10);
        }
        // Cleared while holding the store's monitor; the loop above returns only once the server
        // has added the sub.
        synchronized (store) {
            user.subs.clear();
        }
        DialogFragment subs = awaitDialog(ta, "SubAccountDialog");
        // Submit with no row picked only toasts; the sleep and idle that follow give any request
        // it might post time to show before the count.
        tap(subs, "xt_tv_submit");
        assertEquals("请选择要登录的小号", toast());
        Thread.sleep(300);
        idle();
        assertEquals(0, count("/user/userPlayLogin"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void loginDialogsShownAgainKeepOneCrashHandlerInTheChain() throws Exception {
        // Collects what reaches the handler that was the default before login; the handlers
        // installed later must pass the crash on to it.
        final List<Throwable> caught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                caught.add(e);
            }
        });
        try {
            startLogin(null);
            // The second start, with type 8888, shows the login dialogs again in the same process.
            startLogin(8888);
            RuntimeException crash = new RuntimeException("game crash");
            // Calls whatever handler is now the default; the list must hold the crash exactly
            // once, since none would mean the chain dropped it and two would mean the same handler
            // was chained twice.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList((Throwable) crash), caught);
        } finally {
            // Restored in finally so a failed assert does not leave the test's handler as the
            // default for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
