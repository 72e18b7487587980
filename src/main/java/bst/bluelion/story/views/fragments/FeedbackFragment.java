/*
 * Collects a subject, an email and a feedback text, checks them in a fixed order, and sends them
 * as one JSON string through action.actionSendFeedback. The base class supplies containerView,
 * helpers, action and mainActivity and calls findView, which wires the submit button and runs the
 * connection check. The server's reply comes back in onResponseSuccess. A body code of 200 clears
 * the form and leaves the screen, and the reply's message is toasted whenever the body parses.
 */
package bst.bluelion.story.views.fragments;

import android.view.View;
import android.widget.EditText;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.custom_view.RoundButton;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class FeedbackFragment extends BaseBackFragment implements View.OnClickListener {
    private EditText etSubject, etEmail, etFeedback;
    private RoundButton btnSubmit;

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_feedback);
    }

    @Override
    public void onCheckingConnection() {
        super.onCheckingConnection();
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
            // When offline, a ping starts at once, while the reconnect hook below pings on each
            // retry.
            onPingConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }

    @Override
    public void findView() {
        etSubject = containerView.findViewById(R.id.etSubject);
        etEmail = containerView.findViewById(R.id.etEmail);
        etFeedback = containerView.findViewById(R.id.etFeedback);
        btnSubmit = containerView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        onCheckingConnection();
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        super.onResponseSuccess(response, requestCode);
        try {
            // The body is serialized back to JSON through Gson and parsed as a JSONObject so that
            // "code" and "message" can be read. If either key is missing, a JSONException is
            // thrown and no toast appears.
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            int code = jsonObject.getInt("code");
            // The fields are cleared before going back, so the form is empty if it is shown again.
            if (code == 200) {
                onClear();
                mainActivity.onFragmentBackPressed();
            }
            // This runs for any code, so rejection messages from the server are shown as well.
            helpers.showToast(jsonObject.getString("message"));
        } catch (JSONException e) {
        }
    }

    @Override
    public void onResponseError(Throwable throwable) {
        super.onResponseError(throwable);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        if (v == btnSubmit) {
            onSubmit();
        }
    }

    /**
     * Validation stops at the first failing field and marks only that one. For example, an empty
     * subject with a malformed email flags just the subject.
     */
    private void onSubmit() {
        if (helpers.isNull(etSubject.getText().toString())) {
            setError(etSubject, mainActivity.getResources().getString(R.string.str_require));
            return;
        }

        if (helpers.isNull(etEmail.getText().toString())) {
            setError(etEmail, mainActivity.getResources().getString(R.string.str_require));
            return;
        }

        // Reached only when the email is non-empty, so an empty email shows the "required" message
        // rather than the "invalid email" one.
        if (!helpers.isValidEmail(etEmail.getText().toString())) {
            setError(etEmail, mainActivity.getResources().getString(R.string.str_invalid_email));
            return;
        }

        if (helpers.isNull(etFeedback.getText().toString())) {
            setError(etFeedback, mainActivity.getResources().getString(R.string.str_require));
            return;
        }

        // The keyboard is hidden before the connection check, so it closes even when the send is
        // skipped because there is no connection.
        Helpers.hideKeyboard(mainActivity);
        if (helpers.noConnection()) {
            return;
        }

        // The server expects the keys subject, email and problem, with the feedback text going
        // under problem.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("subject", etSubject.getText().toString());
            jsonObject.put("email", etEmail.getText().toString());
            jsonObject.put("problem", etFeedback.getText().toString());
            // The send sits inside the try, so a failing put skips the request silently.
            action.actionSendFeedback(jsonObject.toString());
        } catch (JSONException e) {
        }

    }

    private void setError(EditText et, String message) {
        et.setError(message);
        // Focus moves to the failing field so the user lands on the error.
        et.requestFocus();
    }

    private void onClear() {
        etSubject.setText("");
        etSubject.clearFocus();
        etEmail.setText("");
        etEmail.clearFocus();
        etFeedback.setText("");
        etFeedback.clearFocus();
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }
}
