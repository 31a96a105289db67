/*
 * Checks where the splash screen leads. Each case launches the app through AppHost, lets 1500 ms
 * pass, and compares the class of the next started activity with the expected screen. The MyPrefs_
 * values written before the launch choose the route.
 */
package com.daldavio.sweepin;

import com.daldavio.sweepin.util.MyPrefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A1: the splash screen routes a first run, a stored user and no user. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String launchedAfterSplash() {
        AppHost.launch();
        AppHost.run(1500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aFirstRunShowsTheHelp() {
        assertEquals(HelpActivity_.class.getName(), launchedAfterSplash());
    }

    @Test
    public void aStoredUserReachesTheDashboardAndNoUserTheLogin() {
        // With previouslyStarted set but no email, the launch ends on the login screen. Storing an
        // email makes the following launch reach the dashboard.
        MyPrefs_ prefs = new MyPrefs_(RuntimeEnvironment.getApplication());
        prefs.edit().previouslyStarted().put(true).apply();
        assertEquals(LoginActivity_.class.getName(), launchedAfterSplash());

        prefs.edit().emailUser().put("camille@sweepin.example").apply();
        assertEquals(DashboardActivity_.class.getName(), launchedAfterSplash());
    }
}
