/*
 * A minimal game activity that drives the XTApiFactory singleton the way a host game would.
 * onCreate sets the SDK params, starts init and registers the anti-addiction, exit and re-pay
 * callbacks. Each button method makes one SDK call, and every lifecycle callback is forwarded
 * after its superclass call. Every SDK callback appends a tagged string such as "init 1" or "pay
 * ..." to results, which the tests poll and assert on. One exit observer is shared by the back
 * key, logout, personal-center exit and small-account switch, and it finishes the activity only
 * for the exit-game code.
 */
package com.ixtalor.example;

import android.app.Activity;
import android.os.Bundle;

import com.ixtalor.open.AnnounceTimeCallBack;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.open.UpdateRoleInfo;
import com.ixtalor.open.XTApiFactory;
import com.ixtalor.open.XTExitObsv;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.open.XTSDKInitObsv;
import com.ixtalor.open.XTSDKInitResult;
import com.ixtalor.open.XTUserObsv;
import com.ixtalor.open.XTUserResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The example: a game's activity doing the game's part and no more. It gives the SDK its params (ip_address is
 * the platform server, here the stand-in, from the setting "standin.url"), initialises it, registers the
 * observers a game registers and forwards its lifecycle. What the SDK hands back is kept in {@link #results}.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Access key argument handed to setParams in onCreate.
     */
    public static final String ACCESS_KEY = "example-access-key";

    /**
     * Log of SDK callbacks in arrival order, each written as "<kind> <value>". The tests match
     * these exact prefixes with contains or get(0), so renaming a prefix breaks them.
     */
    public final List<String> results = new ArrayList<>();

    /**
     * A single instance, so every exit-style SDK path reports to the same place. It is registered
     * twice in onCreate and passed again by onBackPressed and onLogoutClick.
     */
    private final XTExitObsv exitObsv = new XTExitObsv() {
        @Override
        public void onExitFinish(XTExitResult result) {
            results.add("exit " + result.mResultCode);
            // Only the exit-game code closes the activity; any other code is only logged and the
            // game stays open.
            if (result.mResultCode == XTExitResult.GPSDKExitResultCodeExitGame) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XTApiFactory sdk = XTApiFactory.getInstance();
        // The last argument is the server base URL, read from the system property standin.url, so
        // null is passed when the property is unset. This runs before init is called.
        sdk.setParams("1", "example_promoter", "100", "ExampleGame", ACCESS_KEY, System.getProperty("standin.url"));
        sdk.init(this, new XTSDKInitObsv() {
            @Override
            public void onInitFinish(XTSDKInitResult result) {
                // The tests expect this to be the first entry, "init 1", once setup returns.
                results.add("init " + result.mInitErrCode);
            }
        }, true);
        sdk.initAnnounceTimeCallBack(new AnnounceTimeCallBack() {
            @Override
            public void callback(String code) {
                results.add("anti-addiction " + code);
            }
        });
        // Both registrations reuse exitObsv, so exits started from the personal center or a
        // small-account switch end the game the same way the back key does.
        sdk.initExitFromPersonInfoParams(exitObsv);
        sdk.initSwitchSmallCallback(exitObsv);
        // an order left unpaid and paid later from the personal center (补单)
        sdk.patchOrder(new PayCallback() {
            @Override
            public void callback(String result) {
                results.add("re-pay " + result);
            }
        });
    }

    // the game's buttons, each SDK call once

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key alone never closes the activity; it
        // finishes only through exitObsv after the SDK's dialog.
        XTApiFactory.getInstance().exitDialog(this, exitObsv);
    }

    public void onLoginClick() {
        XTApiFactory.getInstance().startLogin(this, new XTUserObsv() {
            @Override
            public void onFinish(XTUserResult result) {
                results.add("login " + result.getmErrCode() + " " + result.getUid());
            }
        });
    }

    public void onBuyClick() {
        OrderInfo order = new OrderInfo();
        // The current time in milliseconds gives each tap its own cp number; two taps in the same
        // millisecond would repeat it.
        order.setCpNumber("cp" + System.currentTimeMillis());
        order.setProductName("60钻石");
        order.setProductDesc("60钻石");
        order.setProductPrice(6);
        XTApiFactory.getInstance().startPay(this, order, new PayCallback() {
            @Override
            public void callback(String result) {
                results.add("pay " + result);
            }
        });
    }

    public void onNoticeClick() {
        XTApiFactory.getInstance().initNotice(this);
    }

    public void onRealNameClick() {
        XTApiFactory.getInstance().initAuthentication(this);
    }

    public void onLogoutClick() {
        XTApiFactory.getInstance().loginout(this, exitObsv);
    }

    /** After the player has picked a server and a role. */
    public void onEnterServer() {
        UpdateRoleInfo role = new UpdateRoleInfo();
        role.setServerid("1");
        role.setServername("一区");
        role.setRoleid("10001");
        role.setRolename("剑客");
        role.setRolelevel("1");
        // Only five role fields are filled here; SessionTest's role upload test sets the rest and
        // shows that unset fields arrive empty.
        XTApiFactory.getInstance().setUserPlayInfo(role, this);
    }

    public void onAboutClick() {
        // These are static helpers, so no SDK instance is needed; the values are logged, not
        // shown.
        results.add("device " + XTApiFactory.getModel() + " " + XTApiFactory.getResolution(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // SessionTest shows these forwards attaching and detaching the floating button, so
        // dropping any of them changes where the button appears.
        XTApiFactory.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XTApiFactory.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        XTApiFactory.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        XTApiFactory.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XTApiFactory.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // In SessionTest this forward ends the sub-account login and removes the saved user_name
        // and password.
        XTApiFactory.getInstance().onDestroy(this);
    }
}
