package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's own screens against the stand-in web service (started by the build). */
final class TestSupport {
    static final String DEVICE_ID = "robolectric-device-1";

    /**
     * Captured once at class load, before any offline() call, so online() can restore the selector
     * that was in place at the start.
     */
    private static final ProxySelector USUAL = ProxySelector.getDefault();

    private TestSupport() {
    }

    /** Makes every new connection fail, as when the network drops, until {@link #online()}. */
    static void offline() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    static void online() {
        ProxySelector.setDefault(USUAL);
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on real threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms, about 10 seconds. The sleep lets the background threads
        // run, and idle() delivers what they posted to the main thread.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so one that turned true on the last round still
        // passes.
        assertTrue("timed out", condition.call());
    }

    /** Waits for the activity that {@code from} starts, checks its class and creates it as Android would. */
    static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        // Only peeks, so the waiting does not take the intent. getNextStartedActivity then removes
        // it, so a later next() sees the following start.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Gives the device its phone-state and location permissions and ANDROID_ID, as a phone would have them
     * (without location, the dashboard's onResume starts a permission request that next() would take).
     */
    static void prepareDevice(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Types the credentials into the launcher and taps sign in; returns the launcher. */
    static HomeActivity submitSignIn(String user, String password) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.edt_staff_id)).setText(user);
        ((EditText) home.findViewById(R.id.edt_password)).setText(password);
        home.findViewById(R.id.btn_login).performClick();
        return home;
    }

    /** Signs in through the launcher and the device check; returns the dashboard. */
    static MenuActivity signIn(String user, String password) throws Exception {
        // Runs before the launcher is built, so the permissions and ANDROID_ID are already there
        // when the sign-in flow reads them.
        prepareDevice(DEVICE_ID);
        VerifyDeviceActivity verify = next(submitSignIn(user, password), VerifyDeviceActivity.class);
        return next(verify, MenuActivity.class);
    }

    /** Whether any TextView under root shows exactly this text. */
    static boolean showsText(View root, String text) {
        // Matches only the whole text, not a part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
