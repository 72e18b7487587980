/*
 * Tests a two-page wizard in which Next stays disabled until the current page has an answer. The
 * gender page leads to the birthday page, and the birthday leads to login flagged as from the
 * welcome page. pickBirthday fills the second page through its date picker for both tests.
 */
package bst.bluelion.story.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The onboarding wizard of another version, opened by its intent: gender, then birthday, then login.
 */
public class RegisterWizardActivityTest extends AppTest {

    @Test
    public void genderThenBirthdayThenLogin() {
        RegisterWizardActivity wizard = Robolectric.buildActivity(RegisterWizardActivity.class).setup().get();
        settle();
        // Next starts disabled because no gender is chosen yet.
        assertFalse(wizard.findViewById(R.id.tvNext).isEnabled());
        ((RadioButton) wizard.findViewById(R.id.rbGirl)).setChecked(true);
        assertTrue(wizard.findViewById(R.id.tvNext).isEnabled());
        click(wizard, R.id.tvNext);
        settle();
        assertEquals(1, ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem());

        pickBirthday(wizard);
        assertTrue(wizard.findViewById(R.id.tvNext).isEnabled());
        click(wizard, R.id.tvNext);

        Intent login = shadowOf(wizard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.FROM_WELCOME_PAGE, login.getStringExtra(LoginActivity.CON_FROM));
        // Building LoginActivity from the intent checks that it starts with the extras the wizard
        // sends.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
    }

    private static void pickBirthday(RegisterWizardActivity wizard) {
        click(wizard, R.id.etBirth);
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January in DatePickerDialog.
        picker.updateDate(2018, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Pages the system made again after the wizard was recreated (e.g. on rotation). */
    @Test
    public void recreatedPagesTellTheWizard() {
        // Recreating right after setup makes the pager pages be rebuilt. The test checks that the
        // rebuilt pages still enable and disable Next and Previous.
        RegisterWizardActivity wizard = Robolectric.buildActivity(RegisterWizardActivity.class).setup().recreate().get();
        settle();
        ((RadioButton) wizard.findViewById(R.id.rbBoy)).setChecked(true);
        assertTrue(wizard.findViewById(R.id.tvNext).isEnabled());
        ((ViewPager) wizard.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertTrue(wizard.findViewById(R.id.tvPrevious).isEnabled());
        assertFalse(wizard.findViewById(R.id.tvNext).isEnabled());
        pickBirthday(wizard);
        assertTrue(wizard.findViewById(R.id.tvNext).isEnabled());
    }
}
