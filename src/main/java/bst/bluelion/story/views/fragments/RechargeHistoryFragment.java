/*
 * Shows the user's recharge history in two tabs, a pearlet list and a VIP list, both read from one
 * model fetched through action. findView wires the views and starts the first request through
 * onCheckingConnection. onResponseSuccess parses the reply into model, gives each RecyclerView its
 * adapter and calls actionOnTab, which sets the filter bar, the VIP block and the empty view for
 * the selected tab. The pearlet list can be re-sorted by time in place. A popup stores a chosen
 * type and time in shared fields and sends a filtered request on confirm, while pull-to-refresh
 * and reconnecting repeat the unfiltered request.
 */
package bst.bluelion.story.views.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.views.adapters.AdapterPearletHis;
import bst.bluelion.story.views.adapters.AdapterVIPHis;
import bst.bluelion.story.views.custom_view.IconTextViewClickable;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.RechargeHisModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RechargeHistoryFragment extends BaseBackFragment implements TabLayout.OnTabSelectedListener {
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout llVIP, llEmpty, llFilter;
    private IconTextViewClickable tvFilter, tvTimeOrder;
    private RecyclerView rcPearlet, rcVIP;
    private ImageView imgBG;
    private TabLayout tabLayout;
    private RechargeHisModel model;
    private AdapterPearletHis adapterPearletHis;
    /**
     * isAscending records the order onSort last applied, and isTabVIP is true only while the tab
     * at position 1 is selected.
     */
    private boolean isAscending, isTabVIP;

    /**
     * The popup and its buttons are rebuilt on every setPopUpWindow call and are null until the
     * first opening; onClick only compares them with a non-null view, so their branches are then
     * simply not taken.
     */
    PopupWindow filterPopupWindow;
    TextViewClickable tvClose, tvConfirm, tvIncome, tvExpense, tv3Days, tv7Days, tv1Month;
    /**
     * The popup's current choice, read only when tvConfirm is tapped.
     */
    int time;
    String type;

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_recharge_history);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recharge_history;
    }

    @Override
    public void findView() {
        // Both flags start false, so actionOnTab treats the screen as the pearlet tab until a tab
        // is selected, and the first tap on tvTimeOrder sorts oldest first.
        isAscending = false;
        isTabVIP = false;

        //Tab Layout
        tabLayout = containerView.findViewById(R.id.tabLayout);

        //SwipeRefreshLayout
        refreshLayout = containerView.findViewById(R.id.refresh);

        //RelativeLayout
        llVIP = containerView.findViewById(R.id.llVIP);
        llEmpty = containerView.findViewById(R.id.llEmpty);
        llFilter = containerView.findViewById(R.id.llFilter);

        //IconTextViewClickable
        tvFilter = containerView.findViewById(R.id.tvFilter);
        tvTimeOrder = containerView.findViewById(R.id.tvOrderTime);

        //RecyclerView
        rcPearlet = containerView.findViewById(R.id.rc_list_pearlet);
        rcPearlet.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        rcVIP = containerView.findViewById(R.id.rc_list_vip);
        rcVIP.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));

        //ImageView
        imgBG = containerView.findViewById(R.id.imgBG);

        //Action
        tabLayout.setOnTabSelectedListener(this);
        tvFilter.setOnClickListener(this);
        tvTimeOrder.setOnClickListener(this);
        // The first fetch starts only after the lists have layout managers and the listeners are
        // set, so everything its reply touches already exists.
        onCheckingConnection();
        helpers.setImage(imgBG, R.drawable.ic_bg_at_recharge_his);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the lists change only when the reply to
                // onReConnecting's request arrives.
                refreshLayout.setRefreshing(false);
                onReConnecting();
            }
        });
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // canConnected comes from the base class's check; with a connection the history is
        // requested and the connected state shown, otherwise the no-connection state.
        if (canConnected) {
            action.actionGetRechargeHistory();
            onConnected();
        } else {
            onNoConnection();
        }
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public void onResponseSuccess(Response<Object> result, int requestCode) {
        super.onResponseSuccess(result, requestCode);
        try {
            // Any other status code leaves model, adapters and visibility as they were.
            if (result.code() == 200) {
                // The generic Object body is turned back into JSON with action's Gson and parsed
                // into a typed RechargeHisModel.
                JSONObject json = new JSONObject(action.getGson().toJson(result.body()));
                Type type = new TypeToken<RechargeHisModel>() {
                }.getType();
                model = new Gson().fromJson(json.toString(), type);

                // Fresh adapters are built on every reply, so the list shows the reply's order;
                // isAscending keeps its value, so the next tap on tvTimeOrder still flips from the
                // last direction.
                adapterPearletHis = new AdapterPearletHis(mainActivity, model.listPearletHis);
                rcPearlet.setAdapter(adapterPearletHis);
                rcVIP.setAdapter(new AdapterVIPHis(mainActivity, model.listVIPHis));
                // Visibility is recomputed now that model exists, for whichever tab is selected.
                actionOnTab();
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        action.actionGetRechargeHistory();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header buttons and the popup buttons, told apart by identity.
        if (v == tvFilter) setPopUpWindow(tvFilter);
        else if (v == tvTimeOrder) {
            onSort();
            // onSort reorders model.listPearletHis, the list handed to this adapter, and the
            // adapter is then told to redraw.
            if (adapterPearletHis != null) adapterPearletHis.notifyDataSetChanged();
        } else if (v == tvClose) filterPopupWindow.dismiss();
        else if (v == tvConfirm) {
            // Sends the type and time as they stand, which are the values reset on opening unless
            // a button changed them.
            action.actionGetRechargeHistoryByFilter(type, time);
            filterPopupWindow.dismiss();
        } else if (v == tvIncome) {
            // Income and expense exclude each other: the tapped one gets the selected background
            // and the other the default.
            type = "plus";
            tvIncome.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_selected_at_recharge_his_filter));
            tvExpense.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
        } else if (v == tvExpense) {
            type = "minus";
            tvIncome.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
            tvExpense.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_selected_at_recharge_his_filter));
        } else if (v == tv3Days) {
            // time takes the value matching the tapped button, 3, 7 or 30; that button is
            // highlighted and the other two reset.
            time = 3;
            tv3Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_selected_at_recharge_his_filter));
            tv7Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
            tv1Month.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
        } else if (v == tv7Days) {
            time = 7;
            tv7Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_selected_at_recharge_his_filter));
            tv3Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
            tv1Month.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
        } else if (v == tv1Month) {
            time = 30;
            tv1Month.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_selected_at_recharge_his_filter));
            tv3Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
            tv7Days.setBackground(mainActivity.getResources().getDrawable(R.drawable.round_bg_default_at_recharge_his_filter));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 1 counts as the VIP tab, and every other position shows the pearlet list.
        isTabVIP = tab.getPosition() == 1;
        actionOnTab();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    // Toggles the pearlet history between ascending and descending creation time
    private void onSort() {
        // With no model or an empty list, neither isAscending nor the label changes.
        if (model == null || model.listPearletHis.size() == 0)
            return;
        // Flips the direction: after an ascending sort the list goes newest first, otherwise
        // oldest first, and the label is set to match.
        if (isAscending) {
            isAscending = false;
            tvTimeOrder.setText(mainActivity.getResources().getString(R.string.str_time_order_descending));
            Collections.sort(model.listPearletHis, new Comparator<RechargeHisModel.HistoryPearletModel>() {
                @Override
                public int compare(RechargeHisModel.HistoryPearletModel o1, RechargeHisModel.HistoryPearletModel o2) {
                    // Reversed arguments give descending order by create_time.
                    return o2.create_time.compareTo(o1.create_time);
                }
            });
        }
        else {
            isAscending = true;
            tvTimeOrder.setText(mainActivity.getResources().getString(R.string.str_time_order_ascending));
            Collections.sort(model.listPearletHis, new Comparator<RechargeHisModel.HistoryPearletModel>() {
                @Override
                public int compare(RechargeHisModel.HistoryPearletModel o1, RechargeHisModel.HistoryPearletModel o2) {
                    return o1.create_time.compareTo(o2.create_time);
                }
            });
        }
    }

    /**
     * On the VIP tab the filter bar hides and either llVIP or llEmpty shows, depending on whether
     * listVIPHis has entries. On the pearlet tab llVIP hides and the filter bar shows only when
     * listPearletHis has entries, else llEmpty. A null model counts as empty, so llEmpty shows
     * before the first reply.
     */
    private void actionOnTab() {
        if (isTabVIP) {
            llFilter.setVisibility(View.GONE);
            if (model == null || model.listVIPHis == null || model.listVIPHis.size() <= 0) {
                llVIP.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
            } else {
                llVIP.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
            }
        } else {
            llVIP.setVisibility(View.GONE);
            if (model == null || model.listPearletHis == null || model.listPearletHis.size() <= 0) {
                llFilter.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
            } else {
                llFilter.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every opening resets type to empty and time to 30 and inflates a fresh layout, so the
     * buttons start from their layout backgrounds, not from the last highlighted choice.
     */
    private void setPopUpWindow(View view) {
        type = "";
        time = 30;

        LayoutInflater layoutInflater =
                    (LayoutInflater)getActivity().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.frame_filter_recharge_his_dialog, null);

            tvClose = popupView.findViewById(R.id.tvBack);
            tvConfirm = popupView.findViewById(R.id.tvConfirm);
            tvIncome = popupView.findViewById(R.id.tvIncome);
            tvExpense = popupView.findViewById(R.id.tvExpense);
            tv3Days = popupView.findViewById(R.id.tv3Days);
            tv7Days = popupView.findViewById(R.id.tv7Days);
            tv1Month = popupView.findViewById(R.id.tv1Month);

            // All popup buttons route to this fragment's onClick.
            tvClose.setOnClickListener(this);
            tvConfirm.setOnClickListener(this);
            tvIncome.setOnClickListener(this);
            tvExpense.setOnClickListener(this);
            tv3Days.setOnClickListener(this);
            tv7Days.setOnClickListener(this);
            tv1Month.setOnClickListener(this);

        RelativeLayout layout = popupView.findViewById(R.id.llBlank);
        // Tapping the blank area of the full-screen popup closes it without sending anything.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPopupWindow.dismiss();
            }
        });

            filterPopupWindow = new PopupWindow(
                    popupView,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    false);

            // A background drawable plus outside touch and focus let a touch outside the content
            // or the back key dismiss the popup.
            filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            filterPopupWindow.setOutsideTouchable(true);
            filterPopupWindow.setFocusable(true);
            // Shown right below the anchor with no offset, at the full width and height given
            // above.
            filterPopupWindow.showAsDropDown(view, 0, 0);

        }
    }
