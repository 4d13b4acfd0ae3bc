/*
 * Sets up and drives the login tests: each test gets a server and store from StandIn with requests
 * cleared and nobody logged in, a started ExampleGameActivity and a ConfigUtils on it. From there,
 * helpers act as the user: they start login, find dialogs by tag and pages by class, look up views
 * by resource name, type and tap. Every startLogin reports through one observer that appends to
 * results, and awaitResult reads the newest entry. Server traffic is read back from
 * server.requests, a list of maps keyed by path, scanned under the list's own monitor. Taps and
 * starts drain the main looper before returning, so whatever they posted has run by the time a
 * test asserts.
 */
package com.ixtalor.paysdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTUserObsv;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.adapter.SmallDialogAdapter;
import com.ixtalor.paysdk.fragment.PwdLoginFragment;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.testing.StandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;
import standin.Store;

/**
 * What the login tests share: the example game, the observer it hands startLogin, and the user's side of the
 * dialogs (finding views, typing, tapping) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginFlow {

    /**
     * Set in setUp before each test, so users a test adds to store are the ones the helpers and
     * the server see.
     */
    protected PlatformServer server;
    protected Store store;
    protected ExampleGameActivity game;
    protected ConfigUtils config;
    /**
     * Filled by obsv in callback order and never cleared here; JUnit makes a new instance for each
     * test method, so each test starts with an empty list.
     */
    protected final List<XTUserResult> results = new ArrayList<>();
    /**
     * The single observer passed to every startLogin, so repeated finishes show up as separate
     * entries in one list.
     */
    private final XTUserObsv obsv = new XTUserObsv() {
        @Override
        public void onFinish(XTUserResult result) {
            results.add(result);
        }
    };

    /**
     * Runs after every test, so StandIn work left by one test is quiesced before the next setUp.
     */
    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        store = server.store;
        // Cleared before the game is built, so count and request see only traffic from this test's
        // own setup onward.
        server.requests.clear();
        StandIn.loggedOut();
        // process-wide state kept from test to test: the send-code countdown and the sub-account rows' double-tap clock
        VerificationCountDownTimer.FLAG_FIRST_IN = true;
        // lastClickTime is private and static, hence the reflection; setLong with a null target
        // works only because the field is static.
        Field lastClick = SmallDialogAdapter.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // Granted before the activity is built, so a login needing READ_PHONE_STATE goes ahead
        // without a prompt; a test that wants the refusal path denies it again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // setup() runs create, start and resume, so the game is ready for startLogin.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        config = new ConfigUtils(game);
    }

    // ---- the user's side: start, dialogs, views, typing and tapping

    /** The game's startLogin (type null: the plain form), and the TransparencyActivity it starts. */
    protected TransparencyActivity startLogin(Integer type) {
        return startLoginPage(type).get();
    }

    /** The game's startLogin, and the login page it starts, with its lifecycle in the test's hands. */
    protected ActivityController<TransparencyActivity> startLoginPage(Integer type) {
        // A null type picks the two-argument startLogin; any other value, such as 8888, goes to
        // the overload that takes a type.
        if (type == null) {
            XTApiFactory.getInstance().startLogin(game, obsv);
        } else {
            XTApiFactory.getInstance().startLogin(game, obsv, type);
        }
        // Robolectric does not launch started activities, so the Intent that startLogin fired is
        // taken from the game with StandIn.nextStarted and used to build and set up the page; idle
        // then runs what its creation posted.
        ActivityController<TransparencyActivity> page = Robolectric.buildActivity(TransparencyActivity.class,
                StandIn.nextStarted(game, TransparencyActivity.class)).setup();
        idle();
        return page;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static DialogFragment dialog(TransparencyActivity ta, String tag) {
        return (DialogFragment) ta.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits until the fragment exists and also has a view, since view() calls
     * getView().findViewById and a fragment found before its view is made would fail there.
     */
    protected static DialogFragment awaitDialog(final TransparencyActivity ta, final String tag) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(ta, tag) != null && dialog(ta, tag).getView() != null;
            }
        });
        return dialog(ta, tag);
    }

    /** The LoginDialog's page of this class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(TransparencyActivity ta, Class<T> type) {
        // Searches only the LoginDialog's child fragments, so the matching tab must already be
        // open; an absent page fails the test instead of returning null.
        for (Fragment f : dialog(ta, "LoginDialog").getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Fragment f, String name) {
        // Ids are resolved by resource name at run time through XTInflaterUtils; a fragment whose
        // view is not made yet fails here.
        return (T) f.getView().findViewById(XTInflaterUtils.getId(f.getActivity(), name));
    }

    protected static String text(Fragment f, String name) {
        return ((TextView) view(f, name)).getText().toString();
    }

    /**
     * No idle after setText: text watchers run inside the call, and anything posted waits for the
     * next tap.
     */
    protected static void type(Fragment f, String name, String text) {
        ((EditText) view(f, name)).setText(text);
    }

    protected static void tap(Fragment f, String name) {
        // Idles after the click so toasts and dialogs the click posted on the main thread already
        // exist when the caller asserts; work finished on other threads still needs an await.
        view(f, name).performClick();
        idle();
    }

    /** Taps the LoginDialog's tab (xt_fast_login, xt_phone_login, xt_pwd_login, xt_one_key_register). */
    protected static void tab(TransparencyActivity ta, String name) {
        tap(dialog(ta, "LoginDialog"), name);
    }

    protected void pwdLogin(TransparencyActivity ta, String account, String password) {
        tab(ta, "xt_pwd_login");
        PwdLoginFragment page = page(ta, PwdLoginFragment.class);
        type(page, "xt_edit_account", account);
        type(page, "xt_edit_password", password);
        tap(page, "xt_tv_login");
    }

    /**
     * Returns the newest result, so a test that logs in twice reads the second; it returns at once
     * if results already holds an entry.
     */
    protected XTUserResult awaitResult() throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        return results.get(results.size() - 1);
    }

    /** Waits for the toast, then clears the toasts so the same text can be awaited again. */
    protected static void awaitToast(final String text) throws Exception {
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a toast that is replaced before the
                // condition is checked is missed.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /** The last request the stand-in got on path, or null. */
    protected Map<String, String> request(String path) {
        // Walks newest first under the list's monitor; with two requests on the same path, the
        // later one is returned.
        synchronized (server.requests) {
            for (int i = server.requests.size() - 1; i >= 0; i--) {
                if (path.equals(server.requests.get(i).get("path"))) {
                    return server.requests.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Counts every request on the path, so 0 shows a client-side check stopped the tap before
     * anything was sent.
     */
    protected int count(String path) {
        int n = 0;
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) {
                n += path.equals(r.get("path")) ? 1 : 0;
            }
        }
        return n;
    }

    protected static PopupWindow popup() {
        // Whichever popup was shown last in the application, not one tied to a particular dialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Row i of a list as the user sees it. */
    protected static View row(ListView list, int i) {
        // Builds the row from the adapter with no view to reuse, so it reflects the adapter's data
        // now even if the list never laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    protected Store.User user(String name, String password, String... subs) {
        Store.User user = store.addUser(name, password);
        // tips already seen: their popup opens on a timer, which would race the taps of tests about other things
        user.subTipsSeen = true;
        // Each name becomes a sub of this user in the store, with "100" as the first argument and
        // the name as its nickname.
        for (String nickname : subs) {
            store.addSub(user, "100", nickname);
        }
        return user;
    }
}
