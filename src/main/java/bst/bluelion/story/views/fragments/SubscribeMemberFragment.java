/*
 * Lets the user pick one of three subscription plans and submit it. findView wires three price
 * rows and asks for the plan with tag 39. The tag-39 reply fills the rows from its "RMB" object
 * and a horizontal list from "vip_story". Tapping a row updates currentSelectedItem and the row
 * backgrounds. Submit sends subscribeVipId and the selected row number with tag 38, and a
 * "success" status refreshes the profile and leaves the screen.
 */
package bst.bluelion.story.views.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterLoginFeatureStory;
import bst.bluelion.story.views.models.StoryModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SubscribeMemberFragment extends BaseBackFragment {
    private RecyclerView rc_list;
    private LinearLayout ll_price;
    private RelativeLayout rl_item_1, rl_item_2, rl_item_3;
    private View btn_submit;

    /**
     * -1 means no plan is selected. Otherwise the value is a row tag from 1 to 3, and the same
     * number is sent on submit.
     */
    private int currentSelectedItem = -1;
    /**
     * This stays -1 until a plan reply has been parsed.
     */
    private int subscribeVipId = -1;
    private List<StoryModel> featureStoryList;

    @Override
    public void onResponseSuccess(Response<Object> response, int tag) {
        // Only tags 39 and 38 are handled here; any other tag is ignored.
        if(tag == 39){
            handleGetVIPSubscribeResponse(response);
        }else if(tag == 38){
            handleSubscribeVIP(response);
        }
    }

    private void handleGetVIPSubscribeResponse(Response<Object> response){
        try {
            // Prices are read first. If "RMB" is missing, the exception also skips the story list.
            JSONObject jo = new JSONObject(action.getGson().toJson(response.body()));
            setSubscribePrice(jo.getJSONObject("RMB"));
            Type listType = new TypeToken<List<StoryModel>>(){}.getType();
            // "vip_story" is read as a string and parsed again by Gson into StoryModel objects.
            featureStoryList = new Gson().fromJson(jo.getString("vip_story"), listType);
            rc_list.setAdapter(new AdapterLoginFeatureStory(mainActivity, featureStoryList, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleSubscribeVIP(Response<Object> response){
        try {
            JSONObject jo = new JSONObject(action.getGson().toJson(response.body()));
            // Only the status "success" triggers the toast, the profile refresh and the back
            // navigation; any other status does nothing.
            if(jo.getString("status").equals("success")){
                helpers.showToast(R.string.msg_success);
                mainActivity.profileFragment.refreshData();
                mainActivity.onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        return GetResourceUtils.getString(mainActivity, R.string.subscribe_member_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subscribe_member;
    }

    @Override
    public int getBackButtonIcon() {
        return R.drawable.ic_back_white;
    }

    @Override
    public int getTitleColor() {
        return R.color.colorWhite;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void findView() {
        rc_list = containerView.findViewById(R.id.rc_list);
        ll_price = containerView.findViewById(R.id.ll_price);
        btn_submit = containerView.findViewById(R.id.btn_submit);

        // ll_price must hold at least three RelativeLayout children, in this order, for the casts
        // and for setTag to work.
        rl_item_1 = (RelativeLayout) ll_price.getChildAt(0);
        rl_item_2 = (RelativeLayout) ll_price.getChildAt(1);
        rl_item_3 = (RelativeLayout) ll_price.getChildAt(2);

        // The tags 1, 2 and 3 are boxed as Integer, which the click listener unboxes to compare
        // with currentSelectedItem.
        rl_item_1.setTag(1);
        rl_item_2.setTag(2);
        rl_item_3.setTag(3);

        rl_item_1.setOnClickListener(itemClickListener);
        rl_item_2.setOnClickListener(itemClickListener);
        rl_item_3.setOnClickListener(itemClickListener);

        // The submit button uses the fragment's own onClick, which sends it to onSubmit.
        btn_submit.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity, RecyclerView.HORIZONTAL, false);
        rc_list.setLayoutManager(layoutManager);

        requestVIPSubscribePlan();
    }

    private void requestVIPSubscribePlan(){
        action.actionGetVipSubscribePlan(39);
    }

    private void setSubscribePrice(JSONObject price){
        try {
            // The id is stored before the rows are filled. A missing key partway through still
            // leaves the id set and skips the rows after it.
            subscribeVipId = price.getInt("id");
            setValueToItem(rl_item_1, price.getString("monthly"), price.getString("monthlySaveDis"), price.getString("monthlyDes"));
            setValueToItem(rl_item_2, price.getString("quarterly"), price.getString("quarterlySaveDis"), price.getString("quarterlyDesc"));
            setValueToItem(rl_item_3, price.getString("yearly"), price.getString("yearlySaveDis"), price.getString("yearlyDesc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setValueToItem(RelativeLayout item, String total, String discount, String description){
        TextView tvTotal = item.findViewById(R.id.tvTotal);
        TextView tvDiscount = item.findViewById(R.id.tv_discount);
        TextView tvDescription = item.findViewById(R.id.tv_description);

        // INVISIBLE rather than GONE keeps the space of the discount text, so rows with and
        // without a discount stay aligned.
        if(Helpers.isEmpty(discount)){
            tvDiscount.setVisibility(View.INVISIBLE);
        }else {
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(discount);
        }
        tvTotal.setText(total);
        tvDescription.setText(description);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view == btn_submit){
            onSubmit();
        }
    }

    private void onSubmit(){
        // Submitting with nothing selected only shows a hint toast.
        if(currentSelectedItem < 0){
            helpers.showToast(R.string.msg_please_select_plan);
            return;
        }
        action.actionSubscribeVIPMember(subscribeVipId, currentSelectedItem, 1, 1, 38);
    }

    private void setItemState(RelativeLayout item, boolean isChecked){
        ImageView iv_bg = item.findViewById(R.id.iv_background);
        iv_bg.setImageResource(isChecked ? R.drawable.ic_frame_member_price_selected : R.drawable.ic_frame_member_price);
    }

    private void clearItemStateChecked(boolean isChecked){
        // This sets the background of whichever row is selected now. With -1, no row matches and
        // nothing changes.
        if(currentSelectedItem == 1){
            setItemState(rl_item_1, isChecked);
        }else if(currentSelectedItem == 2){
            setItemState(rl_item_2, isChecked);
        }else if(currentSelectedItem == 3){
            setItemState(rl_item_3, isChecked);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the selected row again clears the selection. Tapping another row first
            // clears the old row, then selects the new one: with row 1 selected, tapping row 3
            // unmarks row 1, sets the value to 3 and marks row 3.
            if(currentSelectedItem == (int)view.getTag()){
                currentSelectedItem = -1;
                setItemState((RelativeLayout) view, false);
            }else {
                clearItemStateChecked(false);
                currentSelectedItem = (int)view.getTag();
                clearItemStateChecked(true);
            }
        }
    };
}
