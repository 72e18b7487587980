/*
 * Shows one event passed in as a Serializable argument and handles enrolling in it. A camp hides
 * the rules, prices, bottom bar and subscribe banner; a drama shows prices and two enroll options,
 * normal and VIP. Clicks go through onEnrollClickListener, which sends a logged-out user to login
 * and a non-VIP user to the subscription page. After either returns OK, onActivityResult calls
 * checkIsVIP to reset which options show. Enrolling itself happens in a dialog shown by
 * MainActivity, which calls back onEnrollSuccessListener.
 */
package bst.bluelion.story.views.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.LoginActivity;
import bst.bluelion.story.views.activities.SubscribeMemberActivity;
import bst.bluelion.story.views.dailogs.EnrollmentDialog;
import bst.bluelion.story.views.models.EventModel;

public class EventDetailFragment extends BaseBackFragment implements View.OnClickListener, EnrollmentDialog.CallbackListener {
    private static final String EXTRA_EVENT_ITEM = "EXTRA_EVENT_ITEM";
    private ImageView iv_picture;
    private TextView tv_name;
    private TextView tv_date;
    private TextView tv_address;
    private TextView tv_description;
    private TextView tv_rule;
    private TextView tv_enroll_price;
    private TextView tv_vip_enroll_price;
    private View rl_enroll;
    private View rl_vip_enroll;
    private View tv_rule_tag;
    private View llBottom;
    private View shadow;
    private View rl_subscribe;
    private TextView tv_description_tag;
    private View btn_subscribe_vip;

    /**
     * Set once in onCreate from the arguments; setViewData and isCamp dereference it, so the
     * fragment must be created through newInstance.
     */
    private EventModel item;

    public EventDetailFragment() {
    }

    public static EventDetailFragment newInstance(EventModel item) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_EVENT_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            item = (EventModel) bundle.getSerializable(EXTRA_EVENT_ITEM);
        }
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_event_detail;
    }

    @Override
    public String getTitle() {
        return getResources().getString(isCamp() ? R.string.camp_detail_title : R.string.event_detail_title);
    }

    /**
     * One listener serves all three buttons, checking login first so that no button acts for a
     * logged-out user.
     */
    private View.OnClickListener onEnrollClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!CurrentSession.isLoggedIn) {
                Intent login = new Intent(getActivity(), LoginActivity.class);
                login.putExtra("OPEN_FROM", "FROM_OTHER_PAGE");
                // 46 is the request code that onActivityResult matches to re-check VIP status
                // after a successful login.
                startActivityForResult(login, 46);
            } else {
                if (view == rl_vip_enroll) {
                    // A logged-in user without a valid VIP subscription is sent to the subscribe
                    // page instead of the VIP enrollment dialog.
                    if (CurrentSession.currentUser == null || !CurrentSession.currentUser.isVipValid()) {
                        mainActivity.openSubscribeMemberPage(3);
                    } else {
                        // The dialog gets 2 for VIP enrollment and 1 for normal enrollment, with
                        // this fragment as the callback for success.
                        mainActivity.showEnrollmentDialog(item, 2, EventDetailFragment.this);
                    }
                } else if (view == rl_enroll) {
                    mainActivity.showEnrollmentDialog(item, 1, EventDetailFragment.this);
                } else if (view == btn_subscribe_vip) {
                    Intent subscriptionIntent = new Intent(getActivity(), SubscribeMemberActivity.class);
                    subscriptionIntent.putExtra("extra-from", 2);
                    startActivityForResult(subscriptionIntent, 2);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login (46) and subscription (2) can both change VIP status, so either successful return
        // refreshes the enroll buttons.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 || requestCode == 46) {
                checkIsVIP();
            }
        }
        // This check runs on every result, whether or not the request succeeded.
        if (!getCanConnect()) {
            onNoConnection();
        }
    }

    @Override
    public void findView() {
        iv_picture = containerView.findViewById(R.id.iv_picture);
        Helpers.resizeEventImageView(mainActivity, iv_picture);
        tv_name = containerView.findViewById(R.id.tv_name);
        tv_date = containerView.findViewById(R.id.tv_date);
        tv_address = containerView.findViewById(R.id.tv_address);
        tv_description = containerView.findViewById(R.id.tv_description);
        tv_rule = containerView.findViewById(R.id.tv_rule);
        tv_enroll_price = containerView.findViewById(R.id.tv_enroll_price);
        tv_vip_enroll_price = containerView.findViewById(R.id.tv_vip_enroll_price);
        rl_enroll = containerView.findViewById(R.id.rl_enroll);
        rl_vip_enroll = containerView.findViewById(R.id.rl_vip_enroll);
        tv_rule_tag = containerView.findViewById(R.id.tv_rule_tag);
        llBottom = containerView.findViewById(R.id.llBottom);
        shadow = containerView.findViewById(R.id.shadow);
        rl_subscribe = containerView.findViewById(R.id.rl_subscribe);
        tv_description_tag = containerView.findViewById(R.id.tv_description_tag);
        btn_subscribe_vip = containerView.findViewById(R.id.btn_subscribe_vip);

        rl_enroll.setOnClickListener(onEnrollClickListener);
        rl_vip_enroll.setOnClickListener(onEnrollClickListener);
        btn_subscribe_vip.setOnClickListener(onEnrollClickListener);
        // The event data is only drawn once a connection is found; otherwise the no-connection
        // view is shown.
        onCheckingConnection();
    }

    public void setViewData() {
        helpers.setImageNoRound(iv_picture, item.image);
        tv_name.setText(item.name);
        tv_date.setText(item.date);
        tv_address.setText(item.address);
        tv_description.setText(item.description);
        if (isCamp()) {
            tv_rule_tag.setVisibility(View.GONE);
            llBottom.setVisibility(View.GONE);
            shadow.setVisibility(View.GONE);
            rl_subscribe.setVisibility(View.GONE);
            tv_description_tag.setText(R.string.camp_description);
        } else {
            tv_rule.setText(item.enrollRuleDesc);
            // Currency and price are joined with no separator, e.g. "$" and 20 display as "$20".
            tv_enroll_price.setText(item.currency + item.normalPrice);
            tv_vip_enroll_price.setText(item.currency + item.vipPrice);
            tv_description_tag.setText(R.string.drama_description);
        }
        // Runs last so its visibility choices win over the defaults set above.
        checkIsVIP();
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        // After reconnecting the fragment only pings, and waits for the connection check to redraw
        // the data.
        onPingConnection();
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if (canConnected) {
            onConnected();
            setViewData();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        // Leaving while offline puts the event list screen into its no-connection state too.
        if (!getCanConnect()) {
            mainActivity.eventFragment.onNoConnection();
        }
    }

    private void checkIsVIP() {
        // Nothing changes for a logged-out user, so both enroll options stay as the layout defines
        // them.
        if (CurrentSession.isLoggedIn && CurrentSession.currentUser != null) {
            if (CurrentSession.currentUser.isVipValid()) {
                // A valid VIP sees only the VIP enroll option, with no subscribe banner.
                rl_enroll.setVisibility(View.GONE);
                rl_subscribe.setVisibility(View.GONE);
            } else {
                // A camp keeps its subscribe banner hidden, as setViewData left it.
                rl_enroll.setVisibility(View.VISIBLE);
                rl_subscribe.setVisibility(isCamp() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onEnrollSuccessListener() {
        helpers.showToast(R.string.msg_success);
        // Success moves the user straight to their drama list after the toast.
        mainActivity.openMyDramaPage();
    }

    private boolean isCamp() {
        // Any type other than exactly "Drama" (case-sensitive) is treated as a camp.
        return !item.type.equals("Drama");
    }
}
