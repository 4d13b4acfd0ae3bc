package com.ixtalor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.bean.LoginUser;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.utils.VerificationCountDownTimer;

import java.util.concurrent.Callable;

import standin.PlatformServer;
import standin.Store;

/**
 * Test helper: one stand-in platform server per test sandbox (its URL is fixed once the SDK has read it), and a
 * wait that runs the main looper until the SDK's replies have arrived.
 */
public final class StandIn {

    private static PlatformServer server;

    private StandIn() {
    }

    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            server = new PlatformServer(ExampleGameActivity.ACCESS_KEY).start(0);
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
        Store.User user = store.addUser(username, "abc123456");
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
        LoginSubUserModel.getInstance().loginUser = new LoginUser();
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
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
