/*
 * Shows the signed-in user's profile tab: listening stats, pearlet balance, a horizontal list of
 * babies, a membership card and a three-column menu grid whose taps are routed to other pages
 * through MainActivity. initial() binds the views and requests the user profile. When the reply
 * with request code 42 succeeds, setBaby() fills every view from CurrentSession.currentUser rather
 * than from the response body, then setProfile() rebuilds the membership card. Adding a baby goes
 * through RegisterActivity and comes back through onActivityResult, which requests the profile
 * again. The settings icon sits behind a dial check that must be passed before the settings page
 * opens.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.SettingPreference;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.activities.RegisterActivity;
import bst.bluelion.story.views.adapters.AdapterBaby;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.models.BabyModel;
import bst.bluelion.story.views.models.ProfileModel;

import com.dualcores.swagpoints.SwagPoints;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the click listener for every header control and as the menu grid's callback, so onClick
 * and onProfileMenuClick handle all user taps on this screen.
 */
public class ProfileFragment extends BaseFragment implements AdapterProfileMenu.AdapterProfileCallBack, View.OnClickListener {
    /**
     * Request code used when starting RegisterActivity and matched again in onActivityResult.
     */
    public static final int REQUEST_ADD_BABY = 1;
    private RecyclerView rcListBaby;
    private RecyclerView rlv_grid;
    private LinearLayout llFavorite;
    private View ic_add_baby, llSub;
    private ImageViewClickable imgSetting, imgNotification;
    private RelativeLayout rl_card_vip_member;
    private TextView tvListen, tvFavorite, tvCharge, tvTime, tv_pearlet;
    /**
     * setBaby points this at the same list object held by CurrentSession.currentUser, so
     * updateList also writes through to the session's list.
     */
    private List<BabyModel> listBaby;
    /**
     * Nicknames of the current babies, handed to RegisterActivity when a baby is added; null until
     * setBaby has run.
     */
    private ArrayList<CharSequence> listNameBaby;
    /**
     * Becomes true the first time setBaby runs with a logged-in user and is never reset in this
     * class.
     */
    public boolean isAlreadyInit = false;
    private RecyclerView.Adapter adapter;
    private ProfileModel.TopProfile topProfileModel;
    /**
     * Adapter position of the baby tapped last; updateList replaces the entry at this index.
     */
    private int pos;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of fragment_profile must be a RelativeLayout, otherwise this cast throws.
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile, container, false);
        initial();
        return containerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) this.activity;
    }

    @Override
    public void initial() {
        super.initial();
        rlv_grid = containerView.findViewById(R.id.rlv_grid);
        llFavorite = containerView.findViewById(R.id.llFavorite);
        rcListBaby = containerView.findViewById(R.id.rc_list_baby);
        tvListen = containerView.findViewById(R.id.tvListen);
        tvFavorite = containerView.findViewById(R.id.tvFavorite);
        tvCharge = containerView.findViewById(R.id.tvCharge);
        tvTime = containerView.findViewById(R.id.tvTime);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcListBaby.setLayoutManager(llm);
        ic_add_baby = containerView.findViewById(R.id.ic_add_baby);
        imgSetting = containerView.findViewById(R.id.imgSetting);
        imgNotification = containerView.findViewById(R.id.imgNotification);
        tv_pearlet = containerView.findViewById(R.id.tv_pearlet);
        rl_card_vip_member = containerView.findViewById(R.id.rl_card_vip_member);

        // Three columns; the position of the tapped cell comes back through onProfileMenuClick.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        rlv_grid.setLayoutManager(gridLayoutManager);
        rlv_grid.setAdapter(new AdapterProfileMenu(this));

        refreshNotification();

        llFavorite.setOnClickListener(this);
        ic_add_baby.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        imgNotification.setOnClickListener(this);
        tvCharge.setOnClickListener(this);
        // Runs after every view and listener is bound, because the success path ends in setBaby,
        // which writes into those views.
        getUserProfile();
    }

    /**
     * Uses the notification count stored in preferences, while setBaby uses the server's
     * unreadNotifications, so whichever runs last decides which icon shows.
     */
    public void refreshNotification(){
        imgNotification.setImageResource(SettingPreference.getInstance().getNotification() > 0 ? R.drawable.ic_button_profile_chat_dot : R.drawable.ic_button_profile_chat);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        // Any delivered response marks the connection as up, even one whose status is not 200.
        helpers.actionShared("KEY_CONNECTION", true);
        if (response.code() == 200) {
            // 42 is the only request code this fragment reacts to, and only that reply refreshes
            // the screen.
            if (requestCode == 42) {
                setBaby();
            }
        }
    }

    @Override
    public void onResponseError(Throwable e) {
        // Only a connect failure turns the shared flag off; any other error leaves it as it was.
        if (e.getMessage() != null && e.getMessage().contains("Failed to connect")) {
            helpers.actionShared("KEY_CONNECTION", false);
        }
    }

    public void setBaby() {
        // Without a login there is no current user to read, so nothing changes and isAlreadyInit
        // stays false.
        if (!CurrentSession.isLoggedIn) return;
        isAlreadyInit = true;
        listBaby = new ArrayList<>();
        listNameBaby = new ArrayList<>();

        // Replaces the empty list created just above with the session's own list object.
        listBaby = CurrentSession.currentUser.listBaby;
        topProfileModel = CurrentSession.currentUser.topProfile;
        tvListen.setText(String.valueOf(topProfileModel.totalStoriesListens));
        tvTime.setText(String.valueOf(topProfileModel.totalTimeListens));
        tvFavorite.setText(String.valueOf(topProfileModel.totalFavorite));
        tv_pearlet.setText(String.valueOf(CurrentSession.currentUser.getTotalPearlet()));

        for (int i = 0; i < listBaby.size(); i++) {
            listNameBaby.add(listBaby.get(i).nickname);
        }

        adapter = new AdapterBaby(getActivity(), listBaby, new AdapterBaby.ListenerCallback() {
            @Override
            public void onItemClick(View view, Object data, int pos) {
                // Remembered for updateList, which swaps out the entry at this index.
                ProfileFragment.this.pos = pos;
                mainActivity.openBabyInfoPage((BabyModel) data, listBaby.size());
            }
        });
        rcListBaby.setAdapter(adapter);

        // Exactly three babies hides the add button, and any other count, zero included, shows it.
        // For example, 2 babies show the button and 3 hide it.
        if (listBaby.size() == 3) {
            ic_add_baby.setVisibility(View.GONE);
        } else {
            ic_add_baby.setVisibility(View.VISIBLE);
        }
        // Two or more babies get the taller dimension, and zero or one get the normal one.
        // requestLayout is needed because setting LayoutParams.height alone does not re-measure
        // the view.
        if (listBaby.size() > 1) {
            rcListBaby.getLayoutParams().height = (int) mainActivity.getResources().getDimension(R.dimen.size_of_baby_re_bigger_1);
            rcListBaby.requestLayout();
        } else {
            rcListBaby.getLayoutParams().height = (int) mainActivity.getResources().getDimension(R.dimen.size_of_baby_re);
            rcListBaby.requestLayout();
        }
        // Uses the server's unread count, which overrides the icon that refreshNotification set
        // from preferences.
        imgNotification.setImageResource(CurrentSession.currentUser.unreadNotifications > 0 ? R.drawable.ic_button_profile_chat_dot : R.drawable.ic_button_profile_chat);
        setProfile();
    }

    public void getUserProfile() {
        action.actionGetUserProfile(false);
    }

    private void setProfile() {
        // Cleared first because each View.inflate below attaches into this container, and without
        // clearing, every refresh would stack another card.
        rl_card_vip_member.removeAllViews();
        View view = null;
        if (CurrentSession.currentUser.isVip()) {
            // Given a non-null root, View.inflate attaches the layout and returns that root, so
            // view is rl_card_vip_member itself and the lookups below search inside it.
            view = View.inflate(mainActivity, R.layout.frame_profile_member_gold, rl_card_vip_member);
            TextView tv_member_vip_plan = view.findViewById(R.id.tv_member_vip_plan);
            TextView tv_member_vip_expired = view.findViewById(R.id.tv_member_vip_expired);
            String str = "";
            // A vip type that matches none of the three cases leaves the plan label as an empty
            // string.
            switch (CurrentSession.currentUser.vip.vipType) {
                case MONTHLY:
                    str = mainActivity.getResources().getString(R.string.str_monthly);
                    break;
                case QUATERLY:
                    str = mainActivity.getResources().getString(R.string.str_quarterly);
                    break;
                case YEARLY:
                    str = mainActivity.getResources().getString(R.string.str_yearly);
                    break;
            }
            tv_member_vip_plan.setText(str);
            // valid_till is a format pattern, and its placeholder receives the expiry time as
            // formatted by helpers.convertTimestamp.
            tv_member_vip_expired.setText(String.format(GetResourceUtils.getString(mainActivity, R.string.valid_till), helpers.convertTimestamp(CurrentSession.currentUser.vip.invalidTime)));
        } else {
            view = View.inflate(mainActivity, R.layout.frame_profile_member_normal, rl_card_vip_member);
        }

        if (view == null) return;
        // Both card layouts must contain llSub. It is looked up again on every rebuild, so onClick
        // compares against the current card's view.
        llSub = view.findViewById(R.id.llSub);
        llSub.setOnClickListener(this);
    }

    public void refreshData() {
        // Same request as onGetBaby; the screen refreshes when the code-42 reply arrives.
        onGetBaby(false);
    }

    @Override
    public void onProfileMenuClick(int position) {
        // Positions follow the cell order of AdapterProfileMenu, and a position outside 0 to 5
        // does nothing.
        switch (position){
            case 0://my plist
                mainActivity.openMyPlist();
                break;
            case 1://download list
                mainActivity.openDownloadList();
                break;
            case 2://my listening history
                mainActivity.openHistoryPage();
                break;
            case 3://purchase history
                mainActivity.openPurchaseHisPage(false, "");
                break;
            case 4://my drama
                mainActivity.openMyDramaPage();
                break;
            case 5://recharge history
                mainActivity.openRechargeHistoryPage();
                break;

        }
    }

    @Override
    public void onClick(View v) {
        if (v == llFavorite) {
            // The favorites dialog opens only when hasConnection reports a connection.
            if (!hasConnection()) return;
            mainActivity.showFavoriteDialog();
        } else if (v == ic_add_baby) {
            showAddBabyPage();
        } else if (v == imgNotification) {
            // The stored count is cleared before refreshNotification, so the icon loses its dot
            // before the page opens.
            SettingPreference.getInstance().clearNotification();
            refreshNotification();
            mainActivity.openNotificationPage();
        } else if (v == imgSetting) {
            showConfirmParentDialog();
        } else if (v == tvCharge) {
            mainActivity.openPurchasePage(0);
        } else if (v == llSub) {
            // llSub exists only after setProfile has run, so this branch cannot match before then.
            mainActivity.openSubscribeMemberPage(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add-baby flow is handled, and in that case the intent
        // is expected to carry a message extra.
        if (requestCode == REQUEST_ADD_BABY && resultCode == Activity.RESULT_OK) {
            String message = data.getStringExtra("message");
            helpers.showToast(message);
            onGetBaby(false);
        }
    }

    /**
     * The create argument is not read, so both values send the same profile request.
     */
    public void onGetBaby(boolean create) {
        action.actionGetUserProfile(false);
    }

    /**
     * setBaby must have run first so that listBaby and adapter exist, and pos must come from an
     * earlier baby tap.
     */
    public void updateList(BabyModel data) {
        listBaby.set(pos, data);
        adapter.notifyDataSetChanged();
    }

    private void showAddBabyPage() {
        Intent intent = new Intent(mainActivity, RegisterActivity.class);
        intent.putExtra("EXTRA_IS_CREATE_BABY", true);
        // The extra is left out when there are no babies yet or when setBaby has not run.
        if (listNameBaby != null && listNameBaby.size() > 0)
            intent.putCharSequenceArrayListExtra("EXTRA_LIST_NAME_BABY", listNameBaby);
        startActivityForResult(intent, REQUEST_ADD_BABY);

    }

    private void showConfirmParentDialog() {
        // Reset for every new dialog so the guard in onStopTrackingTouch can open settings once
        // per dialog.
        isSuccess = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, R.style.ToastDialog);
        View view = getLayoutInflater().inflate(R.layout.frame_confirm_parent_dialog, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        swagPoints = view.findViewById(R.id.seekBar);
        imgArrow = view.findViewById(R.id.imgArrow);
        imgClose = view.findViewById(R.id.imgClose);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        // Random target from helpers. It is shown in the subtitle and later compared with the dial
        // reading.
        int clockwise = helpers.getRandomConfirmParent();
        tvSubTitle.setText(String.format(mainActivity.getResources().getString(R.string.str_move_clockwise), String.valueOf(clockwise)));
        dialog.show();

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        swagPoints.setOnSwagPointsChangeListener(new SwagPoints.OnSwagPointsChangeListener() {
            @Override
            public void onPointsChanged(SwagPoints swagPoints, int points, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SwagPoints swagPoints) {

            }

            @Override
            public void onStopTrackingTouch(SwagPoints swagPoints) {
                int answer = swagPoints.getPoints();
                // A reading of 0 counts as no answer and brings the hint arrow back; a positive
                // reading hides the arrow and is checked against the target.
                if (answer > 0) {
                    imgArrow.setVisibility(View.GONE);
                    // Accept the answer within 10 points of the requested value
                    if ((answer - clockwise <= 10) && (answer - clockwise >= -10)) {
                        // For example, a target of 120 accepts any reading from 110 to 130, while
                        // 131 leaves the dialog open for another try.
                        dialog.dismiss();
                        // Makes sure settings opens at most once per dialog, even if a later drag
                        // also ends inside the range.
                        if (!isSuccess) {
                            isSuccess = true;
                            mainActivity.openSettingPage();
                        }
                    }
                } else {
                    imgArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Dialog state shared with the listeners created in showConfirmParentDialog and rebound each
     * time that dialog opens.
     */
    boolean isSuccess;
    SwagPoints swagPoints;
    ImageView imgArrow, imgClose;
    TextView tvSubTitle;
    final int MONTHLY = 1;
    final int QUATERLY = 2;
    final int YEARLY = 3;

}
