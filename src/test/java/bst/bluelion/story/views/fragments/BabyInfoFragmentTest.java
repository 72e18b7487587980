/*
 * Tests the edits on the baby page: avatar from gallery or camera, name, gender, birthday and
 * deletion, each checked on the page, in the server's profile and, where relevant, in
 * CurrentSession's user. openBaby sets up a user with one child through ProfileFragmentTest,
 * optionally posts more babies, then taps the first avatar on the profile to open the page. Each
 * row opens a dialog fragment found by its tag in the page's child fragment manager, and picker
 * activities are answered through the activity shadow's receiveResult. The last case shows that a
 * sole baby cannot be deleted and that rows refuse to open on mobile data when play over it is
 * off.
 */
package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A baby's page, reached from its avatar on the profile tab.
 */
public class BabyInfoFragmentTest extends AppTest {

    /**
     * Set by openBaby and read by nextPick, so openBaby must run first in every test.
     */
    private MainActivity main;

    /** The first baby's page of a user who entered a child before signing in. */
    private BabyInfoFragment openBaby(String phone, String... moreBabies) throws Exception {
        // withChild comes before login so that the child entered before signing in belongs to the
        // account.
        ProfileFragmentTest.withChild();
        login(phone);
        for (String name : moreBabies) {
            // Each extra baby is posted as female with a fixed birthday and baby_id -1, after the
            // pre-entered child, so the first row stays the pre-entered child.
            ProfileFragmentTest.api("POST", "api/babies", "{\"nickname\":\"" + name + "\",\"gender\":\"F\",\"birthday\":\"2017-01-01\",\"baby_id\":-1}");
        }
        main = ProfileFragmentTest.openProfile(null);
        RecyclerView babies = main.profileFragment.getView().findViewById(R.id.rc_list_baby);
        // Lays out the list so the first holder exists before its avatar is tapped.
        ProfileFragmentTest.layout(babies);
        babies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_avatar).performClick();
        settle();
        return (BabyInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
    }

    /**
     * Returns null when no fragment with the tag was added, which lets tests show that a row
     * refused to open.
     */
    private static Dialog dialog(BabyInfoFragment page, int row, String tag) {
        page.getView().findViewById(row).performClick();
        settle();
        DialogFragment fragment = (DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    private static String text(BabyInfoFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the first baby from the server's profile, so the assertions see what was stored rather
     * than what the page shows.
     */
    private static JSONObject firstBaby() throws Exception {
        return ProfileFragmentTest.profile().getJSONArray("babies").getJSONObject(0);
    }

    private static Bitmap picture() {
        // An 8 by 8 image is enough to give a non-empty upload.
        return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    }

    private Intent nextPick() {
        // Takes the next activity that main started for a result, consuming it from the shadow's
        // queue.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        BabyInfoFragment page = openBaby("13900000072");
        // The read permission is granted up front so the gallery tap starts the picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog(page, R.id.llProfile, "").findViewById(R.id.tvGallery).performClick();
        Intent pick = nextPick();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by the PNG bytes, so the page can read the picked image
        // through the resolver.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        String avatar = firstBaby().getString("avatar");
        assertFalse(avatar.isEmpty());
        // The stored avatar URL must serve the uploaded bytes.
        assertTrue(new URL(avatar).openStream().readAllBytes().length > 0);
        assertEquals(avatar, CurrentSession.currentUser.listBaby.get(0).avatar);
        // the page's own avatar view loads the uploaded image: Glide's request there is for its URL
        Object request = page.getView().findViewById(R.id.iv_picture).getTag();
        // Reads the Glide request's private model field by reflection to compare the URL it loads.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(avatar, model.get(request));
    }

    @Test
    public void avatarFromCameraAndWhatStopsIt() throws Exception {
        BabyInfoFragment page = openBaby("13900000172");
        // camera refused: no capture
        dialog(page, R.id.llProfile, "").findViewById(R.id.tvCamera).performClick();
        // Without camera permission, the tap asks for permissions instead of starting a capture.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextPick().getAction());
        // Answering request 1 with both permissions denied must start no capture.
        page.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // the gallery answers without a picture: nothing is sent
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog(page, R.id.llProfile, "").findViewById(R.id.tvGallery).performClick();
        // A null result intent gives no picture, so the server's avatar stays empty.
        shadowOf(main).receiveResult(nextPick(), Activity.RESULT_OK, null);
        settle();
        assertEquals("", firstBaby().getString("avatar"));
        // the camera's picture is sent
        dialog(page, R.id.llProfile, "").findViewById(R.id.tvCamera).performClick();
        Intent capture = nextPick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture's picture comes back as a bitmap in the data extra.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        settle();
        assertFalse(firstBaby().getString("avatar").isEmpty());
    }

    @Test
    public void editName() throws Exception {
        BabyInfoFragment page = openBaby("13900000073");
        assertEquals("Tom", text(page, R.id.tv_name));
        Dialog d = dialog(page, R.id.llName, "Show Update Baby Name.");
        EditText name = d.findViewById(R.id.etBabyName);
        assertEquals("Tom", name.getText().toString());
        name.setText("");
        d.findViewById(R.id.tvSave).performClick();
        settle();
        // An empty name shows the required error, keeps the dialog open and leaves the server's
        // name unchanged.
        assertEquals(main.getString(R.string.str_require), name.getError().toString());
        assertTrue(d.isShowing());
        assertEquals("Tom", firstBaby().getString("nickname"));

        name.setText("Tommy");
        d.findViewById(R.id.tvSave).performClick();
        settle();
        assertEquals("Tommy", text(page, R.id.tv_name));
        assertEquals("Tommy", firstBaby().getString("nickname"));
        // Saving updates the page, the server and the session user alike.
        assertEquals("Tommy", CurrentSession.currentUser.listBaby.get(0).nickname);
    }

    @Test
    public void editGender() throws Exception {
        BabyInfoFragment page = openBaby("13900000074");
        Dialog d = dialog(page, R.id.llSex, "Show Update Baby Gender.");
        d.findViewById(R.id.llFemale).performClick();
        d.findViewById(R.id.tvSave).performClick();
        settle();
        assertEquals("F", text(page, R.id.tv_sex));
        assertEquals("F", firstBaby().getString("gender"));
        // Only the gender changes; the name is kept.
        assertEquals("Tom", firstBaby().getString("nickname"));
    }

    @Test
    public void editBirthday() throws Exception {
        BabyInfoFragment page = openBaby("13900000075");
        DatePickerDialog picker = (DatePickerDialog) dialog(page, R.id.llDOB, "");
        // DatePicker months start at 0, so these values show 2016-05-04.
        assertEquals(2016, picker.getDatePicker().getYear());
        assertEquals(4, picker.getDatePicker().getMonth());
        assertEquals(4, picker.getDatePicker().getDayOfMonth());
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.DATE, -2);
        // The latest allowed date is two days before today, compared in seconds with 5 s of slack
        // for the time since the page set it.
        assertEquals(latest.getTimeInMillis() / 1000, picker.getDatePicker().getMaxDate() / 1000, 5);
        // Month 0 is January, so this is saved as 2017-01-31.
        picker.updateDate(2017, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2017-01-31", text(page, R.id.tv_dob));
        assertEquals("2017-01-31", firstBaby().getString("birthday"));
        // The gender stays M, so the birthday update keeps the other fields.
        assertEquals("M", firstBaby().getString("gender"));
    }

    @Test
    public void deleteBaby() throws Exception {
        // A second baby, Ann, is added so that deletion is allowed.
        BabyInfoFragment page = openBaby("13900000076", "Ann");
        assertTrue(page.getView().findViewById(R.id.tvDelete).isEnabled());
        Dialog d = dialog(page, R.id.tvDelete, "Show Delete Baby Dialog.");
        d.findViewById(R.id.tvDelete).performClick();
        settle();
        // Deleting the first baby leaves Ann alone, closes the page and shrinks the profile list
        // to one row.
        assertEquals(1, ProfileFragmentTest.profile().getJSONArray("babies").length());
        assertEquals("Ann", firstBaby().getString("nickname"));
        assertFalse(page.isAdded());
        assertEquals(1, ((RecyclerView) main.profileFragment.getView().findViewById(R.id.rc_list_baby)).getAdapter().getItemCount());
    }

    @Test
    public void theOnlyBabyStaysAndRowsNeedAConnection() throws Exception {
        BabyInfoFragment page = openBaby("13900000176");
        // With a single baby, delete is disabled and its tap opens no dialog.
        assertFalse(page.getView().findViewById(R.id.tvDelete).isEnabled());
        assertNull(dialog(page, R.id.tvDelete, "Show Delete Baby Dialog."));
        assertEquals(1, ProfileFragmentTest.profile().getJSONArray("babies").length());
        // on mobile data with play over mobile data off, the rows refuse
        SettingPreference.getInstance().setIsPlayOverSIM(false);
        // The refusal happens at the tap: no dialog fragment is added, and the no-connection toast
        // is shown instead.
        assertNull(dialog(page, R.id.llName, "Show Update Baby Name."));
        assertEquals(main.getString(R.string.str_no_connection), ShadowToast.getTextOfLatestToast());
    }
}
