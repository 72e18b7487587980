/*
 * Collects a parent's enrollment details for an event, creates a pending enrollment, then opens a
 * payment dialog and, once payment reports success, updates that enrollment's status. Each server
 * call carries a request code: 2 for the SMS code, 49 for the pending enrollment and 25 for the
 * status update, and onResponseSuccess routes each response by that code. setItem and
 * setEnrollType must be called before the user submits, because onSubmit reads item.id and
 * showPaymentDailog reads the item's prices. State passes between the steps through fields:
 * pendingEnrollId goes from the 49 response to the 25 request, and baby goes from the form to the
 * payment amount.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.callback.APICallBack;
import bst.bluelion.story.views.models.EventModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class EnrollmentDialog extends Dialog implements View.OnClickListener, APICallBack, PaymentDialog.PaymentCallbackListener {
    private View iv_close, tv_get_sms_code, btn_submit, rl_get_code;
    private EditText et_parent_name, et_contact_phone, et_sms_code, et_number_of_baby;
    private Context context;
    public ServiceAction action;
    public Helpers helpers;
    private EventModel item;
    public PaymentDialog paymentDialog;
    private String phoneNumber;
    /**
     * Enrollment id read from a successful response tagged 49 and used as the target of the status
     * update tagged 25. It stays -1 until such a response arrives.
     */
    private int pendingEnrollId = -1;
    /**
     * baby is set by onSubmit and multiplied by the ticket price in showPaymentDailog. enrollType
     * is sent as "type"; the value 1 selects the normal price and any other value selects the VIP
     * price.
     */
    private int baby, enrollType;

    private CallbackListener listener;

    public interface CallbackListener {
        void onEnrollSuccessListener();
    }

    /**
     * ServiceAction is given this dialog as its callback, so every request made through action is
     * answered in onResponseSuccess or onResponseError here.
     */
    public EnrollmentDialog(Context context) {
        super(context, R.style.ToastDialog);
        this.context = context;
        helpers = new Helpers(context);
        action = new ServiceAction(context, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_enrollment_dialog);

        iv_close = findViewById(R.id.iv_close);
        et_parent_name = findViewById(R.id.et_parent_name);
        et_contact_phone = findViewById(R.id.et_contact_phone);
        et_sms_code = findViewById(R.id.et_sms_code);
        et_number_of_baby = findViewById(R.id.et_number_of_baby);
        tv_get_sms_code = findViewById(R.id.tv_get_sms_code);
        btn_submit = findViewById(R.id.btn_submit);
        rl_get_code = findViewById(R.id.rl_get_code);

        iv_close.setOnClickListener(this);
        tv_get_sms_code.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // Prefills the phone field with the account phone when it is bound, otherwise with the
        // last enrollment phone. If either is prefilled, the SMS code row is hidden, because the
        // number is already known to the account.
        if (CurrentSession.currentUser != null) {
            if (CurrentSession.currentUser.isPhoneBounded) {
                et_contact_phone.setText(CurrentSession.currentUser.getPhoneNumber());
            } else if (!Helpers.isEmpty(CurrentSession.currentUser.getLastEnrollPhone())) {
                et_contact_phone.setText(CurrentSession.currentUser.getLastEnrollPhone());
            }
            if (!Helpers.isEmpty(et_contact_phone.getText().toString())) {
                rl_get_code.setVisibility(View.GONE);
            }
        }

        // The watcher is added after the prefill, so the setText calls above do not run
        // checkPhoneNumber. After that, every edit re-decides whether an SMS code is required.
        this.et_contact_phone.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkPhoneNumber();
            }
        });
    }

    /**
     * The code row is hidden only when the text exactly equals the account phone or the last
     * enrollment phone. Any other text, including empty, shows it, as does any text while no
     * current user is set.
     */
    private void checkPhoneNumber() {
        this.phoneNumber = this.et_contact_phone.getText().toString();
        if (CurrentSession.currentUser != null && ((!Helpers.isEmpty(CurrentSession.currentUser.getPhoneNumber()) && CurrentSession.currentUser.getPhoneNumber().equals(this.phoneNumber)) || (!Helpers.isEmpty(CurrentSession.currentUser.getLastEnrollPhone()) && CurrentSession.currentUser.getLastEnrollPhone().equals(this.phoneNumber)))) {
            this.rl_get_code.setVisibility(View.GONE);
        } else {
            this.rl_get_code.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                onSubmit();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_get_sms_code:
                onGetSmsCode();
                break;
        }

    }

    /**
     * Refuses an empty number with a toast. Otherwise it requests a code, and the last argument,
     * 2, is the request code that routes the reply to handleGetSmsResponse.
     */
    private void onGetSmsCode() {
        phoneNumber = et_contact_phone.getText().toString();
        if (Helpers.isEmpty(phoneNumber)) {
            Toast.makeText(getContext(), R.string.please_input_phone_number, Toast.LENGTH_LONG).show();
            return;
        }
        action.actionGetSmsCode(phoneNumber, true, 2);
    }

    /**
     * The parent name is always required, but the SMS code is required only while its row is
     * visible. An empty children field counts as 0, and "3" becomes 3. The JSON body is sent with
     * request code 49, whose reply goes to handleEnrollDramaPendingResponse.
     */
    private void onSubmit() {
        String parent_name = et_parent_name.getText().toString();

        if(helpers.isNull(parent_name)){
            helpers.showToast(R.string.please_input_parent_name);
            return;
        }

        // Stays null when the code row is hidden, so the sms_code key is left out of the request
        // body.
        String smsCode = null;

        if (rl_get_code.getVisibility() == View.VISIBLE) {
            smsCode = et_sms_code.getText().toString();
            if (helpers.isNull(smsCode)) {
                helpers.showToast(R.string.please_input_sms_code);
                return;
            }
        }

        phoneNumber = et_contact_phone.getText().toString();

        String numberOfBab = et_number_of_baby.getText().toString();
        baby = 0;
        if (!helpers.isNull(numberOfBab)) {
            baby = Integer.parseInt(numberOfBab);
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("event_id", item.id);
            jsonObject.put("type", enrollType);
            jsonObject.put("parent_name", parent_name);
            jsonObject.put("phone_number", phoneNumber);
            if(smsCode != null){
                jsonObject.put("sms_code", smsCode);
            }
            jsonObject.put("children_number", baby);
            action.actionEnrollDram(jsonObject.toString(), 49);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setItem(EventModel item) {
        this.item = item;
    }

    public void setEnrollType(int enrollType) {
        this.enrollType = enrollType;
    }

    /**
     * Request codes match the ones passed to action: 2 for the SMS code, 49 for the pending
     * enrollment and 25 for the status update. Any other code is ignored.
     */
    @Override
    public void onResponseSuccess(Response<Object> response, int request) {
        if(request == 2){
            handleGetSmsResponse(response);
        } else if(request == 49){
            handleEnrollDramaPendingResponse(response);
        } else if(request == 25){
            handleEnrollDramaResponse(response);
        }
    }

    /**
     * This reply counts as successful when status is "ok", whereas both enrollment replies check
     * for "success".
     */
    private void handleGetSmsResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            String status = jsonObject.getString("status");

            if(status.equals("ok")){
                helpers.showToast(R.string.msg_get_sms_success);
            } else {
                helpers.showToast(R.string.msg_get_sms_error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success the enrollment id is stored before the payment dialog opens, so
     * onPaymentSuccessful can address that enrollment. This dialog is dismissed first. Any other
     * status shows the server's "msg" text.
     */
    private void handleEnrollDramaPendingResponse(Response<Object> response) {
        try {
            JSONObject result = new JSONObject(action.getGson().toJson(response.body()));
            String status = result.getString("status");
            if(status.equals("success")){
                pendingEnrollId = result.getJSONObject("enrollment").getInt("id");
                dismiss();
                showPaymentDailog();
            } else {
                helpers.showToast(result.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Final step after payment. The phone used is saved as the last enrollment phone, so next time
     * it is prefilled and the code row is hidden for it. Success then goes to the listener if one
     * is set, or to a toast if not.
     */
    private void handleEnrollDramaResponse(Response<Object> response) {
        try {
            JSONObject result = new JSONObject(action.getGson().toJson(response.body()));
            String status = result.getString("status");
            if(status.equals("success")){
                if (CurrentSession.currentUser != null) CurrentSession.currentUser.setLastEnrollPhone(phoneNumber);
                if(listener != null){
                    listener.onEnrollSuccessListener();
                }else{
                    helpers.showToast(R.string.msg_success);
                }
            } else {
                helpers.showToast(result.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseError(Throwable t) {

    }

    /**
     * The amount is children times the chosen price string parsed as a double. For example, baby 2
     * and normalPrice "30" with enrollType 1 give 60.0, shown as "60.0". This dialog registers as
     * the listener, so payment success comes back to onPaymentSuccessful.
     */
    public void showPaymentDailog() {
        double value = baby * Double.parseDouble(enrollType == 1 ? item.normalPrice : item.vipPrice);
        paymentDialog = new PaymentDialog(context);
        paymentDialog.setAmount(String.valueOf(value));
        paymentDialog.setListener(this);
        paymentDialog.show();
    }

    /**
     * Sends status 2 with the chosen payment method for pendingEnrollId, using request code 25,
     * whose reply is handled by handleEnrollDramaResponse.
     */
    @Override
    public void onPaymentSuccessful(int paymentMethod) {
        try {
            JSONObject object = new JSONObject();
            object.put("status", 2);
            object.put("payment_method", paymentMethod);
            action.actionUpdateDramaEnrollmentStatus(pendingEnrollId, object.toString(), 25);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When no listener is set, a successful enrollment shows a generic success toast instead.
     */
    public void setListener(CallbackListener listener){
        this.listener = listener;
    }
}
