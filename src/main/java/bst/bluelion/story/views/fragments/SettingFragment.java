/*
 * Settings screen with switches for playing and downloading over mobile data, image-cache
 * clearing, logout, and links to the binding, feedback and about pages. findView copies both
 * switches from SettingPreference into fields and binds clicks. onClick flips a field, swaps its
 * icon and writes the value back. Cache clearing runs in the background and reports through a
 * main-looper handler. onResume updates the bind label for phone logins.
 */
package bst.bluelion.story.views.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.dailogs.LogoutDialog;
import bst.bluelion.story.views.models.UserModel;

import com.bumptech.glide.Glide;

public class SettingFragment extends BaseBackFragment implements View.OnClickListener {
    private RelativeLayout llLogout, llBindAccount, llFeedback, llAbout;
    private ImageViewClickable imgDownload, imgPlay;
    private View tvClean;
    private TextView tvAccount;

    /**
     * Copies of the two SettingPreference flags, kept in step by onClick.
     */
    private boolean isDownload, isPlay;
    LogoutDialog logoutDialog;

    private UserModel model;

    /**
     * Login type captured in findView and compared case-insensitively by the isXxxLogin helpers.
     */
    private String loginType = "";

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_setting);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void findView() {

        isDownload = SettingPreference.getInstance().isDownloadOverSIM();
        isPlay = SettingPreference.getInstance().isPlayOverSIM();
        imgDownload = containerView.findViewById(R.id.imgDownload);
        imgPlay = containerView.findViewById(R.id.imgPlay);
        tvClean = containerView.findViewById(R.id.tvClean);
        llLogout = containerView.findViewById(R.id.llLogout);
        tvAccount = containerView.findViewById(R.id.tvAccount);
        llBindAccount = containerView.findViewById(R.id.llBindAccount);
        llFeedback = containerView.findViewById(R.id.llFeedback);
        llAbout = containerView.findViewById(R.id.llAbout);

        llLogout.setOnClickListener(this);
        llBindAccount.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        llAbout.setOnClickListener(this);

        imgDownload.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        tvClean.setOnClickListener(this);

        loginType = CurrentSession.LOGIN_TYPE;

        // The icons read the preferences directly, which hold the same values just copied into the
        // fields.
        imgPlay.setImageResource(SettingPreference.getInstance().isPlayOverSIM() ? R.drawable.btn_on : R.drawable.btn_off);
        imgDownload.setImageResource(SettingPreference.getInstance().isDownloadOverSIM() ? R.drawable.btn_on : R.drawable.btn_off);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkIfBind();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onClick(View v) {
        if(v == llLogout){
            showLogoutDialog();
        } else if(v == imgDownload){
            // Flips the flag, shows the matching on/off icon and then persists the new value.
            if(isDownload) {
                isDownload = false;
                imgDownload.setImageResource(R.drawable.btn_off);
            }
            else{
                isDownload = true;
                imgDownload.setImageResource(R.drawable.btn_on);
            }
            SettingPreference.getInstance().setIsDownloadOverSIM(isDownload);
        } else if(v == imgPlay){
            if(isPlay) {
                isPlay = false;
                imgPlay.setImageResource(R.drawable.btn_off);
            }
            else{
                isPlay = true;
                imgPlay.setImageResource(R.drawable.btn_on);
            }
            SettingPreference.getInstance().setIsPlayOverSIM(isPlay);
        } else if(v==tvClean){
             // Glide's disk-cache clearing must run off the main thread, so it goes to an
             // AsyncTask executor, and the toast is then raised through the main-thread handler.
             AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Glide.get(mainActivity).clearDiskCache();
                    handler.sendEmptyMessage(0);
                }
            });
        } else if(v == llBindAccount){
            mainActivity.openBindingPage();
        } else if(v == llFeedback){
            mainActivity.openFeedbackPage();
        } else if(v == llAbout){
            mainActivity.openAboutUsPage();
        }
    }

     /**
      * Handler bound to the main looper; any message it receives shows the success toast.
      */
     Handler handler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message message ) {
            helpers.showToast(R.string.msg_success);
        }
    };

    private void showLogoutDialog() {
        logoutDialog = new LogoutDialog(new LogoutDialog.LogoutCallBack() {
            @Override
            public void onLogout() {

                // Blanks the stored token fields and the login flag before clearing the in-memory
                // session.
                helpers.actionShared("user_access_token", "");
                helpers.actionShared("user_expires_in", "");
                helpers.actionShared("user_token_type", "");
                helpers.actionShared("user_json_object", "");
                helpers.actionShared("KEY_IS_LOGINED", false);

                CurrentSession.clearCurrentSession();

                // Login is opened before the main activity finishes, so the user lands on that
                // screen with playback stopped.
                Intent in = new Intent(mainActivity, LoginActivity.class);
                in.putExtra("OPEN_FROM", "FROM_WELCOME_PAGE");
                startActivity(in);

                mainActivity.stopPlayStory();
                mainActivity.finish();

            }
        });
        logoutDialog.show(getChildFragmentManager(), "Show Logout dialog.");
    }

    private void checkIfBind(){
        model = CurrentSession.currentUser;
        // Only phone logins update the label; a phone user without a bound WeChat account sees the
        // bind prompt.
        if(isPhoneLogin())
            setBind(!model.isWechatBounded);
    }

    private boolean isPhoneLogin(){
        return loginType.equalsIgnoreCase("phone");
    }

    private boolean isWechatLogin(){
        return loginType.equalsIgnoreCase("wx");
    }

    private boolean isQQLogin(){
        return loginType.equalsIgnoreCase("qq");
    }

    public void setBind(boolean isBind){
        // true shows the bind text and false shows the bound text.
        tvAccount.setText(isBind ? R.string.str_bind : R.string.str_bound);
    }
}
