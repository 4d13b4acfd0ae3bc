/*
 * Exercises the session calls a game makes on the XTApiFactory singleton by building the example
 * game activity in Robolectric against the PlatformServer from StandIn. The calls covered are
 * notice, logout, exit dialog, real-name check, role upload, lifecycle forwarding, floating button
 * and device info. setUp resets the server's notice page and real-name flag, logs out and clears
 * the menu flag, because the SDK singleton and the server keep state from one test to the next.
 * Results land in got or the game's results list. Replies arrive off the main thread, so tests
 * poll with StandIn.await or settle and idle the main looper before looking up dialogs by fragment
 * tag.
 */
package com.ixtalor.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.activity.AuthenticationActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.paysdk.view.floating.FloatingView;
import com.ixtalor.testing.StandIn;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Store;

/** The game's session calls through XTApiFactory, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** A well-formed id number of someone born 1990-03-07 (check digit by ISO 7064 MOD 11-2). */
    private static final String ID = "110105199003070017";

    private PlatformServer server;
    /**
     * This is the same singleton ExampleGameActivity calls, so a flag set here, such as the menu
     * flag, also affects the game.
     */
    private final XTApiFactory sdk = XTApiFactory.getInstance();
    /**
     * Exit codes received by exitObsv, as "exit <code>". JUnit creates a new test instance for
     * each test, so each test starts with an empty list.
     */
    private final List<String> got = new ArrayList<>();
    private final XTExitObsv exitObsv = new XTExitObsv() {
        @Override
        public void onExitFinish(XTExitResult result) {
            got.add("exit " + result.mResultCode);
        }
    };

    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        server.requests.clear();
        // An empty notice page means no notice is offered, and the real-name check starts off; the
        // tests that need them set these.
        server.store.noticePage = "";
        server.store.realNameCheck = false;
        // Each test starts logged out, so a test that needs a session calls StandIn.loggedIn
        // itself.
        StandIn.loggedOut();
        // A flag left true would make start and restart detach the floating button in the next
        // test.
        sdk.setShowMenuActivity(false);
    }

    private ActivityController<ExampleGameActivity> game() {
        // setup runs create, start and resume, so SDK init and the lifecycle forwards have both
        // run when this returns.
        return Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    private static Callable<Boolean> shown(final Activity host, final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment is looked up on the host's own fragment manager, so a dialog shown
                // on a different activity is not found.
                return host.getFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    private Callable<Boolean> requested(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The request list is locked while scanned because server threads may add to it
                // concurrently.
                synchronized (server.requests) {
                    for (Map<String, String> r : server.requests) {
                        if (path.equals(r.get("path"))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    /** Waits for the stand-in to get the request, then lets its reply reach the main looper. */
    private void settle(String path) throws Exception {
        StandIn.await(requested(path));
        // Ten rounds of sleeping 30 ms and idling, about 300 ms in all, so a reply that lands
        // after the request was logged still gets its main-thread work run.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static View view(DialogFragment dialog, String id) {
        // Ids are resolved by name against the dialog's own activity.
        return dialog.getDialog().findViewById(XTInflaterUtils.getId(dialog.getActivity(), id));
    }

    private static boolean attachedTo(ExampleGameActivity game) {
        // The button counts as attached only when its parent is the activity's content frame; any
        // other parent, or none, counts as detached.
        return FloatingView.get().getView().getParent() == game.findViewById(android.R.id.content);
    }

    @Test
    public void noticeShowsTitleAndPageAndEitherButtonClosesIt() throws Exception {
        byte[] page = "<html><body>今晚 22:00 停服维护</body></html>".getBytes(StandardCharsets.UTF_8);
        server.store.setNotice("停服公告", "今晚停服维护", "notice.html", page);
        ExampleGameActivity game = game().get();
        // The show-and-close cycle runs once per button, so both cancel and confirm must dismiss
        // the notice.
        for (String button : new String[]{"xt_tv_confirm_cancel", "xt_tv_confirm_submit"}) {
            sdk.initNotice(game);
            StandIn.await(shown(game, "NoticeDialog"));
            DialogFragment notice = (DialogFragment) game.getFragmentManager().findFragmentByTag("NoticeDialog");
            assertEquals("停服公告", ((TextView) view(notice, "xt_tv_title")).getText().toString());
            String href = shadowOf((WebView) view(notice, "xt_tv_content")).getLastLoadedUrl();
            // The WebView loads the page from the server's /files path, and fetching that URL
            // returns the stored page bytes unchanged.
            assertEquals(server.url() + "/files/notice.html", href);
            try (InputStream in = new URL(href).openStream()) {
                assertEquals(new String(page, StandardCharsets.UTF_8), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            view(notice, button).performClick();
            // Dismissal is posted, so the looper must run before the fragment is gone.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(button, game.getFragmentManager().findFragmentByTag("NoticeDialog"));
        }

        // no notice (empty href): nothing shows
        server.store.noticePage = "";
        sdk.initNotice(game);
        // settle is used instead of waiting for a dialog, because here the expected result is that
        // nothing appears.
        settle("/Many/gameNotice");
        assertFalse(shown(game, "NoticeDialog").call());
    }

    @Test
    public void logoutEndsBothLoginsDetachesTheButtonAndTellsTheGameAndTheNextLoginIsAutomatic() throws Exception {
        Store.User user = StandIn.loggedIn("session_logout");
        // The first sub-account is marked as the default, which the automatic login below logs
        // into.
        user.subs.get(0).isDefault = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ExampleGameActivity game = game().get();
        // the account and token the login flow saved for the next auto-login
        new ConfigUtils(game).put("auto_login_account", user.username);
        new ConfigUtils(game).put("auto_login_token", user.token);
        // A logged-in sub-account means setup has already attached the floating button.
        assertTrue(attachedTo(game));

        sdk.loginout(game, exitObsv);
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        // The observer gets -5 after a successful logout, together with the success toast.
        assertEquals("[exit -5]", got.toString());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        // Both the main and the sub-account tokens are emptied, and the button is detached.
        assertTrue(android.text.TextUtils.isEmpty(LoginUserModel.getInstance().getToken()));
        assertTrue(android.text.TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertFalse(attachedTo(game));

        // the game's login tap: the auto-login bar, then the saved token logs in the default sub-account
        game.onLoginClick();
        // The login flow starts TransparencyActivity; the page is built from that intent so it can
        // be driven here.
        TransparencyActivity ta = loginPage(game);
        StandIn.await(shown(ta, "AutoLoginDialog"));
        // The main looper's clock is moved three seconds ahead so the auto-login bar's delayed
        // step runs. The result is then awaited as "login 1" followed by the default sub-account's
        // uid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.results.contains("login 1 " + user.subs.get(0).uid);
            }
        });

        // type 8888 shows the login form instead
        sdk.startLogin(game, null, 8888);
        TransparencyActivity form = loginPage(game);
        StandIn.await(shown(form, "LoginDialog"));
        // With type 8888 only the login form is added; the auto-login bar is not.
        assertNull(form.getFragmentManager().findFragmentByTag("AutoLoginDialog"));
    }

    private static TransparencyActivity loginPage(ExampleGameActivity game) {
        // The page is built from the intent the game started, so it carries the same extras the
        // SDK put on it.
        return Robolectric.buildActivity(TransparencyActivity.class, StandIn.nextStarted(game, TransparencyActivity.class)).setup().get();
    }

    @Test
    public void logoutWithoutLoginOnlyToastsAndOnFailureClearsNothing() throws Exception {
        ExampleGameActivity game = game().get();
        sdk.loginout(game, exitObsv);
        // With no login the call only shows a toast: no code reaches the observer and no logout
        // request is sent.
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
        assertTrue(got.isEmpty());
        assertFalse(requested("/user/logout").call());

        // the request fails (a path the stand-in does not serve): -6, both logins kept
        Store.User user = StandIn.loggedIn("session_logout_fail");
        // The logout URL is a public static field, so it is pointed at a path the server does not
        // serve and restored in finally; leaving it changed would break every later logout.
        String logout = NetRequestURL.logout;
        NetRequestURL.logout = NetRequestURL.ipAddress + "/user/logout/refused";
        try {
            sdk.loginout(game, exitObsv);
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !got.isEmpty();
                }
            });
        } finally {
            NetRequestURL.logout = logout;
        }
        // A failed request reports -6, and both tokens still match the user from loggedIn.
        assertEquals("[exit -6]", got.toString());
        assertEquals(user.token, LoginUserModel.getInstance().getToken());
        assertEquals(user.subs.get(0).playToken, LoginSubUserModel.getInstance().getToken());
    }

    @Test
    public void exitDialogCancelGivesMinus3AndConfirmMinus2() throws Exception {
        ExampleGameActivity game = game().get();
        // Cancel runs first, then confirm, so got should read -3 and then -2.
        for (String button : new String[]{"xt_tv_confirm_cancel", "xt_tv_confirm_submit"}) {
            sdk.exitDialog(game, exitObsv);
            // The ConfirmDialog is added through the main looper; idling makes it findable by tag.
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment exit = (DialogFragment) game.getFragmentManager().findFragmentByTag("ConfirmDialog");
            assertEquals("退出游戏", ((TextView) view(exit, "xt_tv_title")).getText().toString());
            assertEquals("是否退出游戏", ((TextView) view(exit, "xt_tv_content")).getText().toString());
            view(exit, button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(game.getFragmentManager().findFragmentByTag("ConfirmDialog"));
        }
        // the game's page is rebuilt (turned) while it shows: the system's copy, without the game's observer, closes
        ActivityController<ExampleGameActivity> turned = game();
        sdk.exitDialog(turned.get(), exitObsv);
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and rebuilds it from saved state. After that, no
        // ConfirmDialog remains and got holds only the two earlier codes.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.get().getFragmentManager().findFragmentByTag("ConfirmDialog"));
        assertEquals("[exit -3, exit -2]", got.toString());
    }

    @Test
    public void realNameCheckAsksVerifiesAndTheNextResumeClosesTheDialog() throws Exception {
        // The check is on and the new user has no idcard on record, so the confirmation dialog is
        // expected.
        server.store.realNameCheck = true;
        Store.User user = StandIn.loggedIn("session_realname");
        ActivityController<ExampleGameActivity> controller = game();
        ExampleGameActivity game = controller.get();
        sdk.initAuthentication(game);
        StandIn.await(shown(game, "AuthenticationConfirmDialog"));
        DialogFragment ask = (DialogFragment) game.getFragmentManager().findFragmentByTag("AuthenticationConfirmDialog");
        assertEquals("实名认证", ((TextView) view(ask, "xt_tv_title")).getText().toString());
        view(ask, "xt_tv_confirm_submit").performClick();
        // getNextStartedActivity removes the intent from the queue, unlike the peek used
        // elsewhere.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), started.getComponent().getClassName());

        final AuthenticationActivity page = Robolectric.buildActivity(AuthenticationActivity.class, started).setup().get();
        EditText name = page.findViewById(XTInflaterUtils.getId(page, "xt_et_real_name"));
        EditText id = page.findViewById(XTInflaterUtils.getId(page, "xt_et_id_card"));
        View next = page.findViewById(XTInflaterUtils.getId(page, "xt_tv_next"));
        // Each row holds a name, an id and the toast expected on Next: empty name, a Latin-letter
        // name, no id, then an id that differs from ID only in its last digit.
        String[][] checks = {{"", "", "请输入真实姓名"}, {"Tom", "", "请输入正确真实姓名"}, {"张三", "", "请输入证件号码"},
                {"张三", "110105199003070011", "请输入正确的证件号码"}};
        for (String[] check : checks) {
            name.setText(check[0]);
            id.setText(check[1]);
            next.performClick();
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs reached the server, so these checks happen on the device.
        assertFalse(requested("/user/getUserRename").call());

        // The name field still holds the last row's accepted name, so only the id changes.
        id.setText(ID);
        next.performClick();
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "认证成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On success the page hides its first panel and shows the second with the verified id. The
        // id is also stored on LoginUserModel, and the server records both name and id.
        assertEquals(View.VISIBLE, page.findViewById(XTInflaterUtils.getId(page, "xt_authentication_two")).getVisibility());
        assertEquals(View.GONE, page.findViewById(XTInflaterUtils.getId(page, "xt_authentication_first")).getVisibility());
        assertEquals(ID, ((TextView) page.findViewById(XTInflaterUtils.getId(page, "xt_tv_verified_id_card"))).getText().toString());
        assertEquals(ID, LoginUserModel.getInstance().getIdcard());
        assertEquals("张三", user.realname);
        assertEquals(ID, user.idcard);

        // A pause and resume of the game is what removes the confirmation dialog once the user is
        // verified.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(game.getFragmentManager().findFragmentByTag("AuthenticationConfirmDialog"));
    }

    @Test
    public void realNameDialogOnlyWhenTheCheckIsOnAndNoIdcardIsOnRecord() throws Exception {
        Store.User user = StandIn.loggedIn("session_realname_rules");
        ExampleGameActivity game = game().get();
        // status 0 (check off), no idcard
        sdk.initAuthentication(game);
        // settle is used because the check is that no dialog appears after the status reply.
        settle("/user/getAuthenticationStatus");
        assertFalse(shown(game, "AuthenticationConfirmDialog").call());
        // status 1, idcard on record
        server.store.realNameCheck = true;
        user.idcard = ID;
        // The log is cleared so the next settle waits for the new status request, not the one
        // already recorded.
        server.requests.clear();
        sdk.initAuthentication(game);
        settle("/user/getAuthenticationStatus");
        assertFalse(shown(game, "AuthenticationConfirmDialog").call());
        // status 1, no idcard
        user.idcard = "";
        // Only this case, with the check on and no idcard, shows the dialog.
        sdk.initAuthentication(game);
        StandIn.await(shown(game, "AuthenticationConfirmDialog"));
    }

    @Test
    public void roleUploadSendsEveryFieldAndTheStandInKeepsThem() throws Exception {
        final Store.User user = StandIn.loggedIn("session_role");
        ExampleGameActivity game = game().get();
        UpdateRoleInfo role = new UpdateRoleInfo();
        role.setServerid("s1");
        role.setServername("一区");
        role.setRoleid("r42");
        role.setRolename("剑客");
        role.setRolelevel("30");
        role.setRoleviplevel("2");
        role.setRolegold("1000");
        role.setRolediamond("50");
        role.setRoleprofession("战士");
        role.setReincarnationlevel("1");
        role.setCombat("9999");
        // The server stores every field sent; the extend field, never set, arrives as an empty
        // string.
        sdk.setUserPlayInfo(role, game);
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits until the server has stored a role map for this user.
                return !user.role.isEmpty();
            }
        });
        // The uid is the current sub-account's, not a field taken from UpdateRoleInfo.
        assertEquals(user.subs.get(0).uid, user.role.get("uid"));
        assertEquals("一区", user.role.get("servername"));
        assertEquals("剑客", user.role.get("rolename"));
        assertEquals("9999", user.role.get("combat"));
        assertEquals("", user.role.get("extend"));
    }

    @Test
    public void lifecycleMovesTheButtonReportsAntiAddictionAndPlayTimeAndDestroyEndsTheSubLogin() throws Exception {
        final Store.User user = StandIn.loggedIn("session_life");
        // Moving the login 90000 back (90 seconds) means the play time reported on stop should be
        // at least 90 and under 120 seconds.
        user.loginAt -= 90000;
        ConfigUtils config = new ConfigUtils(RuntimeEnvironment.getApplication());
        // Saved credentials that destroy is expected to remove.
        config.put("user_name", "session_life");
        config.put("password", "abc123456");
        ActivityController<ExampleGameActivity> controller = game();
        final ExampleGameActivity game = controller.get();
        assertTrue(attachedTo(game));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The callback registered in onCreate reports "1" for this user.
                return game.results.contains("anti-addiction 1");
            }
        });

        // pause detaches the button and resume attaches it again; stop after pause leaves it
        // detached and sends the play-time report.
        controller.pause();
        assertFalse(attachedTo(game));
        controller.resume();
        assertTrue(attachedTo(game));
        controller.pause().stop();
        assertFalse(attachedTo(game));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.playSeconds > 0;
            }
        });
        // The message is the reported seconds, so a failure shows the actual value.
        assertTrue(String.valueOf(user.playSeconds), user.playSeconds >= 90 && user.playSeconds < 120);

        // destroy ends only the sub-account login: the main token stays, and the saved user_name
        // and password are removed.
        controller.destroy();
        assertTrue(android.text.TextUtils.isEmpty(LoginSubUserModel.getInstance().getToken()));
        assertEquals(user.token, LoginUserModel.getInstance().getToken());
        assertNull(config.getString("user_name", null));
        assertNull(config.getString("password", null));
    }

    @Test
    public void floatingButtonFollowsTheSubLoginAndTheMenuFlag() throws Exception {
        // no sub-account: onStart leaves the button as it was, onResume detaches it
        ActivityController<ExampleGameActivity> controller = game();
        ExampleGameActivity game = controller.get();
        assertFalse(attachedTo(game));
        // The button is attached directly so that onStart leaving it in place can be seen.
        FloatingView.get().attach(game);
        sdk.onStart(game);
        assertTrue(attachedTo(game));
        // Without a sub-account, onResume detaches even a button attached directly.
        sdk.onResume(game);
        assertFalse(attachedTo(game));

        // a sub-account logged in: start and restart attach it
        StandIn.loggedIn("session_floating");
        sdk.onStart(game);
        assertTrue(attachedTo(game));
        // pause detaches the button first, so the next assertion shows restart attaching it again.
        sdk.onPause(game);
        sdk.onRestart(game);
        assertTrue(attachedTo(game));

        // while the personal center is open, start and restart detach it; resume attaches it regardless
        sdk.setShowMenuActivity(true);
        sdk.onStart(game);
        assertFalse(attachedTo(game));
        FloatingView.get().attach(game);
        sdk.onRestart(game);
        assertFalse(attachedTo(game));
        sdk.onResume(game);
        assertTrue(attachedTo(game));
        // stop detaches the button whatever the menu flag is.
        sdk.onStop(game);
        assertFalse(attachedTo(game));
    }

    @Test
    public void deviceInfoIsTheDevicesOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ExampleGameActivity game = game().get();
        // isEmulator follows Build.FINGERPRINT: this value reads as a device, the one set below as
        // an emulator.
        ShadowBuild.setFingerprint("robolectric/test");
        assertEquals(Build.VERSION.RELEASE, XTApiFactory.getRelease());
        assertEquals(Build.VERSION.SDK_INT, XTApiFactory.getSDK());
        assertEquals(Build.BRAND, XTApiFactory.getBrand());
        assertEquals(Build.MODEL, XTApiFactory.getModel());
        assertEquals(Build.SERIAL, XTApiFactory.getSerial());
        assertEquals(Build.MANUFACTURER, XTApiFactory.getFacturer());
        assertEquals(Build.PRODUCT, XTApiFactory.getProduct());
        assertEquals(Build.BOARD, XTApiFactory.getBoard());
        assertEquals(Build.DEVICE, XTApiFactory.getDevice());
        assertFalse(XTApiFactory.isEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64");
        assertTrue(XTApiFactory.isEmulator());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With the network operator name set to "Android", isEmulator2 reports an emulator.
        shadowOf(phone).setNetworkOperatorName("Android");
        assertTrue(XTApiFactory.isEmulator2(app));

        // The permission is granted before the device id set on the shadow is read back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setDeviceId("867530912345678");
        assertEquals("867530912345678", XTApiFactory.getIMEI(app));
        // Only the MAC's form is checked: six hex pairs joined by colons.
        assertTrue(XTApiFactory.getMAC(app).matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // getIDFA returns the ANDROID_ID secure setting written just above.
        assertEquals("a1b2c3d4e5f60718", XTApiFactory.getIDFA(app));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, XTApiFactory.getVersionName(app));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, XTApiFactory.getVersionCode(app));
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        // The resolution is the activity's display width and height joined by "x"; for example,
        // 320 by 470 gives "320x470".
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, XTApiFactory.getResolution(game));
    }
}
