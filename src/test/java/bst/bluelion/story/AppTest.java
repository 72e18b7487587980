/*
 * Base class for the app tests. It runs the app under Robolectric against one stub server shared
 * by every test class in the JVM. Before each test, freshProcess resets the app's static fields,
 * including private singletons reached by reflection, so that no state carries from one test to
 * the next. HTTP answers come from OkHttp threads and are posted back to the main looper, so the
 * helpers drive that looper by hand: waitFor runs it until a condition holds, and settle runs it
 * until calls and looper stay quiet. login and openMain build on these steps to reach a logged-in
 * or guest main screen.
 */
package bst.bluelion.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import bst.bluelion.story.networking.APIClient;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.RegisterActivity;
import bst.bluelion.story.views.dailogs.DownloadBottomDialog;
import bst.bluelion.story.wxapi.WXEntryActivity;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

import stub.server.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, which starts once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the first test class starts the server and every later class reuses it; nothing
     * here stops it.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the server take a free port, and the app is pointed at it before any
            // test builds an activity.
            server = StubServer.start(0);
            System.setProperty("story.api.url", server.baseUrl());
        }
    }

    /**
     * Each test is a fresh start of the app's process: the app's static state goes back to its
     * start values.
     */
    @Before
    public void freshProcess() throws Exception {
        CurrentSession.clearCurrentSession();
        // These are the fields' start values; -2 matches the ERR_USER_CANCEL value that
        // WXPayEntryActivity starts with.
        CurrentSession.playerMode = 2;
        CurrentSession.IS_PLAYING_CONTINUE = true;
        CurrentSession.bgAtSeriesJson = null;
        MainActivity.isAppRunning = false;
        RegisterActivity.getInstance = null;
        WXEntryActivity.code = null;
        WXPayEntryActivity.errCode = -2;
        DownloadBottomDialog.listStory = null;
        DownloadBottomDialog.listStoryDownload = null;
        // Pairs of a class under bst.bluelion.story and the name of a static field; a renamed
        // class or field makes every test fail here with a reflection exception.
        String[][] singletons = {{"utils.SettingPreference", "prefer"}, {"utils.NotificationUtil", "prefer"},
                {"views.dailogs.TimerBottomDialog", "timerBottomDialog"}, {"views.dailogs.TimerBottomDialog", "callBack"},
                {"views.fragments.PurchaseHisFragment", "fragment"}, {"views.fragments.SoundPlayerFragment", "soundPlayerFragment"},
                {"views.fragments.PLListFragment", "plListFragment"}, {"views.fragments.GiftListFragment", "fragment"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName("bst.bluelion.story." + singleton[0]).getDeclaredField(singleton[1]);
            // Needed because these fields are private; setting null on a static field takes a null
            // target.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Runs the main looper until cond holds: the app's HTTP answers reach it from OkHttp's threads.
     */
    public static void waitFor(BooleanSupplier cond) {
        // Hard 15-second wall-clock limit. Each pass idles the looper, tests cond, then sleeps 20
        // ms so OkHttp threads can post their answers.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets every request in flight land: idles until no call is running and the looper stays empty
     * for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        // Quiet means 400 ms in a row with an idle looper and no running OkHttp call, and any
        // activity restarts that window. A call that ends after 100 ms makes this return no
        // earlier than about 500 ms. After 15 s it returns without failing, unlike waitFor.
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle() || callsInFlight() > 0) quietSince = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int callsInFlight() {
        // The cast requires the client's call factory to be an OkHttpClient; only running calls
        // are counted, not queued ones.
        return ((OkHttpClient) APIClient.getClient().callFactory()).dispatcher().runningCallsCount();
    }

    /**
     * Clicks, then runs the main looper until the app shows a toast: its answer has reached the screen.
     */
    public static void clickForToast(View view) {
        // The toast count is taken before the click, so a toast already shown does not end the
        // wait.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Only idles the looper once; it does not wait for network answers, so callers follow it
        // with settle or waitFor when a request is involved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as a user would, on the login page reached from another page: phone, SMS code, submit.
     */
    public static LoginActivity login(String phone) {
        // FROM_OTHER_PAGE opens the login page without its guest skip, as LoginActivityTest
        // checks.
        Intent intent = new Intent().putExtra(LoginActivity.CON_FROM, LoginActivity.FROM_OTHER_PAGE);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        settle();
        type(login, R.id.et_phone_number, phone);
        clickForToast(login.findViewById(R.id.btnGetCode));
        // The code is read back from the server only after the get-code toast, so the server has
        // already issued it.
        type(login, R.id.et_sms_code, server.lastSmsCode(phone));
        click(login, R.id.btn_submit);
        // A stored access token marks a completed login; a refused login makes this time out after
        // 15 s.
        waitFor(() -> !Helpers.getSharedString(login, "user_access_token").isEmpty());
        settle();
        return login;
    }

    /**
     * The main screen as the app opens it after a login (or, with phone null, for a guest).
     */
    public static MainActivity openMain(String phone) {
        // Login runs in its own LoginActivity; main is then built fresh with no extras and reads
        // the session and token that login left behind.
        if (phone != null) login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }
}
