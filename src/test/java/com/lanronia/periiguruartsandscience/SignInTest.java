/*
 * Runs the sign-in flow through TestSupport. Correct credentials reach the dashboard, and wrong
 * ones leave HomeActivity open with an error toast. A device check screen then decides whether a
 * signed-in staff member gets past it. Background work is awaited by polling the logs and the
 * AsyncTask pool until it is idle. The main looper is then drained, so results posted back to the
 * UI land before the test asserts that nothing new started.
 */
package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void headOfDepartmentReachesDashboard() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        // The dashboard's drawer must show the head of department's name, which proves the sign-in
        // reply reached MenuActivity.
        assertTrue(TestSupport.showsText(menu.findViewById(R.id.drawer), "Ravi Kumar"));
    }

    @Test
    public void wrongPasswordStaysOnSignIn() throws Exception {
        final HomeActivity home = TestSupport.submitSignIn("T1", "wrong");
        // The toast comes back from the sign-in request, so the test polls for it instead of
        // asserting straight after the submit.
        TestSupport.waitUntil(() -> "Invalid Credentials !".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(false, home.isFinishing());
    }

    @Test
    public void otherDeviceDoesNotOpenDashboard() throws Exception {
        // Whichever test signs T2 in first, T2's registered device is TestSupport.DEVICE_ID from here on.
        TestSupport.signIn("T2", "pass2");
        // Switches to a second device identity, so the next sign-in comes from a device other than
        // the one already registered for T2.
        TestSupport.prepareDevice("robolectric-device-2");
        VerifyDeviceActivity verify = TestSupport.next(TestSupport.submitSignIn("T2", "pass2"), VerifyDeviceActivity.class);
        // Waits for a "fail" entry under the "log sub" tag and for no AsyncTask worker to be
        // active, so the check's background work has finished.
        TestSupport.waitUntil(() -> ShadowLog.getLogsForTag("log sub").stream().anyMatch(l -> "fail".equals(l.msg))
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs main-thread callbacks queued by the finished task; without this, a navigation
        // posted to the UI could arrive after the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void deviceCheckRunsOnceGrantedAndStaysPutWithoutNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.prepareDevice(TestSupport.DEVICE_ID);
        // With READ_PHONE_STATE denied, the device check shows "Access Denied!!!" and asks for the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        VerifyDeviceActivity verify = TestSupport.next(TestSupport.submitSignIn("T1", "pass1"), VerifyDeviceActivity.class);
        assertEquals("Access Denied!!!", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(verify).getLastRequestedPermission();
        // Takes the permission prompt's intent off the started-activity queue, so the following
        // lookup finds the app's own screen.
        shadowOf(verify).getNextStartedActivity(); // the permission prompt
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Feeding the grant back through onRequestPermissionsResult resumes the check, which this
        // time opens the dashboard.
        verify.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.next(verify, MenuActivity.class);

        final HomeActivity home = TestSupport.submitSignIn("T1", "pass1");
        // Waits until sign-in has started its next screen before cutting the network, so only the
        // device check runs offline.
        TestSupport.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        TestSupport.offline();
        try {
            VerifyDeviceActivity offline = TestSupport.next(home, VerifyDeviceActivity.class);
            // The "ioexception" log entry marks the failed request; waiting also for an idle pool
            // lets any follow-up work finish.
            TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("ioexception").isEmpty()
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(offline).getNextStartedActivity());
            assertFalse(offline.isFinishing());
        } finally {
            // Brings the network back whether or not an assertion above failed.
            TestSupport.online();
        }
    }
}
