package bst.bluelion.story.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.AppTest;
import bst.bluelion.story.R;
import bst.bluelion.story.views.activities.MainActivity;

import com.dualcores.swagpoints.SwagPoints;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 82-90: the parent check, the settings page and its sub-pages.
 */
public class SettingFragmentTest extends AppTest {

    /** Drags the dial to the given angle (degrees clockwise from 12 o'clock) and lets go. */
    private static void turnDial(SwagPoints dial, int degrees) {
        dial.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 400, 400);
        double a = Math.toRadians(degrees);
        float x = 200 + (float) (150 * Math.sin(a)), y = 200 - (float) (150 * Math.cos(a));
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void parentCheck() {
        MainActivity main = ProfileFragmentTest.openProfile("13900000082");
        main.profileFragment.getView().findViewById(R.id.imgSetting).performClick();
        settle();
        Dialog d = ShadowDialog.getLatestDialog();
        String sub = ((TextView) d.findViewById(R.id.tvSubTitle)).getText().toString();
        System.out.println("SUB " + sub);
        int target = Integer.parseInt(sub.replaceAll("\\D", ""));
        turnDial(d.findViewById(R.id.seekBar), target + 5);
        settle();
        Fragment top = main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
        System.out.println("TOP " + top + " showing " + d.isShowing());
        View v = top.getView();
        v.findViewById(R.id.imgPlay).performClick();
        v.findViewById(R.id.imgDownload).performClick();
        v.findViewById(R.id.tvClean).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        v.findViewById(R.id.llAbout).performClick();
        settle();
        Fragment about = main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
        System.out.println("ABOUT " + ((TextView) about.getView().findViewById(R.id.tvAbout)).getText());
        main.onBackPressed();
        settle();
        v.findViewById(R.id.llFeedback).performClick();
        settle();
        System.out.println("TOP " + main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container));
        main.onBackPressed();
        settle();
        v.findViewById(R.id.llBindAccount).performClick();
        settle();
        Fragment bind = main.getSupportFragmentManager().findFragmentById(R.id.rl_fragment_container);
        System.out.println("TOP " + bind + " wx " + ((TextView) bind.getView().findViewById(R.id.btnSubmitWechat)).getText() + " qq " + bind.getView().findViewById(R.id.llQQ).getVisibility()+ " phone " + ((TextView) bind.getView().findViewById(R.id.tv_phone_number)).getText());
    }
}
