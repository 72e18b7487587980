/*
 * Tests the profile tab of MainActivity and the add-baby flow it opens in RegisterActivity,
 * against the test server that AppTest exposes as server. withChild writes a first-run child into
 * shared preferences, and every test calls it before signing in so the account starts with exactly
 * one baby. openProfile switches the bottom navigation to the profile item. api and profile call
 * the server directly with the app's stored token, so the tests can compare what the screen shows
 * with what the server holds. The add-baby tests fill the form, then pass RegisterActivity's
 * result back to MainActivity or to the fragment and check the refreshed list.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.RegisterActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile tab and adding a baby.
 */
public class ProfileFragmentTest extends AppTest {

    /** The child entered at first run, before sign-in, which the server turns into the first baby. */
    static void withChild() {
        // Gender, nickname and birthday together stand for the single first baby that
        // profileShowsStats counts, and Tom is the name that the taken-name check later collides
        // with.
        Helpers helpers = new Helpers(RuntimeEnvironment.getApplication());
        helpers.actionShared("user_info_gender", "M");
        helpers.actionShared("user_info_nickname", "Tom");
        helpers.actionShared("user_info_birthday", "2016-05-04");
    }

    /**
     * phone is passed to openMain unchanged; tests that have already called login pass null.
     * settle runs after the tab switch so the fragment has loaded before callers read its views.
     */
    static MainActivity openProfile(String phone) {
        MainActivity main = openMain(phone);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavLeft)).setSelectedItemId(R.id.itemProfile);
        settle();
        return main;
    }

    /**
     * Measures at exactly 1080 wide and at most 1920 tall, then lays the view out in that box, so
     * views whose content depends on their size get real bounds.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 1920);
    }

    /** What the server holds for the logged-in user: a call with the app's stored token. */
    static String api(String method, String path, String body) throws Exception {
        // path is appended to server.baseUrl() as it is, so callers write it without a leading
        // slash. The bearer token is read from shared preferences on every call, so requests act
        // for whichever user the app is currently signed in as.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-api-key", Helpers.encodeSecret());
        c.setRequestProperty("device-id", Helpers.getDeviceId());
        c.setRequestProperty("Authorization", "Bearer " + Helpers.getSharedString(RuntimeEnvironment.getApplication(), "user_access_token"));
        // Only a non-null body turns on output, so GET calls such as profile send no body; no
        // Content-Type header is set.
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what sends the request; a status of 400 or above makes
        // getInputStream throw, and the throws clause then fails the calling test.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Parses GET api/profile; the tests read its babies array, where the first-run child sits at
     * index 0.
     */
    static JSONObject profile() throws Exception {
        return new JSONObject(api("GET", "api/profile", null));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsStats() throws Exception {
        // The two plays posted before the tab opens last 30 and 20, so the stats read 2 listens
        // and 30 + 20 = 50, shown as 50.0. The balance stays 0, and the single first-run baby
        // leaves the add button visible.
        withChild();
        login("13900000070");
        api("POST", "api/plays/1/stories", "{\"duration\":30}");
        api("POST", "api/plays/2/stories", "{\"duration\":20}");
        MainActivity main = openProfile(null);
        View page = main.profileFragment.getView();
        assertEquals("2", text(page, R.id.tvListen));
        assertEquals("50.0", text(page, R.id.tvTime));
        assertEquals("0", text(page, R.id.tv_pearlet));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rc_list_baby)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ic_add_baby).getVisibility());
        // The profile menu grid has six entries; other tests open row 3 for purchases and row 5
        // for history.
        assertEquals(6, ((RecyclerView) page.findViewById(R.id.rlv_grid)).getAdapter().getItemCount());
        // a new user is no VIP, and has four unread notifications
        assertTrue(page.findViewById(R.id.llSub) != null);
        ImageView bell = page.findViewById(R.id.imgNotification);
        // The bell is checked by the resource it was created from; the dot variant marks unread
        // notifications.
        assertEquals(R.drawable.ic_button_profile_chat_dot, shadowOf(bell.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedProfileRequestKeepsTheSignedInUser() {
        withChild();
        login("13900000172");
        // Overwriting the stored token with "expired" makes the profile request fail. The baby
        // loaded at login must survive, so a refused refresh leaves CurrentSession.currentUser as
        // it was.
        new Helpers(RuntimeEnvironment.getApplication()).actionShared("user_access_token", "expired");
        openProfile(null);
        assertEquals(1, CurrentSession.currentUser.listBaby.size());
    }

    /**
     * peekNextStartedActivityForResult leaves the started intent queued, and addBaby later takes
     * it with getNextStartedActivityForResult. RegisterActivity is built from that intent because
     * Robolectric does not launch it by itself.
     */
    private static RegisterActivity openAddBaby(MainActivity main) {
        main.profileFragment.getView().findViewById(R.id.ic_add_baby).performClick();
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        settle();
        return reg;
    }

    /**
     * Gender is picked through the rl_root inside gb_female. DatePicker months count from 0, so
     * month 2 is March and the field reads 2018-03-07.
     */
    private static void fillBaby(RegisterActivity reg, String name) {
        reg.findViewById(R.id.gb_female).findViewById(R.id.rl_root).performClick();
        type(reg, R.id.et_nickname, name);
        click(reg, R.id.et_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2018, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void addBaby() throws Exception {
        withChild();
        MainActivity main = openProfile("13900000071");
        RegisterActivity reg = openAddBaby(main);
        // When the form is opened from the profile, it hides skip and shows back.
        assertEquals(View.GONE, reg.findViewById(R.id.tv_skip).getVisibility());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.imgBack).getVisibility());
        fillBaby(reg, "Lily");
        assertEquals("2018-03-07", text(reg.getWindow().getDecorView(), R.id.et_birthday));
        click(reg, R.id.btnSubmit);
        // Submission finishes asynchronously, so the test waits for RegisterActivity to finish
        // before reading its result.
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // The result is delivered by hand so that MainActivity's result handling runs. The toast
        // must then equal the message extra that RegisterActivity put in its result.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        settle();
        assertEquals(shadowOf(reg).getResultIntent().getStringExtra("message"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((RecyclerView) main.profileFragment.getView().findViewById(R.id.rc_list_baby)).getAdapter().getItemCount());
        // Lily is at index 1 because the first-run child is baby 0.
        JSONObject lily = profile().getJSONArray("babies").getJSONObject(1);
        assertEquals("Lily", lily.getString("nickname"));
        assertEquals("F", lily.getString("gender"));
        assertEquals("2018-03-07", lily.getString("birthday"));
    }

    @Test
    public void addBabyRefusesMissingFieldsAndTakenNamesAndStopsAtThree() throws Exception {
        withChild();
        MainActivity main = openProfile("13900000171");
        RegisterActivity reg = openAddBaby(main);
        // An empty form is stopped at the gender check first.
        click(reg, R.id.btnSubmit);
        assertEquals(reg.getString(R.string.msg_no_gender_select), ShadowToast.getTextOfLatestToast());
        // tOM differs from the first-run Tom only in letter case, yet it is refused as a taken
        // name. The activity stays open and the server still has one baby.
        fillBaby(reg, "tOM");
        click(reg, R.id.btnSubmit);
        settle();
        assertEquals(reg.getString(R.string.str_invalid_baby_name), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertEquals(1, profile().getJSONArray("babies").length());

        type(reg, R.id.et_nickname, "Lily");
        click(reg, R.id.btnSubmit);
        waitFor(reg::isFinishing);
        // Ann is posted straight to the server after Lily, so the refresh that follows finds three
        // babies.
        api("POST", "api/babies", "{\"nickname\":\"Ann\",\"gender\":\"F\",\"birthday\":\"2017-01-01\",\"baby_id\":-1}");
        // Here the result goes straight to the fragment with REQUEST_ADD_BABY instead of through
        // MainActivity. With three babies listed, the add button turns GONE.
        main.profileFragment.onActivityResult(ProfileFragment.REQUEST_ADD_BABY, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        settle();
        assertEquals(3, ((RecyclerView) main.profileFragment.getView().findViewById(R.id.rc_list_baby)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.profileFragment.getView().findViewById(R.id.ic_add_baby).getVisibility());
    }
}
