package com.lanronia.periiguruartsandscience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void headOfDepartmentReachesDashboard() throws Exception {
        MenuActivity menu = TestSupport.signIn("T1", "pass1");
        assertTrue(TestSupport.showsText(menu.findViewById(R.id.drawer), "Ravi Kumar"));
    }

    @Test
    public void wrongPasswordStaysOnSignIn() throws Exception {
        final HomeActivity home = TestSupport.submitSignIn("T1", "wrong");
        TestSupport.waitUntil(() -> "Invalid Credentials !".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(false, home.isFinishing());
    }
}
