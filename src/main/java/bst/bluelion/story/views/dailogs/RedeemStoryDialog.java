/*
 * Plain dialog that confirms redeeming one or more stories with the user's pearlet balance. A
 * caller supplies the stories and a completion listener through setItem or setItems. Those methods
 * call refreshUI, which writes into views bound in onCreate, so they must run after the dialog has
 * been created. Submit either sends a redeem request through the dialog's own ServiceAction or,
 * when the balance is short, opens the purchase page. Responses come back to onResponseSuccess and
 * are dispatched by request code. A successful redeem marks the stories as redeemed, notifies the
 * listener, dismisses the dialog and refreshes the user profile.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.activities.MainActivity;
import bst.bluelion.story.views.callback.APICallBack;
import bst.bluelion.story.views.models.StoryModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RedeemStoryDialog extends Dialog implements View.OnClickListener, APICallBack {
    private View iv_close, tv_goto_subscribe;
    private TextView btn_submit, tv_story_pearlet, tv_remaining_pearlet;
    private TextView tv_desc;
    private ImageView iv_purchase_status;
    private List<StoryModel> storyList;
    private int from;
    private OnPurchaseCompleteListener listener;
    public Helpers helpers;
    public ServiceAction action;
    private String title;
    private MainActivity mainActivity;

    /**
     * The context must be a MainActivity, or the cast throws. The ServiceAction gets this dialog
     * as its callback, so its responses arrive in onResponseSuccess.
     */
    public RedeemStoryDialog(Context context) {
        super(context, R.style.ToastDialog);
        helpers = new Helpers(context);
        action = new ServiceAction(context, this);
        mainActivity = (MainActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_redeem_story_dailog);

        iv_close = findViewById(R.id.iv_close);
        btn_submit = findViewById(R.id.btn_submit);
        tv_story_pearlet = findViewById(R.id.tv_story_pearlet);
        tv_remaining_pearlet = findViewById(R.id.tv_remaining_pearlet);
        tv_desc = findViewById(R.id.tv_desc);
        iv_purchase_status = findViewById(R.id.iv_purchase_status);
        tv_goto_subscribe = findViewById(R.id.tv_goto_subscribe);

        iv_close.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        tv_goto_subscribe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The subscribe case passes along the value given to setFrom, which is 0 if setFrom was
        // never called.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_submit:
                onSubmit();
                break;
            case R.id.tv_goto_subscribe:
                mainActivity.openSubscribeMemberPage(from);
        }
    }

    private void onSubmit() {
        // For example, with story prices 5 and 3 the total is 8. A balance of 10 sends the
        // request, while a balance of 6 opens the purchase page with 1.
        if (CurrentSession.currentUser.getTotalPearlet() >= getTotalPrice()) {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                // This builds a body of the form {"stories":[ids in list
                // order],"payment_method":1,"currency":1}.
                for (int i = 0; i < storyList.size(); i++) {
                    jsonArray.put(i, storyList.get(i).id);
                }
                jsonObject.put("stories", jsonArray);
                jsonObject.put("payment_method", 1);
                jsonObject.put("currency", 1);
                action.actionRedeemStories(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mainActivity.openPurchasePage(1);
        }
    }

    /**
     * The list is wrapped in a new single-item list. title is not cleared, so a title left from an
     * earlier setItems call is still used by getTitle.
     */
    public void setItem(StoryModel storyModel, OnPurchaseCompleteListener listener) {
        this.listener = listener;
        this.storyList = new ArrayList<>();
        this.storyList.add(storyModel);
        refreshUI();
    }

    public void setItems(String title, List<StoryModel> storyList, OnPurchaseCompleteListener listener) {
        this.listener = listener;
        this.title = title;
        // The caller's list is kept as is, so marking stories redeemed later changes the caller's
        // own objects.
        this.storyList = storyList;
        refreshUI();
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        // Codes 2, 25 and 39 each have a handler; any other code is ignored.
        if (requestCode == 2) {
            handleGetSmsResponse(response);
        } else if (requestCode == 25) {
            handleEnrollDramaResponse(response);
        } else if (requestCode == 39) {
            handleOnRedeemStoryResponse(response);
        }
    }

    @Override
    public void onResponseError(Throwable t) {
    }

    private void handleGetSmsResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            // Only a status of "ok" counts as success here, unlike the other two handlers, which
            // check for "success".
            if (jsonObject.getString("status").equals("ok")) {
                helpers.showToast(R.string.msg_get_sms_success);
            } else {
                helpers.showToast(R.string.msg_get_sms_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleEnrollDramaResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                helpers.showToast(R.string.msg_success);
                dismiss();
            } else {
                // When the status is not "success", the server's msg text is shown as the toast.
                helpers.showToast(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleOnRedeemStoryResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                // Stories are flagged in place before the listener runs, so the listener already
                // sees the updated hasRedeemed values.
                for (StoryModel story : storyList) {
                    story.hasRedeemed = true;
                }
                listener.onPurchaseComplete();
                dismiss();
                mainActivity.refreshUserProfile();
            } else {
                helpers.showToast(jsonObject.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshUI() {
        String des = getTitle();
        tv_desc.setText(des);
        // Concatenating with "" makes these CharSequence values. setText with a bare int would be
        // read as a string resource id.
        tv_story_pearlet.setText("" + getTotalPrice());
        tv_remaining_pearlet.setText("" + CurrentSession.currentUser.getTotalPearlet());
        // The button text and the status icon use the same balance-versus-total test that onSubmit
        // applies.
        btn_submit.setText(CurrentSession.currentUser.getTotalPearlet() >= getTotalPrice() ? R.string.str_confirm_purchase : R.string.please_recharge);
        iv_purchase_status.setImageResource(CurrentSession.currentUser.getTotalPearlet() >= getTotalPrice() ? R.drawable.ic_tick_green : R.drawable.ic_tick_grey);
    }

    private int getTotalPrice() {
        int total = 0;
        // The total is the sum of getPrice over all stories; an empty list gives 0.
        for (StoryModel story : storyList) {
            total += story.getPrice();
        }
        return total;
    }

    private String getTitle() {
        // If Helpers.isEmpty reports no title, the first story's title is used. Otherwise the
        // result reads like "Series - 3" for three stories. An empty list with no title throws.
        return Helpers.isEmpty(title) ? storyList.get(0).title : title + " - " + storyList.size();
    }


    public interface OnPurchaseCompleteListener {
        void onPurchaseComplete();
    }
}
