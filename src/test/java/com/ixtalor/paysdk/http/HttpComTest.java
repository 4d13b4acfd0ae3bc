package com.ixtalor.paysdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.testing.StandIn;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.xutils.common.Callback;

import standin.PlatformServer;

/** The rules every request rests on: the params and sign RequestParamUtil adds, and HttpCom's three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class HttpComTest {

    private PlatformServer server;
    /**
     * Index 0 names which callback ran, 1 holds the reply body or error message, and 2 holds the
     * tag. JUnit builds a new test instance for each test method, so every test starts with all
     * three null.
     */
    private final String[] outcome = new String[3];

    private final NetWorkCallback callback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            outcome[0] = "success";
            outcome[1] = result;
            outcome[2] = tag;
        }

        @Override
        public void onFailure(String errMsg, String tag) {
            outcome[0] = "failure";
            outcome[1] = errMsg;
            outcome[2] = tag;
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // A cancellation leaves outcome[1] untouched, which means it stays null in a fresh
            // test.
            outcome[0] = "cancelled";
            outcome[2] = tag;
        }
    };

    private final Callable<Boolean> answered = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            // True once any callback has run; a later callback would overwrite the earlier
            // entries.
            return outcome[0] != null;
        }
    };

    @After
    public void quiesce() throws Exception {
        // JUnit runs @After even when the test has failed, so a request left in flight by a failed
        // test is still drained.
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // the game's start: params (the example's), then init, which points NetRequestURL at the stand-in
        Robolectric.buildActivity(ExampleGameActivity.class).setup();
    }

    @Test
    public void paramsGetTimestampAppkeyGameIdAndSignOverValuesInKeyOrder() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("token", "t0k");
        map.put("game_id", "999");
        // The caller passes game_id 999, yet the result holds 100: the added game_id replaces the
        // caller's value rather than sitting beside it.
        Map<String, String> params = RequestParamUtil.getRequestParamString(map, "test");

        assertEquals("100", params.get("game_id"));
        assertEquals("YOUR_APP_KEY", params.get("appkey"));
        String timestamp = params.get("timestamp");
        // The timestamp must be in milliseconds: a value in seconds would lie decades away from
        // currentTimeMillis and fail the 60 s bound.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(timestamp)) < 60000);
        // The secret is the app secret followed by ACCESS_KEY, and it wraps the joined values on
        // both sides.
        String secret = "YOUR_APP_SECRET" + ExampleGameActivity.ACCESS_KEY;
        // keys in order: appkey, game_id, timestamp, token
        String expected = md5(secret + "YOUR_APP_KEY" + "100" + timestamp + "t0k" + secret);
        // The sign is built from values only, with no keys, and must match md5()'s 32-digit
        // lowercase hex exactly.
        assertEquals(expected, params.get("sign"));
        // Five entries means the caller's token plus appkey, game_id, timestamp and sign, so no
        // extra param may slip in.
        assertEquals(5, params.size());

        // A null map gives an empty result: neither an exception nor a map holding only the added
        // params.
        assertTrue(RequestParamUtil.getRequestParamString(null, "test").isEmpty());
    }

    @Test
    public void successHandsOnTheRawReplyAndTag() throws Exception {
        // An empty map, so the request carries only the params RequestParamUtil adds.
        HttpCom.POST(NetRequestURL.getUpdateInfo, callback, new HashMap<String, String>(), "getUpdateInfo");
        StandIn.await(answered);
        assertEquals("success", outcome[0]);
        assertEquals("getUpdateInfo", outcome[2]);
        // the stand-in answers code 1 only to a request whose sign it could check
        assertEquals(1, new JSONObject(outcome[1]).getInt("code"));
    }

    @Test
    public void debugLogLeavesOutTheValuesSent() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("pay_password", "864209");
        map.put("token", "t0k");
        // DEBUG is a static flag; the finally resets it so that a failed wait does not leave
        // logging on for later tests.
        LogUtils.DEBUG = true;
        try {
            HttpCom.POST(NetRequestURL.getUpdateInfo, callback, map, "getUpdateInfo");
            StandIn.await(answered);
        } finally {
            LogUtils.DEBUG = false;
        }
        assertEquals("success", outcome[0]);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log line is scanned, and a failure reports the line that leaked a
            // value.
            assertFalse(item.msg, item.msg.contains("864209") || item.msg.contains("t0k"));
        }
    }

    @Test
    public void failureHandsOnTheErrorAndTag() throws Exception {
        HttpCom.POST(NetRequestURL.ipAddress + "/no/such/path", callback, new HashMap<String, String>(), "missing");
        StandIn.await(answered);
        assertEquals("failure", outcome[0]);
        assertNotNull(outcome[1]);
        assertEquals("missing", outcome[2]);
    }

    @Test
    public void cancelByTagReachesTheCallback() throws Exception {
        final CountDownLatch arrived = new CountDownLatch(1);
        // arrived signals that the handler holds the request; release keeps the handler blocked
        // until the test lets it go, so the cancel meets a request that is truly in flight.
        final CountDownLatch release = new CountDownLatch(1);
        server.route("/test/slow", new PlatformServer.Endpoint() {
            @Override
            public Object handle(Map<String, String> p) {
                arrived.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching InterruptedException cleared.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        });
        try {
            HttpCom.POST(NetRequestURL.ipAddress + "/test/slow", callback, new HashMap<String, String>(), "slow");
            // The cancel waits for the server to have the request; otherwise it could come before
            // the request is even sent.
            assertTrue(arrived.await(10, TimeUnit.SECONDS));
            HttpCom.onCancelled("slow");
            // the request in flight ends when the reply comes, being cancelled it is not handed on as a success;
            // now and then the cancelled connection's read waits out xUtils' 15 s read timeout first
            release.countDown();
            // 30 s is twice the 15 s read timeout described above, which leaves room for the slow
            // case.
            StandIn.await(answered, 30000);
            assertEquals("cancelled", outcome[0]);
            assertEquals("slow", outcome[2]);
        } finally {
            // Counted down again in the finally, so a failed assert does not leave the server
            // thread blocked forever; a second countDown does nothing.
            release.countDown();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the digest positive, and %032x pads it with leading zeros, so a digest
        // starting 0x0f still yields 32 digits.
        return String.format("%032x", new BigInteger(1, d));
    }
}
