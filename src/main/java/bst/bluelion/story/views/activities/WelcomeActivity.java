/*
 * Shows a fullscreen splash for five seconds, or until skip is tapped, then routes the user
 * onward. While it waits, it fetches the push registration id and the user profile. A stored
 * access token, or a launch from a notification, leads to the main screen with the launch's "from"
 * and "data" extras. Otherwise a stored gender leads to login, and with neither the user goes to
 * registration.
 */
package bst.bluelion.story.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import bst.bluelion.story.R;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;

import cn.jpush.android.api.JPushInterface;

public class WelcomeActivity extends BaseActivity {

    IconTextViewClickable imgSkip;
    ImageView imgBG;
    CountDownTimer countDownTimer;
    private String actionFrom = "";
    private String extraData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if(intent != null){
            // Either extra may be null when absent; checkIsFirstInstall guards actionFrom against
            // null.
            actionFrom = intent.getStringExtra("from");
            extraData = intent.getStringExtra("data");
        }
        setContentView(R.layout.activity_welcome);
        initial();
        JPushInterface.getRegistrationID(getApplicationContext());
        imgSkip = findViewById(R.id.tv_skip);
        imgBG = findViewById(R.id.imgBG);
        action.actionGetUserProfile(false);
        // Five seconds total with one-second ticks; onTick does nothing, so only onFinish routes.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                checkIsFirstInstall();
            }
        };
        countDownTimer.start();

        imgSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinish from launching a second screen later.
                countDownTimer.cancel();
                checkIsFirstInstall();
            }
        });
        helpers.setImage(imgBG, R.drawable.start_page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the five seconds routes nowhere.
        countDownTimer.cancel();
        unregisterConnectionReceiver();
    }

    private void checkIsFirstInstall(){
        // Logged in means the stored access token passes helpers.isNull.
        boolean isLoggedIn = !helpers.isNull(helpers.getSharedString("user_access_token"));
        String userGender = helpers.getSharedString("user_info_gender");

        Intent intent = null;
        // A notification launch goes to the main screen even without a token.
        if(isLoggedIn || (actionFrom != null && actionFrom.equals("action_from_notification"))) {
            intent = new Intent(WelcomeActivity.this, MainActivity.class);
            intent.putExtra("from", actionFrom);
            intent.putExtra("data", extraData);
        }else {
            if (!helpers.isNull(userGender)) {
                intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                intent.putExtra("OPEN_FROM", "FROM_WELCOME_PAGE");
            } else {
                intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
            }
        }
        startActivity(intent);
        // Finishing removes the splash, so back does not return to it.
        finish();
    }
}
