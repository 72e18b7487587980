/*
 * Lets the user pick a pearlet package from a three-column grid, pay for it, and report back to
 * the caller. Creating the screen requests the package list, and response 33 fills pearletModel
 * and the adapter, whose item clicks set pos. The submit button checks phone-state and storage
 * permissions, sometimes through a request round trip, before it opens PaymentDialog for the
 * chosen price. A successful payment posts a recharge for the chosen id. A response 37 whose body
 * code is 200 then finishes with RESULT_OK and the caller's EXTRA_FROM value under "from".
 */
package bst.bluelion.story.views.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GridSpacingItemDecoration;
import bst.bluelion.story.views.adapters.AdapterPurchasePearlet;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.views.custom_view.TextViewClickable;
import bst.bluelion.story.views.dailogs.PaymentDialog;
import bst.bluelion.story.views.models.PearletModel;
import bst.bluelion.story.wxapi.WXPayEntryActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PurchasePearletActivity extends BaseActivity implements View.OnClickListener, AdapterPurchasePearlet.ItemClickCallBack, PaymentDialog.PaymentCallbackListener {
    /**
     * Intent extra naming the launching screen; it is read in onCreate and sent back in the result
     * under the key "from".
     */
    public
    static final String EXTRA_FROM = "extra-from";
    public
    static final int FROM_PROFILE = 0;
    public
    static final int FROM_PLAY_STORY = 1;
    /**
     * One request code covers both permissions that are checked, not just phone state, and
     * onRequestPermissionsResult matches it.
     */
    private static final int PERMISSION_READ_STATE = 3;
    private RecyclerView rcList;
    private TextViewClickable tvFAQ;
    private RoundButton btnSubmit;
    private PearletModel pearletModel;
    /**
     * Index into pearletModel.listRMB of the last clicked item; it starts at 0, so submit reads
     * the first package until a click changes it.
     */
    private int pos;
    private PaymentDialog paymentDialog;
    /**
     * Each getNumberOfRequiredPermissions call rebuilds this list, and onClick reads it right
     * after that call.
     */
    List<String> permissionsList;
    private int from =FROM_PROFILE;
    @Override
    public void onResponseSuccess(Response<Object> response, int shoudId) {
        super.onResponseSuccess(response, shoudId);
        if (response.code() == 200) {
            if (shoudId == 33) {
                Type type = new TypeToken<PearletModel>() {
                }.getType();
                // The action's Gson has already turned the body into objects, so the body is
                // written back to JSON and read again into PearletModel through a TypeToken.
                pearletModel = new Gson().fromJson(action.getGson().toJson(response.body()), type);
                rcList.setAdapter(new AdapterPurchasePearlet(this, pearletModel, this));
            } else if (shoudId == 37) {
                try {
                    JSONObject jsonObj = new JSONObject(action.getGson().toJson(response.body()));
                    // The body code is checked separately from the HTTP status, and only 200
                    // returns the result. The message is shown either way. A body without code or
                    // message throws, and that exception is ignored.
                    if (jsonObj.getInt("code") == 200){
                        Intent intent = new Intent();
                        intent.putExtra("from", from);
                        this.setResult(Activity.RESULT_OK,intent);
                        this.finish();
                    }
                    helpers.showToast(jsonObj.getString("message"));
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onResponseError(Throwable error) {
        super.onResponseError(error);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_purchase_pearlet);
        from = getIntent().getIntExtra(EXTRA_FROM, FROM_PROFILE);
        initial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The payment result comes from a static field on WXPayEntryActivity. Only 0 is passed to
        // the open dialog, and the field is then set to -2 so a later resume does not deliver the
        // same result again.
        if (WXPayEntryActivity.errCode == 0) {
            int errCode = WXPayEntryActivity.errCode;
            if(paymentDialog!=null){
                paymentDialog.onWechatPaySuccess(errCode);
            }
            WXPayEntryActivity.errCode = -2;
        }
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
        rcList = findViewById(R.id.rcList);
        tvFAQ = findViewById(R.id.tvFAQ);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        tvFAQ.setOnClickListener(this);

        pos = 0;
        rcList.setLayoutManager(new GridLayoutManager(this, 3));
        rcList.addItemDecoration(new GridSpacingItemDecoration(3, 20, false));
        imgBack.setOnClickListener(this);
        handleOnConnectionChangedForActivity();

    }
    @Override
    public void onBackPressed() {
        this.finish();
    }
    @Override
    public void handleOnConnectionChangedForActivity() {
        super.handleOnConnectionChangedForActivity();
        // The package list is requested before canConnected is checked, so every connection change
        // requests it.
        onReConnecting();
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        action.actionGetPearlet();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // Expects pearletModel to be loaded and pos to index listRMB; an unchecked item only
            // shows a prompt.
            if (!pearletModel.listRMB.get(pos).isCheck) {
                helpers.showToast(helpers.getString(R.string.str_select_pearlet));
            } else {
                // Fills permissionsList with whichever of the two permissions are not granted. For
                // example, with only storage missing the array has one entry, and the dialog waits
                // for the permission result.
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
        } else if (v == tvFAQ) {
            helpers.showToast("Coming soon!");
        } else if (v == imgBack) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_READ_STATE: {
                // Both permissions are checked again instead of reading grantResults. If either is
                // still denied, no dialog opens and the user must tap submit again.
                if (getNumberOfRequiredPermissions() == 0) {
                    showPaymentDailog();
                }
            }
            break;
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

    @Override
    public void onItemClickCallBack(View view, Object object, int position) {
        // Only the other items get isCheck cleared and their background reset; the clicked item's
        // own state is not set here. Off-screen holders are null, so those items only have their
        // flags cleared.
        pos = position;
        // deselect every other item
        for (int i = 0; i < pearletModel.listRMB.size(); i++) {
            RecyclerView.ViewHolder holder = rcList.findViewHolderForAdapterPosition(i);

            if (i != position) {
                if (holder != null) {
                    RelativeLayout con = holder.itemView.findViewById(R.id.con);
                    con.setBackground(helpers.getDrawable(R.drawable.ic_framge_pearlet_unselect));
                }
                pearletModel.listRMB.get(i).isCheck = false;
            }
        }
    }

    public void showPaymentDailog() {
        paymentDialog = new PaymentDialog(this);
        // A new dialog is made on each call and replaces the field that onResume uses to pass on
        // the payment result.
        paymentDialog.setAmount(pearletModel.listRMB.get(pos).price);
        paymentDialog.setListener(this);
        paymentDialog.show();
    }

    @Override
    public void onPaymentSuccessful(int payment_method) {
        try {
            JSONObject jb = new JSONObject();
            jb.put("payment_method", payment_method);
            // Sends a body of the form {"payment_method": n} with the id of the package at pos.
            action.actionRechargePearlet(pearletModel.listRMB.get(pos).id, jb.toString());
        } catch (JSONException e) {
        }
    }
}
