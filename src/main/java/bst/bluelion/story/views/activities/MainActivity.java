/*
 * Runs the app's main screen. A bottom navigation bar drives a non-swipeable four-page pager
 * (home, category, event, profile), and detail pages are stacked over it with helpers.addFragment,
 * either in rl_fragment_container or in searching_container. A mini player bar mirrors the
 * inherited sound player's state, and several dialogs are created and kept in fields so that later
 * callbacks can reach them. Launch extras are stored by getDataFromIntent and later acted on by
 * handleOnReady. Purchase and subscription results come back through onActivityResult, and API
 * replies come back through onResponseSuccess; both route work to the page that asked for it,
 * using a "from" extra or a request code. initial must run before any pager or navigation method,
 * because it creates those views and the four page fragments.
 */
package bst.bluelion.story.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.service.AudioPlayerService;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.utils.ShareManager;
import bst.bluelion.story.views.adapters.BottomBarAdapter;
import bst.bluelion.story.views.custom_view.NoSwipePager;
import bst.bluelion.story.views.dailogs.AddToPlayListDialog;
import bst.bluelion.story.views.dailogs.EnrollmentDialog;
import bst.bluelion.story.views.dailogs.FavoriteDialog;
import bst.bluelion.story.views.dailogs.MyPlayListDialog;
import bst.bluelion.story.views.dailogs.PlayHistoriesDialog;
import bst.bluelion.story.views.dailogs.RedeemStoryDialog;
import bst.bluelion.story.views.dailogs.ShareDialog;
import bst.bluelion.story.views.fragments.BabyInfoFragment;
import bst.bluelion.story.views.fragments.BaseFragment;
import bst.bluelion.story.views.fragments.BindingAccountFragment;
import bst.bluelion.story.views.fragments.CategoryFragment;
import bst.bluelion.story.views.fragments.DownloadListFragment;
import bst.bluelion.story.views.fragments.EventDetailFragment;
import bst.bluelion.story.views.fragments.EventFragment;
import bst.bluelion.story.views.fragments.FeedbackFragment;
import bst.bluelion.story.views.fragments.FragmentAboutUs;
import bst.bluelion.story.views.fragments.GiftListFragment;
import bst.bluelion.story.views.fragments.HistoryListFragment;
import bst.bluelion.story.views.fragments.HomeFragment;
import bst.bluelion.story.views.fragments.MyDramaFragment;
import bst.bluelion.story.views.fragments.NotificationFragment;
import bst.bluelion.story.views.fragments.PLListFragment;
import bst.bluelion.story.views.fragments.PLStoryListFragment;
import bst.bluelion.story.views.fragments.PostDetailFragment;
import bst.bluelion.story.views.fragments.ProfileFragment;
import bst.bluelion.story.views.fragments.PurchaseHisFragment;
import bst.bluelion.story.views.fragments.RechargeHistoryFragment;
import bst.bluelion.story.views.fragments.SearchingFragment;
import bst.bluelion.story.views.fragments.SeriesFragment;
import bst.bluelion.story.views.fragments.SettingFragment;
import bst.bluelion.story.views.fragments.SoundPlayerFragment;
import bst.bluelion.story.views.fragments.StoryByTypeFragment;
import bst.bluelion.story.views.fragments.StoryCategoryFragment;
import bst.bluelion.story.views.fragments.SubscribeMemberFragment;
import bst.bluelion.story.views.global.MyApplication;
import bst.bluelion.story.views.models.BabyModel;
import bst.bluelion.story.views.models.EventModel;
import bst.bluelion.story.views.models.PlaylistModel;
import bst.bluelion.story.views.models.PostModel;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.views.models.UserModel;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Main host screen built on SoundPlayerActivity, from which it inherits the player state
 * (exoPlayer, soundsList, soundPlayerFragment), the helpers and action objects, and the connection
 * flag it reads here.
 */
public class MainActivity extends SoundPlayerActivity {
    /**
     * Request codes passed to startActivityForResult by openPurchasePage and
     * openSubscribeMemberPage, and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_PURCHASE_PEARLET = 1;
    public static final int REQUEST_CODE_SUBSCRIBE_MEMBER = 2;

    /**
     * Copied from the launching intent's "from" and "data" extras. Either can become null when the
     * extra is absent, which is why handleOnReady tests them with helpers.isNull rather than
     * comparing to "".
     */
    private String actionFrom = "";
    private String extraData = "";

    /**
     * Fields for pages that other code must reach later, such as result handlers, dialogs or back
     * handling. The four pager pages are created once in setUpBottomNavigation; most of the others
     * are replaced each time their page is opened.
     */
    public HomeFragment homeFragment;
    public CategoryFragment categoryFragment;
    public SeriesFragment seriesFragment;
    public SearchingFragment searchingFragment;
    public EventFragment eventFragment;
    public EventDetailFragment eventDetailFragment;
    public BindingAccountFragment accountFragment;
    public ProfileFragment profileFragment;
    private DownloadListFragment downloadListFragment;
    private SubscribeMemberFragment subscribeMemberFragment;
    public SettingFragment settingFragment;
    public PurchaseHisFragment purchaseHisFragment;
    public PLListFragment plListFragment;
    public PLStoryListFragment plStoryListFragment;
    public NotificationFragment notificationFragment;

    /**
     * Pages 0 to 3 follow the order used in setUpBottomNavigation: home, category, event, profile.
     */
    private NoSwipePager noSwipePager;
    private BottomNavigationView navigationViewLeft;
    /**
     * Home menu item, cached in initial so that code which switches pages without a tap can move
     * the check mark by hand.
     */
    MenuItem navHome;

    /**
     * Static flag set in onCreate and cleared in onDestroy, so other code can tell whether this
     * screen is alive.
     */
    public static boolean isAppRunning;
    public RedeemStoryDialog redeemStoryDialog;
    private ProgressBar proPlay;
    private ImageView imgPlay, iv_player_status;
    private RelativeLayout rl_play_resume;
    public FavoriteDialog favoriteDialog;
    AddToPlayListDialog addToPlayListDialog;
    public MyPlayListDialog myPlayListDialog;
    public PlayHistoriesDialog playHistoryDialog;
    public EnrollmentDialog enrollmentDialog;
    private WifiManager.WifiLock wifiLock;

    /**
     * Returning true lets the bar select the tapped item. Returning false, as for the profile tab
     * when logged out, leaves the previous tab selected while the login screen opens.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
             // Each tab first asks its page to re-check connectivity and then moves the pager to
             // that page's index. An id not listed falls through to return false.
             switch (item.getItemId()) {
                case R.id.itemHome:
                    homeFragment.onCheckingConnection();
                    noSwipePager.setCurrentItem(0);
                    return true;
                case R.id.itemDashboard:
                    categoryFragment.onCheckingConnection();
                    noSwipePager.setCurrentItem(1);
                    return true;
                case R.id.itemFavorite:
                    noSwipePager.setCurrentItem(2);
                    eventFragment.onCheckingConnection();
                    return true;
                case R.id.itemProfile:
                    if (!CurrentSession.isLoggedIn) {
                        openLoginActivity();
                        return false;
                    } else {
                        String jsonData = helpers.getSharedString("user_json_object");
                        // User model has been parsed from json, use it
                        if (!canConnected && !helpers.isNull(jsonData)) {
                            Type returnType = new TypeToken<UserModel>() {}.getType();
                            CurrentSession.currentUser = new Gson().fromJson(jsonData, returnType);
                            profileFragment.setBaby();
                        }
                        // Otherwise, retrieve user's data first via API
                        else {
                            profileFragment.getUserProfile();
                        }

                        noSwipePager.setCurrentItem(3);
                        // Profile is page 3. The notification badge is refreshed on every visit to
                        // this tab.
                        if(profileFragment != null){
                            profileFragment.refreshNotification();
                        }

                        // The notification prompt is shown at most once. The flag is only set
                        // inside checkRequeiredPermissions when the prompt actually appears, so
                        // while notifications are enabled the check simply runs again on later
                        // profile visits.
                        if (!SettingPreference.getInstance().isAlreadyRequestNotification()) {
                            checkRequeiredPermissions();
                        }

                        return true;
                    }
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isAppRunning = true;
        // The login state is loaded before initial so the pages and navigation start with the
        // saved value. The intent extras are read before initial so they are already stored when
        // handleOnReady runs.
        CurrentSession.isLoggedIn = Helpers.getSharedBoolean(this, "KEY_IS_LOGINED");
        getDataFromIntent(getIntent());
        initial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WXPayEntryActivity.errCode is a static value shared with the payment callback screen.
        // After a success has been forwarded to the open enrollment payment dialog, it is set to
        // -2 so the same success is not delivered again on the next resume.
        if (WXPayEntryActivity.errCode == 0) {
            int requestCode = WXPayEntryActivity.errCode;
            if (enrollmentDialog != null && enrollmentDialog.paymentDialog != null) {
                enrollmentDialog.paymentDialog.onWechatPaySuccess(requestCode);
            }
            WXPayEntryActivity.errCode = -2;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored extras with those of the newly delivered intent and handles them at
        // once, because onCreate does not run again for it.
        super.onNewIntent(intent);
        getDataFromIntent(intent);
        handleOnReady();
    }

    private void getDataFromIntent(Intent intent) {
        // Resetting first means a null intent leaves no leftover values from an earlier intent.
        actionFrom = "";
        extraData = "";
        if (intent != null) {
            actionFrom = intent.getStringExtra("from");
            extraData = intent.getStringExtra("data");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PURCHASE_PEARLET) {
                if (intent != null) {
                    int from = intent.getIntExtra("from", 0);
                    if (from == 0) {
                        profileFragment.onGetBaby(false);
                    }
                    else if (from == 1) {
                        refreshUserProfile();
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_SUBSCRIBE_MEMBER) {
                if (intent != null) {
                    int from = intent.getIntExtra("from", 0);
                    // Any open redeem dialog is closed before the branch on "from". The from = 1
                    // branch needs seriesFragment and its bottom dialog to exist, and the 2/3
                    // branch needs eventDetailFragment, so those pages must have been opened
                    // first.
                    if (redeemStoryDialog != null) {
                        redeemStoryDialog.dismiss();
                    }
                    if (from == 0) {
                        profileFragment.refreshData();
                    }
                    else if (from == 1) {
                        seriesFragment.redeemStoryBottomDialog.dismiss();
                        seriesFragment.refreshSeries();
                    }
                    else if (from == 4) {
                        soundPlayerFragment.reStartPlayer();
                    }
                    else if (from == 2 || from == 3){
                        eventDetailFragment.setViewData();
                    }
                }
            }
            else if (requestCode == 46) {
                noSwipePager.setCurrentItem(3);
                if(profileFragment != null && !profileFragment.isAlreadyInit){
                    profileFragment.setBaby();
                    MenuItem navProfile = navigationViewLeft.getMenu().findItem(R.id.itemProfile);
                    navHome.setChecked(false);
                    navProfile.setChecked(true);
                }
            }
        }
    }

    /**
     * Asks the inherited action object to reload the user profile; the reply is handled outside
     * this class.
     */
    public void refreshUserProfile() {
        action.actionGetUserProfile(false);
    }
    
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && noSwipePager.getCurrentItem() != 0) {
            noSwipePager.setCurrentItem(0);
            navHome.setChecked(true);
        }
        else {
            if (isPlayerPageShowing()) {
                soundPlayerFragment.hideView();
            }
            else {
                if (noSwipePager.getCurrentItem() == 3 && profileFragment != null) {
                    profileFragment.refreshData();
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * For fragments' own back buttons. It calls the base back handling directly, skipping the home
     * redirect and player collapse in onBackPressed, but keeps the profile refresh.
     */
    public void onFragmentBackPressed() {
        if (noSwipePager.getCurrentItem() == 3 && profileFragment != null) {
            profileFragment.refreshData();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Playback is torn down before super.onDestroy so the service and player do not outlive
        // this screen.
        isAppRunning = false;
        stopPlayStory();
        super.onDestroy();
    }

    public void stopPlayStory() {
        // The service is unbound before it is stopped so that stopService can end it. After
        // release the player cannot be used again.
        doUnbindAudioPlayerService();
        stopService(new Intent(this, AudioPlayerService.class));
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs every time the screen leaves the foreground, so playback history is saved even if
        // the process is later killed.
        recordPlayedStoryHistory();
    }

    @Override
    public void initial() {
        super.initial();
        CurrentSession.LOGIN_TYPE = Helpers.getSharedString(this, "LOGIN_QQ");
        isEnglish = Helpers.isEnglish();
        imgPlay = findViewById(R.id.imgPlay);
        iv_player_status = findViewById(R.id.iv_player_status);
        proPlay = findViewById(R.id.progressBar);
        rl_play_resume = findViewById(R.id.rl_play_resume);
        navigationViewLeft = findViewById(R.id.bottomNavLeft);
        navigationViewLeft.setOnNavigationItemSelectedListener(navigationListener);
        soundPlayerFragment = (SoundPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.sound_player_fragment);
        noSwipePager = findViewById(R.id.noSwipePager);
        slidingUpPanelLayout = findViewById(R.id.slidingUpPanelLayout);
        navHome = navigationViewLeft.getMenu().findItem(R.id.itemHome);

        // A limit of 3 keeps all four pages alive whatever page is current, so their public
        // fragment fields stay attached and callable. Paging is disabled so only the bottom bar
        // changes pages.
        noSwipePager.setOffscreenPageLimit(3);
        noSwipePager.setPagingEnabled(false);

        setUpBottomNavigation();

        // View elevation exists from Lollipop on. The player bar at 101 is drawn above the bar
        // shadow at 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.iv_bottom_bar_top_shadow).setZ(100f);
            rl_play_resume.setZ(101f);
        }

        rl_play_resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full player opens only when the player fragment exists and the inherited
                // queue has at least one sound; otherwise a toast explains there is nothing to
                // play.
                if (soundPlayerFragment != null && soundsList.size() > 0) {
                    showMediaPlayerPage();
                }
                else {
                    helpers.showToast(getString(R.string.msg_no_story_to_play));
                }
            }
        });

        // One-shot listener. Screen coordinates are only valid after layout, so the cover image's
        // position is written into playerProgressPosition on the first layout pass, and the
        // listener then removes itself so later layouts do not overwrite it.
        imgPlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgPlay.getLocationOnScreen(playerProgressPosition);
                imgPlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Waits 1000 ms on the calling (main) thread's looper before checking. The "already requested"
     * flag is saved only when the settings prompt is actually shown.
     */
    private void checkRequeiredPermissions() {
        new Handler().postDelayed(() -> {
            if(!isNotificationEnabled()){
                openNotificationSetting();
                SettingPreference.getInstance().setIsAlreadyRequestNotification(true);
            }
        },1000);
    }

    private boolean isNotificationEnabled(){
        return NotificationManagerCompat.from(this).areNotificationsEnabled();
    }

    /**
     * The order of addFragments calls sets the page indices 0 to 3 that setCurrentItem uses
     * throughout this class.
     */
    private void setUpBottomNavigation() {
        homeFragment = new HomeFragment();
        categoryFragment = new CategoryFragment();
        eventFragment = new EventFragment();
        profileFragment = new ProfileFragment();

        BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getSupportFragmentManager());
        bottomBarAdapter.addFragments(homeFragment);
        bottomBarAdapter.addFragments(categoryFragment);
        bottomBarAdapter.addFragments(eventFragment);
        bottomBarAdapter.addFragments(profileFragment);

        noSwipePager.setAdapter(bottomBarAdapter);
    }

    public void openSeriesPage(int id) {
        // While the current series page is downloading, that same instance is re-added so its
        // download is kept. In that case the requested id is not applied and the old series is
        // shown.
        if (seriesFragment == null || !seriesFragment.isDownloading()) {
            seriesFragment = SeriesFragment.newInstance(id);
        }
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, seriesFragment);
    }

    public void openDownloadList() {
        // Created once and re-added on each call, so the list keeps its state between visits.
        if (downloadListFragment == null) {
            downloadListFragment = DownloadListFragment.newInstance();
        }
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, downloadListFragment);
    }

    public void openMyPlist() {
        plListFragment = PLListFragment.newInstance();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, plListFragment);
    }

    public void openPLStoryInProfile(PlaylistModel plModel) {
        // Same reuse rule as openSeriesPage: a playlist page that is downloading is kept and
        // plModel is ignored.
        if (plStoryListFragment == null || !plStoryListFragment.isDownloading()) {
            plStoryListFragment = PLStoryListFragment.newInstance(plModel);
        }
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, plStoryListFragment);
    }

    public void openBabyInfoPage(BabyModel baby, int from) {
        BabyInfoFragment babyInfoFragment = BabyInfoFragment.newInstance(baby, from);
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, babyInfoFragment);
    }

    public void openStoryCategory(String title, int categoryId, boolean allowBabyFilter) {
        StoryCategoryFragment categoryFragment = StoryCategoryFragment.newInstance(title, categoryId, allowBabyFilter);
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, categoryFragment);
    }

    public void openStoryByTypePage(String type) {
        StoryByTypeFragment storyByTypeFragment = StoryByTypeFragment.newInstance(type);
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, storyByTypeFragment);
    }

    public void openEventDetailFragment(EventModel event) {
        // Kept in a field because a subscription result with from 2 or 3 calls setViewData on it.
        eventDetailFragment = EventDetailFragment.newInstance(event);
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, eventDetailFragment);
    }

    public void openPostDetailFragment(PostModel post) {
        PostDetailFragment postDetailFragment = PostDetailFragment.newInstance(post);
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, postDetailFragment);
    }

    public void addFragment(Fragment fragment) {
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, fragment);
    }

    public void openSettingPage() {
        settingFragment = new SettingFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, settingFragment);
    }

    public void openSubscribeMemberPage(int from) {
        // "extra-from" tells the subscription screen which caller opened it. That screen is
        // expected to echo a "from" extra back, which onActivityResult uses to refresh the right
        // page.
        Intent intent = new Intent(this, SubscribeMemberActivity.class);
        intent.putExtra("extra-from", from);
        startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE_MEMBER);
    }

    public void openHistoryPage() {
        HistoryListFragment historyPageFragment = new HistoryListFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, historyPageFragment);
    }

    public void openBindingPage() {
        accountFragment = new BindingAccountFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, accountFragment);
    }

    public void openDramaPage(boolean isCamp) {
        // A programmatic page change does not update the bottom bar, so the event item is checked
        // by hand and home unchecked. isCamp selects sub-page 1, otherwise sub-page 0. Data is
        // reloaded only if the event page has not yet initialized.
        MenuItem navEvent = navigationViewLeft.getMenu().findItem(R.id.itemFavorite);
        navHome.setChecked(false);
        navEvent.setChecked(true);
        noSwipePager.setCurrentItem(2);
        if (eventFragment != null && !eventFragment.isAlreadyInit) {
            eventFragment.reloadData();
        }
        if (eventFragment != null) {
            eventFragment.setCurrentPagePosition(isCamp? 1 : 0);
        }
    }

    public void backToHome() {
        // Mirror of the profile switch in onActivityResult: the check mark moves from profile to
        // home and the pager returns to page 0.
        MenuItem navProfile = navigationViewLeft.getMenu().findItem(R.id.itemProfile);
        navProfile.setChecked(false);
        navHome.setChecked(true);
        noSwipePager.setCurrentItem(0);
    }

    public void openMyDramaPage() {
        MyDramaFragment myDramaFragment = new MyDramaFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, myDramaFragment);
    }

    public void openSearchingPage() {
        searchingFragment = new SearchingFragment();
        // Search, recharge history, notifications, purchase history and gifts go into
        // searching_container; the other detail pages use rl_fragment_container.
        helpers.addFragment(getSupportFragmentManager(), R.id.searching_container, searchingFragment);
    }

    public void openRechargeHistoryPage() {
        RechargeHistoryFragment rechargeHistoryFragment = new RechargeHistoryFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.searching_container, rechargeHistoryFragment);
    }

    public void openFeedbackPage() {
        FeedbackFragment feedbackPageFragment = new FeedbackFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, feedbackPageFragment);
    }

    public void openAboutUsPage() {
        FragmentAboutUs aboutUsPageFragment = new FragmentAboutUs();
        helpers.addFragment(getSupportFragmentManager(), R.id.rl_fragment_container, aboutUsPageFragment);
    }

    public void showRedeemStoryDialog(StoryModel storyModel, RedeemStoryDialog.OnPurchaseCompleteListener listener, int from) {
        // One dialog is reused across calls, so each call's from and item replace the previous
        // ones. The same field is dismissed in onActivityResult after a subscription result. The
        // item is applied after show().
        if(redeemStoryDialog == null){
            redeemStoryDialog = new RedeemStoryDialog(this);
        }

        redeemStoryDialog.setFrom(from);

        redeemStoryDialog.show();

        redeemStoryDialog.setItem(storyModel, listener);
    }

    public void showRedeemStoryDialog(String demoUrl, List<StoryModel> selectedStories, RedeemStoryDialog.OnPurchaseCompleteListener listener, int from) {
        // Same reuse as the single-story overload, but for several selected stories plus a demo
        // URL.
        if(redeemStoryDialog == null){
            redeemStoryDialog = new RedeemStoryDialog(this);
        }

        redeemStoryDialog.setFrom(from);

        redeemStoryDialog.show();

        redeemStoryDialog.setItems(demoUrl, selectedStories, listener);
    }

    public void openPurchasePage(int from) {
        // Like openSubscribeMemberPage, but the result is matched against
        // REQUEST_CODE_PURCHASE_PEARLET.
        Intent intent = new Intent(this, PurchasePearletActivity.class);
        intent.putExtra("extra-from", from);
        startActivityForResult(intent, REQUEST_CODE_PURCHASE_PEARLET);
    }

    public void openNotificationPage() {
        notificationFragment = new NotificationFragment();
        helpers.addFragment(getSupportFragmentManager(), R.id.searching_container, notificationFragment);
    }

    public void openPurchaseHisPage(boolean pearlet, String demoUrl) {
        purchaseHisFragment = PurchaseHisFragment.getInstance(pearlet, demoUrl);
        helpers.addFragment(getSupportFragmentManager(), R.id.searching_container, purchaseHisFragment);
    }

    public void openGiftPage(String url) {
        GiftListFragment giftListFragment = GiftListFragment.getInstance(url);
        helpers.addFragment(getSupportFragmentManager(), R.id.searching_container, giftListFragment);
    }

    @Override
    public void onUpdateMaxSoundDuration(int maxValue) {
        // The maximum must match the track length so the progress values sent later fill the bar
        // proportionally.
        proPlay.setMax(maxValue);
    }

    @Override
    public void onSoundPlayerProgressUpdate(int progressValue) {
        proPlay.setProgress(progressValue);
    }

    @Override
    protected void onUpdateChangePlayerImage(String imageUrl) {
        // Center-crop and then circle-crop give a round thumbnail. DiskCacheStrategy.RESOURCE
        // caches the transformed image. The application context ties the load to the app's
        // lifetime rather than this screen's.
        RequestOptions simpleCenter = new RequestOptions().transforms(new CenterCrop(), new CircleCrop());
        Glide.with(MyApplication.mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE).apply(simpleCenter).into(imgPlay);
    }

    @Override
    public void onUpdatePlayerStatus(boolean isPlaying) {
        // Maps the playing flag to one of two status icons: true shows ic_play_resume, false shows
        // ic_pause.
        if (isPlaying) {
            iv_player_status.setImageResource(R.drawable.ic_play_resume);
        }
        else {
            iv_player_status.setImageResource(R.drawable.ic_pause);
        }
    }

    public void showFavoriteDialog() {
        // A new dialog is created on every call and stored so other code can reach the instance
        // that is showing.
        favoriteDialog = new FavoriteDialog();
        favoriteDialog.show(getSupportFragmentManager(), "Open Favorite Dialog");
    }

    @Override
    public void onChangeLanguage(boolean isEnglish) {
        // Only forwarded while the full player page is visible; otherwise nothing is updated.
        if (isPlayerPageShowing()) {
            soundPlayerFragment.updateToggleLanguageView(isEnglish);
        }
    }

    @Override
    public void onPlayerChangeStory(StoryModel storyModel) {
        // Only a visible series page highlights the newly playing story, identified by its id.
        if (seriesFragment != null && seriesFragment.isVisible()) {
            seriesFragment.refreshPlayingStory(storyModel.id);
        }
    }

    public void showAddToMyPlaylistDialog(StoryModel item) {
        // Kept in a field so that playlist replies for request codes 9 and 10 in onResponseSuccess
        // can reach the dialog.
        addToPlayListDialog = AddToPlayListDialog.newInstance(item);
        addToPlayListDialog.show(getSupportFragmentManager(), "AddToPlayListDialog");
    }

    public void showMyPlaylistDialog() {
        // Playlist and history dialogs are created once and shown again on later calls.
        if (myPlayListDialog == null) {
            myPlayListDialog = new MyPlayListDialog();
        }
        myPlayListDialog.show(getSupportFragmentManager(), "MyPlayListDialog");
    }

    public void showMyPlayHistoriesDialog() {
        if (playHistoryDialog == null) {
            playHistoryDialog = new PlayHistoriesDialog();
        }
        playHistoryDialog.show(getSupportFragmentManager(), "PlayHistoriesDialog");
    }

    public void showEnrollmentDialog(EventModel eventModel, int prdId, EnrollmentDialog.CallbackListener listener) {
        // A fresh, non-cancelable dialog is created on every call. onResume reaches its
        // paymentDialog through this field to report a WeChat payment success.
        enrollmentDialog = new EnrollmentDialog(this);
        enrollmentDialog.setItem(eventModel);
        enrollmentDialog.setEnrollType(prdId);
        enrollmentDialog.setCancelable(false);
        enrollmentDialog.setListener(listener);
        enrollmentDialog.show();
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        if (response.code() == 200) {
            try {
                if (requestCode == 9) {
                    JSONObject parentJsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    // getString returns the "playlists" array as JSON text, which Gson then parses
                    // into the list. If both playlist dialogs are showing, both receive it.
                    String jsonData = parentJsonObject.getString("playlists");
                    Type returnType = new TypeToken<List<PlaylistModel>>() {}.getType();
                    List<PlaylistModel> getPlaylistResponse = new Gson().fromJson(jsonData, returnType);
                    if (addToPlayListDialog != null && addToPlayListDialog.isShowing()) {
                        addToPlayListDialog.setPlaylistSource(getPlaylistResponse);
                    }
                    if (myPlayListDialog != null && myPlayListDialog.isShowing()) {
                        myPlayListDialog.setPlaylistSource(getPlaylistResponse);
                    }
                }
                else if (requestCode == 10) {
                    JSONObject parentJsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    String status = parentJsonObject.getString("status");
                    // The dialog is notified only when the status field is exactly "success"; any
                    // other value is ignored.
                    if (status.equals("success")) {
                        if (addToPlayListDialog != null) {
                            addToPlayListDialog.onAddedToPlaylist();
                        }
                    }
                }
                else if (requestCode == 26) {
                    // The whole body is parsed as one story and sent to the player. The toast
                    // covers the case where Gson yields null.
                    JSONObject parentJsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    Type returnType = new TypeToken<StoryModel>() {}.getType();
                    StoryModel storyModel = new Gson().fromJson(parentJsonObject.toString(), returnType);
                    if (storyModel != null) {
                        openPlaySoundFragment(storyModel, false);
                    }
                    else {
                        helpers.showToast(R.string.msg_no_story_to_play);
                    }
                }
                else if(requestCode == 42){
                    soundPlayerFragment.onRechargePearletSuccess();
                }
                else if(requestCode == 44){
                    JSONObject parentJsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    Type returnType = new TypeToken<StoryModel>() {}.getType();
                    StoryModel model = new Gson().fromJson(parentJsonObject.toString(), returnType);
                    soundPlayerFragment.updateStoryDesc(model);
                }
                else if(requestCode == 41) {
                    // The raw JSON text is stored in the session, and reading it is left to other
                    // code.
                    CurrentSession.randomStoriesData = action.getGson().toJson(response.body());
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onShare(StoryModel item) {
        // The two share targets use different WeChat scenes, as the inline comments say; both go
        // through shareToWechat.
        ShareDialog shareDialog = new ShareDialog();
        shareDialog.setCallBack(new ShareDialog.UpdateDeleteBabyCallBack() {
            @Override
            public void onShareToWechat() {
                // WeChat chat session
                shareToWechat(item, SendMessageToWX.Req.WXSceneSession);
            }

            @Override
            public void onShareToGroup() {
                // WeChat moments timeline
                shareToWechat(item, SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        shareDialog.show(getSupportFragmentManager(), "Show share dialog");
    }

    private void shareToWechat(StoryModel item, int scene) {
        // The shared link is built from the story id plus the API locale as a query parameter.
        // Title, description and image come from the same story.
        ShareManager shareManager = new ShareManager(this);
        String story = "http://share-host.example/story/" + item.id + "?locale=" + Helpers.getLocaleForApi();
        shareManager.share(item.title, item.description, story, item.getImage(), scene);
    }

    /**
     * Only "action_from_notification" is handled. The data must be a JSON object with
     * "referenceId", "type" and "id". For example, {"id":5,"type":"Story","referenceId":12} plays
     * story 12 and marks notification 5 as read. The stored fields are cleared only after all
     * three keys are read, so a parse failure leaves them in place.
     */
    public void handleOnReady() {
        if (!helpers.isNull(actionFrom)) {
            if (actionFrom.equals("action_from_notification")) {
                try {
                    JSONObject object = new JSONObject(extraData);
                    int referenceId = object.getInt("referenceId");
                    openNotification(object.getString("type"), referenceId);
                    // Read notification
                    action.actionReadNotification(object.getInt("id"));
                    actionFrom = "";
                    extraData = "";
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unrecognized types do nothing. Posts and events are requested through homeFragment's action
     * object rather than opened directly.
     */
    public void openNotification(String type, int referenceId) {
        switch (type){
            case "Story":
                openPlaySoundFragment(referenceId);
                break;

            case "Drama Post":
            case "Camp Post":
                homeFragment.action.actionGetPostDetail(referenceId);
                break;

            case "Drama Event":
            case "Camp Event":
                homeFragment.action.actionGetEventDetail(referenceId);
                break;
        }
    }

    @Override
    public void handleOnConnectionChangedForFragment() {
        // getFragments lists every fragment this manager holds, both pager pages and stacked
        // pages. They are visited from the last entry to the first, and only BaseFragment
        // subclasses are asked to re-check connectivity.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            Fragment f = fragmentList.get(i);
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).onCheckingConnection();
            }
        }
    }

    private void openNotificationSetting() {
        // The dialog cannot be dismissed by touching outside, so one of its two buttons must be
        // chosen; Cancel simply closes it. From Android O on, the settings screen reads the
        // package from the "android.provider.extra.APP_PACKAGE" extra; older versions are given
        // "app_package" and "app_uid".
        new AlertDialog.Builder(this)
            .setMessage(R.string.allow_notification)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    } else {
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                    }
                    startActivity(intent);
                }
            })
        .setNegativeButton(R.string.cancel, null)
        .show();
    }
}
