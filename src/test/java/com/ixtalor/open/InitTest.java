/*
 * Checks what SDK init does when the example game activity is set up in Robolectric. The first
 * test covers the update offer and APK hand-off to the installer, the crash-log upload, the
 * floating button and its shake-to-detach. The second shows that no update dialog appears when
 * none is offered. setUp resets the shared PlatformServer's request log, stored objects and
 * offered version, and quiesce runs after each test. Network work finishes off the main thread, so
 * the tests poll with StandIn.await and idle the main looper rather than asserting at once.
 */
package com.ixtalor.open;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.example.ExampleGameActivity;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.utils.XTInflaterUtils;
import com.ixtalor.paysdk.view.floating.FloatingView;
import com.ixtalor.testing.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import standin.PlatformServer;

/** SDK init through the example game's calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private PlatformServer server;

    @After
    public void quiesce() throws Exception {
        StandIn.quiesce();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        // The server instance from StandIn.server() is reused across tests, so its recorded state
        // is cleared here.
        server.requests.clear();
        server.ossObjects.clear();
        // With no latest version set, no update is offered, which is the case
        // initWithoutUpdateShowsNoDialog checks.
        server.store.latestVersion = null;
    }

    private static Callable<Boolean> dialogShown(final ExampleGameActivity game) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.getFragmentManager().findFragmentByTag("UpdateDialog") != null;
            }
        };
    }

    /**
     * Scans the request log for an entry whose "path" matches. The list's lock is held because
     * server threads may append while it is read.
     */
    private boolean requested(String path) {
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) {
                if (path.equals(r.get("path"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void initOffersUpdateUploadsCrashLogAndMakesFloatingButton() throws Exception {
        byte[] apk = "new game build".getBytes(StandardCharsets.UTF_8);
        server.store.offerUpdate("2.0.0", "ExampleGame.apk", apk);
        Context app = RuntimeEnvironment.getApplication();
        // External storage is used when SdkDomain reports an SD card, otherwise the app cache dir,
        // both under Crash/xtsdkcrash.
        File crashLog = new File((SdkDomain.isSDAvailable() ? Environment.getExternalStorageDirectory() : app.getCacheDir())
                + "/Crash/xtsdkcrash/crash_log.txt");
        // The log is written before the activity is built, so init finds a file left by an earlier
        // run.
        crashLog.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(crashLog)) {
            out.write("java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8));
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before setup, so it exists when the activity starts and the
        // sensor event sent below has a sensor to target.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        final ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        final ExampleGameActivity game = controller.get();
        // The init callback has already been logged by the time setup returns.
        assertTrue(game.results.contains("init 1"));

        // the update check: the stand-in offers 2.0.0, the dialog shows, confirm downloads the APK
        StandIn.await(dialogShown(game));
        DialogFragment update = (DialogFragment) game.getFragmentManager().findFragmentByTag("UpdateDialog");
        // View ids are resolved by resource name through XTInflaterUtils.getId, not through R.
        final TextView submit = (TextView) update.getDialog().findViewById(XTInflaterUtils.getId(game, "xt_tv_confirm_submit"));
        submit.performClick();
        // The download finishes off the main thread, so this waits until an ACTION_VIEW intent is
        // queued.
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent install = shadowOf(game).peekNextStartedActivity();
                return install != null && Intent.ACTION_VIEW.equals(install.getAction());
            }
        });
        // handed to the installer as a content URI of the app's own FileProvider, readable, allowed to leave the app
        Intent install = shadowOf(game).peekNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".xtfileprovider", install.getData().getAuthority());
        // Without the read grant, the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
        try {
            install.prepareToLeaveProcess(app);
        } finally {
            StrictMode.setVmPolicy(policy);
        }

        // the crash log left by the last run went up through the OSS config and the OSS upload, and was deleted
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.ossObjects.isEmpty();
            }
        });
        assertTrue(requested("/Many/uploadExamOss"));
        String key = server.ossObjects.keySet().iterator().next();
        // The key sits under the bucket's crash_log folder and ends with the file name, and it
        // doubles as the failure message.
        assertTrue(key, key.startsWith("/standin-bucket/crash_log/") && key.endsWith("crash_log.txt"));
        // The uploaded bytes must be the file's exact contents.
        assertArrayEquals("java.lang.IllegalStateException: boom".getBytes(StandardCharsets.UTF_8), server.ossObjects.get(key));

        // the floating button exists; its click opens the personal center
        View button = FloatingView.get().getView();
        assertNotNull(button);
        // The view is attached to the game before the click; nextStarted then expects the started
        // activity to be MenuActivity.
        FloatingView.get().attach(game);
        button.performClick();
        StandIn.nextStarted(game, MenuActivity.class);

        // a shake detaches it
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 30f, 30f}).setTimestamp(1).build());
        assertNull(button.getParent());
    }

    @Test
    public void initWithoutUpdateShowsNoDialog() throws Exception {
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        assertEquals("init 1", game.results.get(0));
        StandIn.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This waits only for the update request to arrive; its reply may still be on its
                // way.
                return requested("/Many/isUpdate");
            }
        });
        // Idling, sleeping 200 ms and idling again gives the reply time to land and any posted
        // dialog work time to run before absence is asserted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialogShown(game).call());
    }
}
