/*
 * Lets the user bind a phone number to the current account. The field is prefilled with the stored
 * number, and both buttons stay disabled until the number typed differs from it. "Get code"
 * requests an SMS code, handled as request 2. Submit checks that both fields are filled and there
 * is a connection, then sends a JSON body with the code, the number and channel "phone". A reply
 * under request 48 with inner code 200 marks the user as bound, saves the number, refreshes the
 * account screen and goes back. Any other inner code shows an "already bound" message chosen by
 * bindingType.
 */
package bst.bluelion.story.views.fragments;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.RoundButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PhoneBindingFragment extends BaseBackFragment {
    private RoundButton btnSubmit;
    private EditText etCode, etPhone;
    private TextView tvGetCode;
    /**
     * Reused across submits. Each put replaces the same keys, so a repeated submit sends only the
     * latest values.
     */
    private JSONObject submitData;
    private String loginType = "";
    /**
     * Submit sets this to 1, which picks the mobile message in getBindingType. At 0 that method
     * returns an empty string.
     */
    int bindingType = 0;
    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_binding;
    }
    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_phone_binding);
    }
    @Override
    public void findView() {
        btnSubmit = containerView.findViewById(R.id.btnSubmit);
        etPhone = containerView.findViewById(R.id.et_phone_number);
        etCode = containerView.findViewById(R.id.et_sms_code);
        tvGetCode = containerView.findViewById(R.id.tvGetCode);
        btnSubmit.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        submitData = new JSONObject();
        loginType = CurrentSession.LOGIN_TYPE;
        etPhone.setText(CurrentSession.currentUser.getPhoneNumber());
        // The watcher is added after the prefill, so setting the stored number does not trigger
        // it. Buttons are disabled explicitly right after.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handleOnPhoneChange();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setButtonSubmitEnable(false);
    }
    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        onReConnecting();
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
        }
    }
    @Override
    public void onBack() {
        super.onBack();
        if (!getCanConnect()) {
            mainActivity.accountFragment.onNoConnection();
        }
    }
    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }
    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            if (response.code() == 200) {
                switch (requestCode) {
                    // account binding
                    case 48:
                        JSONObject object = new JSONObject(action.getGson().toJson(response.body()));
                        // The HTTP status can be 200 while the body's own "code" reports a
                        // failure, such as a number already bound elsewhere.
                        if (object.getInt("code") == 200) {
                            helpers.showToast(mainActivity.getResources().getString(R.string.msg_success));
                            CurrentSession.currentUser.isPhoneBounded = true;
                            // Saves the number from the field at reply time, so it must not have
                            // been edited since submit.
                            CurrentSession.currentUser.setPhoneNumber(etPhone.getText().toString());
                            mainActivity.accountFragment.checkBinding();
                            mainActivity.onBackPressed();
                        } else {
                            helpers.showToast(getBindingType());
                        }
                        break;
                    // SMS code request
                    case 2:
                        handleGetSmsResponse(response);
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }
    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            bindingType = 1;
            // Checks the phone before the code, so only the first empty field gets the error and
            // the focus.
            if (helpers.isNull(etPhone.getText().toString())) {
                etPhone.setError(mainActivity.getResources().getString(R.string.str_require));
                etPhone.requestFocus();
                return;
            }

            if (helpers.isNull(etCode.getText().toString())) {
                etCode.setError(mainActivity.getResources().getString(R.string.str_require));
                etCode.requestFocus();
                return;
            }
            Helpers.hideKeyboard(mainActivity);
            if (helpers.noConnection()){
                return;
            }
            submitByPhone(etPhone.getText().toString(), etCode.getText().toString());
        } else if (v == tvGetCode) {
            if (helpers.isNull(etPhone.getText().toString())) {
                etPhone.requestFocus();
                etPhone.setError(mainActivity.getResources().getString(R.string.str_require));
                return;
            }
            if (helpers.noConnection()){
                return;
            }
            action.actionGetSmsCode(etPhone.getText().toString(), false, 2);
        }
    }

    private void handleGetSmsResponse(Response<Object> response) {
        try {
            JSONObject object = new JSONObject(action.getGson().toJson(response.body()));
            // Only an exact, case-sensitive "ok" status counts as success.
            if(object.getString("status").equals("ok")){
                helpers.showToast(getString(R.string.msg_get_sms_success));
            } else {
                helpers.showToast(getString(R.string.msg_get_sms_error));
            }
        } catch (JSONException e) {
        }
    }

    private String getBindingType() {
        String type = "";
        switch (bindingType) {
            case 1:
                type = mainActivity.getResources().getString(R.string.str_mobile_already_binding);
                break;
            case 2:
                type = mainActivity.getResources().getString(R.string.str_wechat_already_binding);
                break;
            case 3:
                type = mainActivity.getResources().getString(R.string.str_qq_already_binding);
                break;
        }
        return type;
    }
    private void handleOnPhoneChange() {
        // Any text other than the stored number, including an empty field, enables the buttons.
        // The empty case is then caught by the click checks.
        if (etPhone.getText().toString().equals(CurrentSession.currentUser.getPhoneNumber())) {
            setButtonSubmitEnable(false);
        } else {
            setButtonSubmitEnable(true);
        }
    }
    private void submitByPhone(String phone, String code) {
        setSubmitData("sms_code", code);
        setSubmitData("mobile",phone);
        setSubmitData("channel", "phone");
        action.actionBindingAccount(submitData.toString());
    }
    private void setSubmitData(String fieldName, String content) {
        try {
            // Null or empty content is stored as an empty string rather than being left out.
            submitData.put(fieldName, (TextUtils.isEmpty(content)) ? "" : content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void setButtonSubmitEnable(boolean enable) {
        int resId = enable ? R.drawable.round_button_bg : R.drawable.round_buttong_bg_gray;
        btnSubmit.setBackgroundResource(resId);
        btnSubmit.setEnabled(enable);
        setEnable(tvGetCode, enable);
    }
    private void setEnable(View view, boolean enable) {
        view.setEnabled(enable);
        // Disabled views are dimmed to 60% opacity.
        view.setAlpha(enable ? 1f : 0.6f);
    }
}
