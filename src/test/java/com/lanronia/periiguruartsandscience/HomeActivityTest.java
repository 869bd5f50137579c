/*
 * Checks the sign-in screen that the launcher opens. The package's launch intent must resolve to
 * HomeActivity, which shows the staff ID and password fields and a "Sign In" button. Submitting an
 * empty password must raise a prompt toast and start no other screen.
 */
package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensWithSignInForm() {
        // Resolves the launch intent the way the system launcher would, so this fails if the
        // manifest marks a different activity as the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before its views are looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.edt_staff_id).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.edt_password).getVisibility());
        assertEquals("Sign In", ((Button) home.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        // A staff ID alone is not enough; the empty password is caught before any request, so the
        // toast can be checked at once without waiting.
        HomeActivity home = TestSupport.submitSignIn("T1", "");
        assertEquals("Please enter Staff ID and Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
