package com.calrirel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calrirel.android.debug.DebugPrefs;
import com.calrirel.android.ui.activities.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stand-in server for each test, the app pointed at it through
 * DebugPrefs as the debug settings screen stores it, and the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        AndroidHost.install();
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        StubServer.installTrustStore();
        server = StubServer.start(0);
        DebugPrefs.setServerOverride("https://" + server.getDomain(), false);
        ShadowFirebaseInstanceId.token = null;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Loads still in flight when a test ends post their answers to the main looper; they are run here, while the
        // test's screens exist, until the looper has stayed idle for a quarter second (three seconds at most), so
        // none is left to run while the next test sets up.
        for (int quiet = 0, round = 0; quiet < 5 && round < 60; round++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            idle();
            Thread.sleep(50);
        }
        server.stop();
    }

    /** Restarts the stand-in server (so it forgets every session) on its port, on its data file as edited. */
    protected void restartServer(UnaryOperator<String> edit) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
        File file = File.createTempFile("stub-data", ".json");
        Files.write(file.toPath(), edit.apply(data).getBytes(StandardCharsets.UTF_8));
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, file);
    }

    /** Opens the manifest's launcher activity, as a tap on the app's icon does. */
    protected Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launch);
    }

    /** Fills in the sign-in form, taps sign in and returns the screen the app lands on. */
    protected Activity signIn(String email, String password) throws Exception {
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        login.findViewById(R.id.button_sign_in).performClick();
        return next(login);
    }

    /** Waits for the activity that from starts next, and opens it. */
    protected Activity next(Activity from) throws Exception {
        return open(waitFor(() -> shadowOf(from).getNextStartedActivity()));
    }

    protected Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until probe gives a non-null value other than false, for 60 seconds at most. */
    protected static <T> T waitFor(Supplier<T> probe) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = probe.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The first view of the type under view, in the order of the tree, that is itself visible. */
    protected static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
