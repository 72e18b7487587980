/*
 * Shows the VIP subscription screen: three price cells (monthly, quarterly, yearly) filled from
 * the server's plan response, a horizontal list of featured stories, and a submit path that ends
 * in payment and a subscribe request. At start, initial() wires the views and runs the connection
 * handler, which always requests the plan (tag 39); the response fills the cells and highlights
 * cell 3. Selection lives in currentSelectedItem (cell tag 1–3, or -1) and currentSelectedAmount
 * (that cell's shown total). Submit checks the selection, then login, then two runtime
 * permissions, and opens PaymentDialog. A successful payment sends the subscribe request (tag 38),
 * and success then refreshes the profile.
 */
package bst.bluelion.story.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.views.adapters.AdapterLoginFeatureStory;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.dailogs.PaymentDialog;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Handles clicks on submit, back arrow and agreement itself, and gets the dialog's payment result
 * through PaymentCallbackListener.
 */
public class SubscribeMemberActivity extends BaseActivity implements View.OnClickListener, PaymentDialog.PaymentCallbackListener{
    private ImageViewClickable imgBack;
    private RecyclerView rc_list;
    private LinearLayout ll_price;
    private View btn_submit;
    private View tv_agreement;
    private RelativeLayout rl_item_1;
    private RelativeLayout rl_item_2;
    private RelativeLayout rl_item_3;
    /**
     * Starts at 3 so it matches the yearly cell that handleGetVIPSubscribeResponse highlights; -1
     * means nothing is selected.
     */
    private int currentSelectedItem = 3;
    /**
     * Holds the selected cell's displayed total text, or "0.0" when nothing is selected; it is the
     * amount handed to PaymentDialog.
     */
    private String  currentSelectedAmount = "0.0";
    /**
     * Plan id read from the "RMB" object; stays -1 until a plan response is parsed.
     */
    private int subscribeVipId = -1;
    private PaymentDialog paymentDialog;
    private TextView tvTitle;

    /**
     * One request code covers both the phone-state and storage permissions asked for in onSubmit.
     */
    private static final int PERMISSION_READ_STATE = 7;

    /**
     * Rebuilt on every getNumberOfRequiredPermissions call to list only the permissions not yet
     * granted.
     */
    List<String> permissionsList;
    private List<StoryModel> featureStoryList;

    /**
     * Caller context read from EXTRA_FROM and returned in the tag-42 result.
     */
    private int from = FROM_PROFILE;
    public static final String EXTRA_FROM = "extra-from";
    public static final int FROM_PROFILE = 0;
    public static final int FROM_SERIES = 1;
    public static final int FROM_EVENT_SUBSCRIBE_VIP = 2;
    public static final int FROM_EVENT_VIP_ENROLL = 3;
    public static final int FROM_PLAY = 4;
    public static final int FROM_HOME = 5;
    public static final int FROM_DRAMA_DETAIL = 6;

    @Override
    public void onResponseSuccess(Response<Object> response, int tag) {
        super.onResponseSuccess(response, tag);
        // 39: VIP subscribe plan, 38: VIP subscription, 42: close with result
        if(tag == 39){
            handleGetVIPSubscribeResponse(response);
        }else if(tag == 38){
            handleSubscribeVIP(response);
        }else if(tag == 42){
            Intent intent = new Intent();
            // Sent back under the key "from", not EXTRA_FROM.
            intent.putExtra("from", from);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    private void handleGetVIPSubscribeResponse(Response<Object> response){
        try {
            // The body is re-serialized with Gson so org.json can walk it; any missing key throws
            // JSONException, which is only logged, so the screen stays partly filled.
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            JSONObject rmbJsonObject = jsonObject.getJSONObject("RMB");
            setSubscribePrice(rmbJsonObject);
            // Must run after setSubscribePrice, because it copies the yearly cell's total text
            // into currentSelectedAmount.
            setItemState(rl_item_3, true);

            Type type = new TypeToken<List<StoryModel>>(){}.getType();
            featureStoryList = new Gson().fromJson(jsonObject.getString("vip_story"), type);
            rc_list.setAdapter(new AdapterLoginFeatureStory(this, featureStoryList, true));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void handleSubscribeVIP(Response<Object> response){
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            // Only a "success" status refreshes the profile and shows a toast; any other status is
            // ignored.
            if(jsonObject.getString("status").equals("success")) {
                action.actionGetUserProfile(false);
                helpers.showToast(R.string.msg_success);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_subscribe_member);
        // A missing extra gives 0, which is FROM_PROFILE.
        from = getIntent().getIntExtra(EXTRA_FROM, 0);
        initial();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 0: WeChat payment succeeded; reset afterwards to -2 (user cancelled)
        if (WXPayEntryActivity.errCode == 0)
        {
            int errCode = WXPayEntryActivity.errCode;
            if(paymentDialog != null){
                // With no dialog open, the success is dropped, but errCode is still reset below.
                paymentDialog.onWechatPaySuccess(errCode);
            }

            // Resetting keeps a later onResume from reporting the same payment success again.
            WXPayEntryActivity.errCode = -2;
        }
    }

    @Override
    public void handleOnConnectionChangedForActivity() {
        super.handleOnConnectionChangedForActivity();
        // Runs first in both branches, so the plan is requested whether or not a connection
        // exists; the branches below change only the header colors.
        onReConnecting();
        if(canConnected){
            onConnected();
        }else{
            onNoConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        requestVIPSubscribePlan();
    }

    @Override
    public void onConnected() {
        super.onConnected();
        imgBack.setImageResource(R.drawable.ic_back_white);
        tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @Override
    public void onNoConnection() {
        super.onNoConnection();
        imgBack.setImageResource(R.drawable.ic_back_gray);
        tvTitle.setTextColor(getResources().getColor(R.color.colorBottomDialogTitle));
    }

    @Override
    public void onBackPressed() {
        // The hardware back key sets RESULT_CANCELED explicitly; the back arrow in onClick only
        // calls finish().
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterConnectionReceiver();
    }

    @Override
    public void initial() {
        super.initial();
        imgBack = findViewById(R.id.imgBack);
        rc_list = findViewById(R.id.rc_list);
        ll_price = findViewById(R.id.ll_price);
        btn_submit = findViewById(R.id.btn_submit);
        tv_agreement = findViewById(R.id.tv_agreement);
        // The price cells are the first three children of ll_price in layout order. Their tags 1,
        // 2 and 3 (monthly, quarterly, yearly) become currentSelectedItem and are sent as the plan
        // type in onPaymentSuccessful.
        rl_item_1 = (RelativeLayout) ll_price.getChildAt(0);
        rl_item_2 = (RelativeLayout) ll_price.getChildAt(1);
        rl_item_3 = (RelativeLayout) ll_price.getChildAt(2);
        rl_item_1.setTag(1);
        rl_item_2.setTag(2);
        rl_item_3.setTag(3);
        rl_item_1.setOnClickListener(itemClickListener);
        rl_item_2.setOnClickListener(itemClickListener);
        rl_item_3.setOnClickListener(itemClickListener);
        btn_submit.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.colorWhite));
        tvTitle.setText(GetResourceUtils.getString(this, R.string.subscribe_member_title));

        imgBack = findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back_white);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rc_list.setLayoutManager(layoutManager);

        imgBack.setOnClickListener(this);

        // Runs the connection handling once at startup, which fires the first plan request and
        // sets the header icon and title color.
        handleOnConnectionChangedForActivity();
    }

    private void requestVIPSubscribePlan(){
        // Tag 39 routes the response to handleGetVIPSubscribeResponse.
        action.actionGetVipSubscribePlan(39);
    }

    private void setSubscribePrice(JSONObject jsonObject){
        try {
            subscribeVipId = jsonObject.getInt("id");
            // Key spellings differ per plan ("monthlyDes" and "quarterlyDesc", "originalMonthly"
            // and "originQuarterly") and must match the server exactly; monthly always gets
            // discount 0, so its badge is hidden.
            setValueToItem(rl_item_1, jsonObject.getString("monthly"), 0, jsonObject.getString("monthlyDes"), jsonObject.getDouble("originalMonthly"));
            setValueToItem(rl_item_2, jsonObject.getString("quarterly"), jsonObject.getInt("quarterlySaveDis"), jsonObject.getString("quarterlyDesc"), jsonObject.getDouble("originQuarterly"));
            setValueToItem(rl_item_3, jsonObject.getString("yearly"), jsonObject.getInt("yearlySaveDis"), jsonObject.getString("yearlyDesc"), jsonObject.getDouble("originalYearly"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setValueToItem(RelativeLayout relativeLayout, String value, int discount, String description, double originValue){
        TextView tvTotal = relativeLayout.findViewById(R.id.tvTotal);
        TextView tv_discount = relativeLayout.findViewById(R.id.tv_discount);
        TextView tv_original_Price = relativeLayout.findViewById(R.id.tv_original_Price);
        TextView tv_description = relativeLayout.findViewById(R.id.tv_description);

        // A zero or negative discount hides the badge, and INVISIBLE keeps its layout space.
        if(discount <= 0){
            tv_discount.setVisibility(View.INVISIBLE);
        }else {
            tv_discount.setVisibility(View.VISIBLE);
            tv_discount.setText(String.valueOf(discount));
        }
        // The price is truncated to an int, so "29.9" shows as "29", and that truncated text is
        // what setItemState later stores as the payment amount.
        tvTotal.setText(String.valueOf((int)Double.parseDouble(value)));
        tv_description.setText(description);
        // The original price is truncated the same way and appended to the label, so 39.0 shows
        // the label followed by "39".
        tv_original_Price.setText(getResources().getString(R.string.str_original_price) + (int) originValue);
        // Replaces all paint flags with strike-through.
        tv_original_Price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the selected cell clears the selection. Tapping another cell clears the old
            // one first, then selects the new one. Example: with 3 selected, tapping cell 1
            // unhighlights cell 3, sets currentSelectedItem to 1, and copies cell 1's total into
            // currentSelectedAmount.
            if(currentSelectedItem == (int) v.getTag()){
                currentSelectedItem = -1;
                setItemState((RelativeLayout) v, false);
            }else {
                clearItemStateChecked(false);
                currentSelectedItem = (int) v.getTag();
                clearItemStateChecked(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v == btn_submit){
            onSubmit();
        }else if(v == imgBack){
            finish();
        }else if(v == tv_agreement){
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }

    private void onSubmit(){
        // Reached after the user taps the selected cell again, which sets -1.
        if(currentSelectedItem < 0){
            helpers.showToast(R.string.msg_please_select_plan);
            return;
        }

        if(!CurrentSession.isLoggedIn){
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("OPEN_FROM", "FROM_OTHER_PAGE");
            // Logged-out users go to login with request code 46 instead of paying, and the
            // selection is kept.
            startActivityForResult(intent, 46);
        }else {
            // Called for its side effect of refilling permissionsList.
            getNumberOfRequiredPermissions();
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];

                for (int i = 0; i < permissionsList.size(); i++) {
                    permissions[i] = permissionsList.get(i);
                }

                ActivityCompat.requestPermissions(this, permissions, PERMISSION_READ_STATE);
            } else {
                showPaymentDailog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the real grant state instead of reading grantResults, so the dialog opens only
        // if both permissions are now granted; a denial leaves the screen as it was.
        if (requestCode == PERMISSION_READ_STATE && getNumberOfRequiredPermissions() == 0) {
            showPaymentDailog();
        }
    }

    private int getNumberOfRequiredPermissions() {
        permissionsList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissionsList.size();
    }

    private void setItemState(RelativeLayout relativeLayout, boolean isState){
        ((ImageView)relativeLayout.findViewById(R.id.iv_background)).setImageResource(isState?R.drawable.ic_frame_member_price_selected:R.drawable.ic_frame_member_price);
        if(isState)
            currentSelectedAmount =  ((TextView) relativeLayout.findViewById(R.id.tvTotal)).getText().toString();
        else
            currentSelectedAmount = "0.0";
    }

    private void clearItemStateChecked(boolean isState){
        // Acts on whichever cell currentSelectedItem names; -1 matches none, so nothing changes.
        if(currentSelectedItem == 1){
            setItemState(rl_item_1, isState);
        }else if(currentSelectedItem == 2){
            setItemState(rl_item_2, isState);
        }else if(currentSelectedItem == 3){
            setItemState(rl_item_3, isState);
        }
    }

    public void showPaymentDailog(){
        // A new dialog is made on each submit and kept, so onResume can forward a WeChat success
        // to it.
        paymentDialog = new PaymentDialog(this);
        paymentDialog.setAmount(currentSelectedAmount);
        paymentDialog.setType(GetResourceUtils.getString(this, R.string.subscribe_vip));
        paymentDialog.setListener(this);
        paymentDialog.show();
    }

    @Override
    public void onPaymentSuccessful(int paymentMethod) {
        // Sends the plan id, the selected cell tag as plan type, and the dialog's payment method;
        // tag 38 routes the reply to handleSubscribeVIP.
        action.actionSubscribeVIPMember(subscribeVipId, currentSelectedItem, 1, paymentMethod, 38);
    }
}
