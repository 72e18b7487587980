/*
 * Recharge page that offers pearlet packages in a three-column grid. findView requests the
 * packages, and the code-33 reply builds a PearletModel and the grid adapter. Tapping a package
 * records its index, and submitting sends a recharge for that package. The code-37 reply shows the
 * server message and, on success, refreshes the profile tab and closes this page.
 */
package bst.bluelion.story.views.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GridSpacingItemDecoration;
import bst.bluelion.story.views.adapters.AdapterPurchasePearlet;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.models.PearletModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PurchasePearletFragment extends BaseBackFragment implements AdapterPurchasePearlet.ItemClickCallBack {
    private RecyclerView rcList;
    private TextViewClickable tvFAQ;
    private RoundButton btnSubmit;
    private PearletModel pearletModel;
    /**
     * Index into pearletModel.listRMB of the chosen package; starts at 0.
     */
    private int pos;

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.recharge);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_purchase_pearlet;
    }

    @Override
    public void findView() {
        rcList = containerView.findViewById(R.id.rcList);
        tvFAQ = containerView.findViewById(R.id.tvFAQ);
        btnSubmit = containerView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        tvFAQ.setOnClickListener(this);
        pos = 0;
        rcList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcList.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        action.actionGetPearlet();
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        if (response.code() == 200) {
            switch (requestCode) {
                case 33:
                    Type type = new TypeToken<PearletModel>() {}.getType();
                    // The body is round-tripped through the action's Gson into a typed
                    // PearletModel.
                    pearletModel = new Gson().fromJson(action.getGson().toJson(response.body()), type);
                    rcList.setAdapter(new AdapterPurchasePearlet(mainActivity, pearletModel, this));
                    break;
                case 37:
                    try {
                        JSONObject object = new JSONObject(action.getGson().toJson(response.body()));
                        // Both the HTTP status and the body's own code are checked. Only an inner
                        // 200 refreshes the profile and goes back, but the message toast shows
                        // either way.
                        if (object.getInt("code") == 200) {
                            mainActivity.profileFragment.onGetBaby(false);
                            mainActivity.onBackPressed();
                        }
                        helpers.showToast(object.getString("message"));
                    } catch (JSONException e) {}
                    break;
            }
        }
    }

    /**
     * Errors are ignored on this page.
     */
    @Override
    public void onResponseError(Throwable throwable) {

    }

    /**
     * Nothing happens on reconnection; the package request is sent only from findView.
     */
    @Override
    public void onConnected() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit){
            // Submitting requires the package at pos to be marked checked; otherwise the user is
            // prompted to pick one.
            if (!pearletModel.listRMB.get(pos).isCheck){
                helpers.showToast(helpers.getString(R.string.str_select_pearlet));
                return;
            }
            try{
                JSONObject object = new JSONObject();
                // Payment method 1 is sent as the JSON body along with the package id.
                object.put("payment_method",1);
                action.actionRechargePearlet(pearletModel.listRMB.get(pos).id,object.toString());
            }
            catch (JSONException e){

            }
        } else if(v == tvFAQ){
            helpers.showToast("Coming soon!");
        }
    }

    @Override
    public void onItemClickCallBack(View view, Object data, int pos) {
        this.pos = pos;
        // Clears the flag on every other package. The tapped entry's own flag and background are
        // not changed in this loop.
        for (int i=0;i<pearletModel.listRMB.size();i++){
            RecyclerView.ViewHolder viewHolder = rcList.findViewHolderForAdapterPosition(i);
            if (i!=pos){
                // Items scrolled off screen have no view holder
                if (viewHolder != null) {
                    ((RelativeLayout)viewHolder.itemView.findViewById(R.id.con)).setBackground(helpers.getDrawable(R.drawable.ic_framge_pearlet_unselect));
                }
                pearletModel.listRMB.get(i).isCheck = false;
            }
        }
    }
}
