/*
 * Drives the splash screen under Robolectric and checks where it sends the user. Each case builds
 * the activity, advances the main looper's clock and reads the next started activity from the
 * activity's shadow. The destination depends on shared preferences written through Helpers, so the
 * gender and token case writes them before building a fresh splash. The skip case shows a tap
 * bypasses the timer, and the back case shows that leaving the screen drops the pending route.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash waits 5 s (or a skip) and routes on by what is stored.
 */
public class WelcomeActivityTest extends AppTest {

    /**
     * Advancing 4 s and then 1 s proves the route fires at the 5 s mark and not before: a route
     * started early would fail the assertNull.
     */
    private Intent routeAfterTimer() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesToRegistration() {
        assertEquals(RegisterActivity.class.getName(), routeAfterTimer().getComponent().getClassName());
    }

    @Test
    public void storedGenderGoesToLoginAndTokenToMain() {
        Helpers helpers = new Helpers(RuntimeEnvironment.getApplication());
        // A stored gender alone routes to login, flagged as coming from the welcome page, whereas
        // a first run with nothing stored goes to registration.
        helpers.actionShared("user_info_gender", "F");
        Intent login = routeAfterTimer();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_WELCOME_PAGE, login.getStringExtra(LoginActivity.CON_FROM));

        // Adding a token on top of the stored gender routes to the main screen instead, so the
        // token outranks the gender.
        helpers.actionShared("user_access_token", "token");
        assertEquals(MainActivity.class.getName(), routeAfterTimer().getComponent().getClassName());
    }

    @Test
    public void skipRoutesAtOnce() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The skip tap starts the next screen with no looper advance at all.
        welcome.findViewById(R.id.tv_skip).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backBeforeTheTimerRoutesNowhere() {
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        splash.get().onBackPressed();
        // The activity is torn down before the clock reaches 5 s, so a timer that still fired
        // afterwards would show up as a started activity.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
