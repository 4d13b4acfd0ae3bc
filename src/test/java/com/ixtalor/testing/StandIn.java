package com.ixtalor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.bean.LoginUser;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;
import standin.Store;

/**
 * Test helper: one stand-in platform server per test sandbox (its URL is fixed once the SDK has read it), and a
 * wait that runs the main looper until the SDK's replies have arrived.
 */
public final class StandIn {

    /**
     * Static, so the server persists across tests that share this class's loader; it stays null
     * until the first call to server().
     */
    private static PlatformServer server;

    private StandIn() {
    }

    /**
     * Synchronized so that two threads cannot both see null and start two servers.
     */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = new PlatformServer(ExampleGameActivity.ACCESS_KEY).start(0);
            // The property is set only once, when the server is created; later calls return the
            // same server and leave the property as it is.
            System.setProperty("standin.url", server.url());
        }
        return server;
    }

    /**
     * A user with one sub-account, both logged in on the stand-in and in the SDK's login models the way the login
     * flow leaves them (for tests of what comes after login).
     */
    public static Store.User loggedIn(String username) throws Exception {
        Store store = server().store;
        // The password is always "abc123456", and the sub-account is made for game "100", the
        // game_id the SDK sends, as HttpComTest shows.
        Store.User user = store.addUser(username, "abc123456");
        // Both logins run before the SDK's models are filled, because the token and playToken
        // copied below are read from the store's objects after login.
        store.login(user);
        Store.SubAccount sub = store.addSub(user, "100", username + "_1");
        store.login(sub);
        LoginUserModel.getInstance().setUsername(user.username);
        LoginUserModel.getInstance().setToken(user.token);
        LoginUserModel.getInstance().setIdcard(user.idcard);
        LoginSubUserModel.getInstance().setCode(1);
        LoginSubUserModel.getInstance().setUid(sub.uid);
        LoginSubUserModel.getInstance().setNickname(sub.nickname);
        LoginSubUserModel.getInstance().setUser_play_token(sub.playToken);
        // a send-code countdown begun by an earlier test would otherwise resume, its button disabled
        VerificationCountDownTimer.FLAG_FIRST_IN = true;
        return user;
    }

    /** Clears the SDK's login models (they are process-wide singletons, kept from test to test). */
    public static void loggedOut() {
        LoginUserModel.getInstance().offLine(null);
        // The sub-user's data is replaced with a fresh LoginUser rather than cleared field by
        // field.
        LoginSubUserModel.getInstance().loginUser = new LoginUser();
    }

    /**
     * Lets LocalActivityManager start embedded pages under Robolectric: on SDK 35 the launch asks the package
     * manager whether the intent is an SDK-sandbox activity, which Robolectric cannot answer, so the flag that
     * takes that path is turned off; and Robolectric's getParent() answers the parent the launch gave the page.
     */
    public static void allowEmbeddedActivities() throws Exception {
        // Each call adds another callback to the application.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // mParent is read before the page's onCreate, so the page already sees its parent
                // while it is being created. Top-level activities have no parent and are left
                // alone.
                Activity parent = ReflectionHelpers.getField(activity, "mParent");
                if (parent != null) {
                    shadowOf(activity).setParent(parent);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Builds a fake over the current flags object and swaps it into the static
        // Flags.FEATURE_FLAGS, forcing only the sandbox-activity flag to false.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.<FeatureFlags>getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** The next start from this activity of an activity of this class (other starts before it passed over); fails if none. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes intents off the queue, so the starts passed over here are
        // gone for later calls. Each intent is expected to name its component.
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return intent;
    }

    /** The last request the stand-in got on this path (its params and "path"), or null. */
    public static Map<String, String> lastRequest(String path) {
        Map<String, String> last = null;
        // Holds the list's lock while walking it, and the last match in list order wins.
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) {
                last = path.equals(r.get("path")) ? r : last;
            }
        }
        return last;
    }

    /**
     * Lets the SDK's requests still in flight come back (up to 5 s) and their replies run, so that none lands in
     * the next test's start-up, before its application exists.
     */
    public static void quiesce() throws Exception {
        // HttpCom's static cancelables map is read by reflection, and an empty map is taken to
        // mean that nothing is in flight.
        Map<?, ?> pending = ReflectionHelpers.getStaticField(HttpCom.class, "cancelables");
        long end = System.currentTimeMillis() + 5000;
        // Stops when the map empties or when 5 s pass; a timeout here does not fail the test.
        while (!pending.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles gives the network threads time to deliver replies that the
            // next idle then runs.
            Thread.sleep(20);
        }
        // One last idle runs the callbacks that the final reply posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 10000);
    }

    /** Runs the main looper until condition holds; fails after timeout ms. */
    public static void await(Callable<Boolean> condition, long timeout) throws Exception {
        // Wall-clock deadline. The condition is checked before the deadline on every pass, so it
        // runs at least once, and a condition that holds just as time runs out still passes.
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in's reply");
            }
            Thread.sleep(20);
        }
    }
}
