/*
 * Opens the personal center from the game's floating button and drives the account tab's own
 * pages, all of which show in one frame, by tapping views and typing text. State is shared in two
 * ways: the tests change the StandIn server's Store.User directly before opening the center, and
 * afterwards read back what the pages did, such as passwords, codes, the mobile number and upload
 * data. The view helpers look in the tab first and then in the page hosted in its frame. text
 * returns a Callable so that await can poll a label until an asynchronous answer arrives.
 * openCenter must run before any helper that touches account.
 */
package com.ixtalor.paysdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.paysdk.view.floating.FloatingView;
import com.ixtalor.testing.StandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Store;

/** The personal center's account tab and the account pages it hosts, driven by taps against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Shared by every test in the run. Usernames and phone numbers both draw from it, so each call
     * yields a value not used earlier, even across tests on the same server.
     */
    private static int users;

    /**
     * Its store holds the user records, sent SMS codes and the failing-paths set that the tests
     * change.
     */
    private PlatformServer server;
    /**
     * The Store record behind the logged-in account, changed before openCenter and asserted on
     * afterwards.
     */
    private Store.User user;
    /**
     * Holds the results the SDK reports back, such as "exit -5".
     */
    private ExampleGameActivity game;
    /**
     * A controller rather than an activity, so tests can pause, resume and destroy the center.
     */
    private ActivityController<MenuActivity> menu;
    /**
     * Only set by openCenter; until then every view lookup would fail.
     */
    private AccountActivity account;

    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        StandIn.loggedOut();
        // Each test logs in a fresh user, named acct1, acct2 and so on.
        user = StandIn.loggedIn("acct" + (++users));
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        StandIn.allowEmbeddedActivities();
    }

    /** The floating button's tap, then the center it starts, showing the account tab with the stand-in's user. */
    private void openCenter() throws Exception {
        // Attaches the floating view to the game and taps it, which makes the game start
        // MenuActivity.
        FloatingView.get().attach(game);
        FloatingView.get().getView().performClick();
        // Builds the center from the intent the game actually started, then takes the activity it
        // currently hosts as the account tab.
        menu = Robolectric.buildActivity(MenuActivity.class, StandIn.nextStarted(game, MenuActivity.class)).setup();
        account = (AccountActivity) menu.get().localActivityManager.getCurrentActivity();
        // Waiting for the username ensures the account data has loaded before the test reads any
        // other label.
        await(text("xt_tv_account"), user.username);
    }

    /** A view of the account tab, or of the page open in its frame (a window of its own, so searched apart). */
    private <T extends View> T view(String id) {
        int resId = XTInflaterUtils.getId(account, id);
        // Looks in the tab's own hierarchy first. The frame's first child is searched only when
        // that finds nothing, and the result is null if neither holds the id.
        View found = account.findViewById(resId);
        ViewGroup frame = (ViewGroup) account.findViewById(XTInflaterUtils.getId(account, "xt_frame_layout_account_group"));
        if (found == null && frame.getChildCount() > 0) {
            found = frame.getChildAt(0).findViewById(resId);
        }
        // The cast is unchecked, so a wrong T only fails where the caller uses the result.
        return (T) found;
    }

    private void tap(String id) {
        // Throws a NullPointerException if the view is not present yet; awaitView guards the pages
        // that load late.
        view(id).performClick();
    }

    private Callable<String> text(final String id) {
        // Re-reads the label on every call, so await sees the newest value. It yields null while
        // the view does not exist yet.
        return new Callable<String>() {
            @Override
            public String call() {
                TextView view = view(id);
                return view == null ? null : view.getText().toString();
            }
        };
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void awaitView(final String id) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the view appears in the tab or in the frame's page, for pages that
                // come up only after a request.
                return view(id) != null;
            }
        });
    }

    private static void awaitToast(String expected) throws Exception {
        // Compares only the latest toast, so a toast that a later one replaced before the poll is
        // missed.
        await(new Callable<String>() {
            @Override
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        }, expected);
    }

    /** Taps the send button and reads the code the stand-in "texted" to the phone. */
    private String sendCode(final String mobile) throws Exception {
        // Removes any earlier code for this number, so the wait below ends only on the code that
        // this tap sends.
        server.store.smsCodes.remove(mobile);
        tap("xt_tv_send");
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store.smsCodes.containsKey(mobile);
            }
        });
        // The success toast follows the stored code, so the page has processed the send before the
        // code is used.
        awaitToast("发送验证成功");
        return server.store.smsCodes.get(mobile);
    }

    private int frameVisibility() {
        // Reads the frame on the account tab itself, which is VISIBLE while a page is hosted and
        // INVISIBLE after the page has closed.
        return view("xt_frame_layout_account_group").getVisibility();
    }

    private static String phone() {
        // Eleven digits, built from the shared counter: when users becomes 5 the result is
        // 13700000005.
        return String.format("1370000%04d", ++users);
    }

    private static void await(final Callable<String> value, final String expected) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Compares with expected.equals, so a null from value.call() simply keeps the wait
                // going.
                return expected.equals(value.call());
            }
        });
    }

    @Test
    public void openCenterAndClose() throws Exception {
        openCenter();
        MenuActivity center = menu.get();
        // Pausing and resuming the center pauses and resumes the hosted tab with it.
        assertTrue("the hosted tab is resumed with the center", account.isResumed());
        menu.pause();
        assertFalse(account.isResumed());
        menu.resume();
        assertTrue(account.isResumed());
        // the tab buttons switch the hosted page
        String[][] tabs = {{"xt_rb_message", "MessageActivity"}, {"xt_rb_game", "GameActivity"},
                {"xt_rb_waiter", "CustomerActivity"}, {"xt_rb_welfare", "WelfareActivity"}, {"xt_rb_account", "AccountActivity"}};
        for (String[] tab : tabs) {
            center.findViewById(XTInflaterUtils.getId(center, tab[0])).performClick();
            assertEquals(tab[1], center.localActivityManager.getCurrentActivity().getClass().getSimpleName());
        }
        account = (AccountActivity) center.localActivityManager.getCurrentActivity();
        // The close view finishes the center; destroying it then destroys the hosted tab too.
        center.findViewById(XTInflaterUtils.getId(center, "view_close_menu")).performClick();
        assertTrue(center.isFinishing());
        menu.pause().stop().destroy();
        assertTrue("the hosted tab is destroyed with the center", account.isDestroyed());
    }

    @Test
    public void accountInfoShowsWhatTheStandInHolds() throws Exception {
        // Set before openCenter, so the first load shows them: nickname, phone number, and 已认证 and
        // 已设置 once an id card and a pay password exist.
        user.nickname = "小明";
        user.mobile = phone();
        user.idcard = "11010519491231002X";
        user.payPassword = "135790";
        openCenter();
        assertEquals("小明", text("xt_tv_nickname").call());
        assertEquals(user.mobile, text("xt_tv_bind_phone_state").call());
        assertEquals("已认证", text("xt_tv_verified_state").call());
        assertEquals("已设置", text("xt_tv_level2_pwd_state").call());
    }

    @Test
    public void changeNickname() throws Exception {
        openCenter();
        tap("xt_tv_nickname");
        // Idles so the dialog fragment's transaction commits before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) menu.get().getFragmentManager().findFragmentByTag("ChangeNickNameDialog");
        // The dialog's views live in its own window, so they are found through getDialog, with ids
        // resolved against account.
        View submit = dialog.getDialog().findViewById(XTInflaterUtils.getId(account, "xt_tv_submit"));
        EditText name = (EditText) dialog.getDialog().findViewById(XTInflaterUtils.getId(account, "xt_et_nickname"));
        submit.performClick();
        // An empty name is refused locally with a toast and nothing is sent.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("新名字");
        // The counter shows the typed length over the limit: three characters make "3/8".
        assertEquals("3/8", ((TextView) dialog.getDialog().findViewById(XTInflaterUtils.getId(account, "xt_tv_count"))).getText().toString());
        submit.performClick();
        await(text("xt_tv_nickname"), "新名字");
        assertEquals("新名字", user.nickname);
        // A successful change updates the server record, the label and the cached LoginUserModel,
        // and dismisses the dialog.
        assertEquals("新名字", LoginUserModel.getInstance().getNickname());
        assertNull(menu.get().getFragmentManager().findFragmentByTag("ChangeNickNameDialog"));
    }

    @Test
    public void uploadPortrait() throws Exception {
        openCenter();
        tap("xt_iv_portrait");
        // Tapping the portrait asks the center for a result with ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(menu.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the picker's answer: an image in the media store
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 PNG is used as the picked image; its bytes are later compared with what was
        // uploaded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] image = png.toByteArray();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserts a media store row and then queries its DATA path, so the picked Uri resolves to
        // a real file.
        Uri picked = account.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File photo;
        try (Cursor c = account.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        // The file is written at that path, so the page reads the PNG bytes when it opens the Uri.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(image);
        }
        // Delivers the pick's answer to the center, which hands it on to the tab that asked.
        shadowOf(menu.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The upload is asynchronous, so the test waits until a portrait URL has been
                // stored on the user.
                return !user.portrait.isEmpty();
            }
        });
        String key = Uri.parse(user.portrait).getPath();
        // The uploaded object's key sits under /standin-bucket/portrait/, and server.ossObjects
        // holds exactly the PNG bytes stored under it.
        assertTrue(key, key.startsWith("/standin-bucket/portrait/"));
        assertArrayEquals(image, server.ossObjects.get(key));
        assertEquals(user.portrait, LoginUserModel.getInstance().getPortrait());
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // the page loads the new portrait from where it was uploaded
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the image has been fetched from its URL, the portrait view shows a
                // BitmapDrawable.
                return ((ImageView) view("xt_iv_portrait")).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void bindPhone() throws Exception {
        String mobile = phone();
        openCenter();
        assertEquals("未绑定", text("xt_tv_bind_phone_state").call());
        tap("xt_layout_bind_phone");
        // The bind page opens in the account frame with the title 绑定手机.
        assertEquals(View.VISIBLE, frameVisibility());
        assertEquals("绑定手机", text("xt_tv_title").call());
        awaitView("xt_et_account");
        type("xt_et_account", mobile);
        String code = sendCode(mobile);
        // After a send, the button shows a countdown such as "60s".
        assertTrue("the send button counts down", text("xt_tv_send").call().matches("\\d+s"));
        type("xt_et_code", code);
        tap("xt_tv_next");
        await(text("xt_tv_bind_phone_state"), mobile);
        assertEquals(mobile, user.mobile);
        // Binding hides the frame and updates the phone label on the tab.
        assertEquals(View.INVISIBLE, frameVisibility());
        // the page underneath now shows the number just bound
        await(text("xt_tv_bind_mobile"), "已绑定手机号:" + mobile);
    }

    @Test
    public void changeBoundPhone() throws Exception {
        String old = phone();
        String mobile = phone();
        user.mobile = old;
        user.payPassword = "135790";
        openCenter();
        tap("xt_layout_bind_phone");
        // With a phone bound, the same entry shows the bound number first.
        await(text("xt_tv_bind_mobile"), "已绑定手机号:" + old);
        tap("xt_tv_update_bind_phone");
        awaitView("xt_et_phone");
        // the old phone's code first; one typed before any was sent is refused, and sending still works after
        type("xt_et_phone", old);
        // A code typed before any has been sent is refused, and sending still works after that.
        type("xt_et_code", "000000");
        tap("xt_tv_submit");
        awaitToast("验证码错误");
        type("xt_et_code", sendCode(old));
        tap("xt_tv_submit");
        // The cleared number field marks the move on to the new phone's step.
        await(text("xt_et_phone"), "");
        // then the new phone's
        type("xt_et_phone", mobile);
        type("xt_et_code", sendCode(mobile));
        tap("xt_tv_submit");
        awaitToast("换绑成功");
        assertEquals(mobile, user.mobile);
        // Rebinding stores the new number and hides the frame.
        assertEquals(View.INVISIBLE, frameVisibility());
    }

    @Test
    public void phoneChecks() throws Exception {
        String mobile = phone();
        openCenter();
        tap("xt_layout_bind_phone");
        awaitView("xt_et_account");
        // A seven-digit number is refused on the page itself, and no code is stored for it.
        type("xt_et_account", "1380000");
        tap("xt_tv_send");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store.smsCodes.containsKey("1380000"));
        type("xt_et_account", mobile);
        String code = sendCode(mobile);
        // Picks a code sure to differ from the one sent: "111111" when the sent code is "000000".
        type("xt_et_code", code.equals("000000") ? "111111" : "000000");
        tap("xt_tv_next");
        awaitToast("验证码错误");
        assertEquals("", user.mobile);
        // A wrong code leaves the mobile empty and closes the hosted page.
        assertEquals(View.INVISIBLE, frameVisibility());
    }

    @Test
    public void changingPhoneNeedsSecurityPassword() throws Exception {
        user.mobile = phone();
        openCenter();
        tap("xt_layout_bind_phone");
        await(text("xt_tv_bind_mobile"), "已绑定手机号:" + user.mobile);
        tap("xt_tv_update_bind_phone");
        // Without a security password the change is refused with a toast, and the new-phone page
        // never opens.
        awaitToast("请先设置安全密码");
        assertNull(view("xt_et_phone"));
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        // Kept so the test can check that the old token no longer finds the user.
        String token = user.token;
        openCenter();
        tap("xt_layout_change_pwd");
        type("xt_old_pwd", "abc123456");
        type("xt_new_pwd", "newpass1");
        type("xt_re_new_pwd", "newpass1");
        tap("xt_commit_change");
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The game receives "exit -5" once the password change and the logout have both
                // succeeded.
                return game.results.contains("exit -5");
            }
        });
        assertEquals("newpass1", user.password);
        assertNull("the old login token ended", server.store.byToken(token));
        // The cached login token is cleared as well as the server's.
        assertEquals("", LoginUserModel.getInstance().getToken());
        assertEquals("修改密码成功请重新登录", ShadowToast.getTextOfLatestToast());
        // the page finishes (on a device its parents, up to the center, finish with it)
        assertTrue(((Activity) view("xt_commit_change").getContext()).isFinishing());
    }

    @Test
    public void changePasswordChecks() throws Exception {
        String token = user.token;
        openCenter();
        tap("xt_layout_change_pwd");
        tap("xt_commit_change");
        // Checks run in order, one toast per tap: old password, new password, a match between the
        // two new ones, then format.
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type("xt_old_pwd", "wrong123");
        tap("xt_commit_change");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type("xt_new_pwd", "newpass1");
        type("xt_re_new_pwd", "newpass2");
        tap("xt_commit_change");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        type("xt_new_pwd", "new!");
        type("xt_re_new_pwd", "new!");
        tap("xt_commit_change");
        // "new!" fails the page's own format check before anything is sent.
        assertEquals("新密码格式不正确", ShadowToast.getTextOfLatestToast());
        type("xt_new_pwd", "newpass1");
        type("xt_re_new_pwd", "newpass1");
        tap("xt_commit_change");
        // A wrong old password passes the page's checks and is refused by the server, whose reason
        // follows the colon.
        awaitToast("修改密码失败:原密码错误");
        assertEquals("abc123456", user.password);
        // the password changes but the logout fails: the game hears -6 and the login stays
        server.failing.add("/user/logout");
        try {
            type("xt_old_pwd", "abc123456");
            tap("xt_commit_change");
            StandIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return game.results.contains("exit -6");
                }
            });
        } finally {
            server.failing.remove("/user/logout");
        }
        assertEquals("newpass1", user.password);
        assertEquals(token, LoginUserModel.getInstance().getToken());
        assertFalse(menu.get().isFinishing());
        // When the logout fails, the center stays open and only the hosted page closes.
        assertEquals(View.INVISIBLE, frameVisibility());
    }

    @Test
    public void setThenChangeSecurityPassword() throws Exception {
        user.mobile = phone();
        openCenter();
        // 未设置 while the user has no pay password.
        assertEquals("未设置", text("xt_tv_level2_pwd_state").call());
        tap("xt_layout_level2_pwd");
        assertEquals("设置安全密码", text("xt_tv_title").call());
        awaitView("xt_et_account");
        type("xt_et_account", user.mobile);
        type("xt_et_code", sendCode(user.mobile));
        // The phone code is checked first, and only then does the password page appear.
        tap("xt_tv_next");
        awaitView("xt_et_level2_pwd");
        type("xt_et_level2_pwd", "135790");
        type("xt_et_level2_repwd", "135790");
        tap("xt_tv_set_level2_pwd_confirm");
        await(text("xt_tv_level2_pwd_state"), "已设置");
        assertEquals("135790", user.payPassword);
        // Setting the password updates the label and closes the frame.
        assertEquals(View.INVISIBLE, frameVisibility());
        // once set, the same entry changes it
        tap("xt_layout_level2_pwd");
        // After a password has been set, the entry opens with the title 修改安全密码.
        assertEquals("修改安全密码", text("xt_tv_title").call());
        awaitView("xt_et_account");
        type("xt_et_account", user.mobile);
        type("xt_et_code", sendCode(user.mobile));
        tap("xt_tv_next");
        awaitView("xt_et_level2_pwd");
        type("xt_et_level2_pwd", "246801");
        type("xt_et_level2_repwd", "246801");
        tap("xt_tv_set_level2_pwd_confirm");
        // A change is confirmed by a toast rather than by a change of label, which already reads
        // 已设置.
        awaitToast("设置成功");
        assertEquals("246801", user.payPassword);
    }

    @Test
    public void securityPasswordChecks() throws Exception {
        user.mobile = phone();
        openCenter();
        tap("xt_layout_level2_pwd");
        awaitView("xt_et_account");
        type("xt_et_account", user.mobile);
        type("xt_et_code", sendCode(user.mobile));
        tap("xt_tv_next");
        awaitView("xt_et_level2_pwd");
        type("xt_et_level2_pwd", "135790");
        type("xt_et_level2_repwd", "135791");
        tap("xt_tv_set_level2_pwd_confirm");
        // Mismatched entries are refused on the page.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type("xt_et_level2_pwd", "1357");
        type("xt_et_level2_repwd", "1357");
        tap("xt_tv_set_level2_pwd_confirm");
        // Four digits fail the page's length check.
        assertEquals("安全密码必须为6位数字", ShadowToast.getTextOfLatestToast());
        // six characters pass the page's check; the platform wants six digits
        type("xt_et_level2_pwd", "abcdef");
        type("xt_et_level2_repwd", "abcdef");
        tap("xt_tv_set_level2_pwd_confirm");
        // The server's refusal leaves payPassword empty and closes the hosted page.
        awaitToast("设置失败:安全密码必须为6位数字");
        assertEquals("", user.payPassword);
        assertEquals(View.INVISIBLE, frameVisibility());
        // the code goes only to the bound phone
        tap("xt_layout_level2_pwd");
        awaitView("xt_et_account");
        // A number other than the bound one is refused when sending, before any code is stored.
        type("xt_et_account", phone());
        tap("xt_tv_send");
        awaitToast("手机号与绑定手机号不一致");
    }

    @Test
    public void realNameVerification() throws Exception {
        openCenter();
        assertEquals("未认证", text("xt_tv_verified_state").call());
        tap("xt_layout_verified");
        assertEquals("实名认证", text("xt_tv_title").call());
        awaitView("xt_et_real_name");
        type("xt_et_real_name", "张三");
        type("xt_et_id_card", "11010519491231002X");
        tap("xt_tv_next");
        awaitToast("认证成功");
        // Verification stores both name and id on the server record.
        assertEquals("张三", user.realname);
        assertEquals("11010519491231002X", user.idcard);
        await(text("xt_tv_verified_state"), "已认证");
        // The tab then shows the verified name and id number.
        await(text("xt_tv_verified_real_name"), "张三");
        assertEquals("11010519491231002X", text("xt_tv_verified_id_card").call());
    }

    @Test
    public void invalidIdNumber() throws Exception {
        openCenter();
        tap("xt_layout_verified");
        awaitView("xt_et_real_name");
        type("xt_et_real_name", "张三");
        // Differs from the accepted id only in its last character, and is refused locally.
        type("xt_et_id_card", "110105194912310021");
        tap("xt_tv_next");
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        // Differs from the accepted id only in two of its middle digits, and gets the same local
        // refusal.
        type("xt_et_id_card", "11010519491331002X");
        tap("xt_tv_next");
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the server: the user's idcard stays empty.
        assertEquals("", user.idcard);
    }
}
