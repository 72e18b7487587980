/*
 * A login screen that signs the user in by phone and SMS code, by WeChat or by QQ, and shows a
 * horizontal list of recommended stories. All three channels write their credentials into the
 * shared submitData object and send it through action.actionRegister with service type 3. The
 * reply returns through onResponseSuccess, which dispatches on service type: 2 is the SMS request,
 * 3 is login and 6 is the story list. WeChat hands its auth code back through the static
 * WXEntryActivity.code, which onResume reads. QQ hands its result back through onActivityResult to
 * loginListener. A successful login saves the token, sets CurrentSession and then either opens
 * MainActivity or returns RESULT_OK, depending on the CON_FROM extra.
 */
package bst.bluelion.story.views.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Constants;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.utils.GetResourceUtils;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.adapters.AdapterLoginFeatureStory;
import bst.bluelion.story.views.adapters.AdapterPopularStories;
import bst.bluelion.story.views.custom_view.ImageViewClickable;
import bst.bluelion.story.views.custom_view.RelativeClickable;
import bst.bluelion.story.views.models.StoryModel;
import bst.bluelion.story.views.models.UserModel;
import bst.bluelion.story.wxapi.WXEntryActivity;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Registers itself as the click listener for the submit, skip, back, WeChat and QQ views, and
 * onClick routes each tap by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AdapterPopularStories.AdapterPopularStoryCallBack {
    /**
     * Possible values of the CON_FROM extra; they decide whether the skip link shows and where a
     * successful login leads.
     */
    public static final String FROM_WELCOME_PAGE = "FROM_WELCOME_PAGE";
    public static final String FROM_OTHER_PAGE = "FROM_OTHER_PAGE";
    public static final String CON_FROM = "OPEN_FROM";
    private static final String TAG = "LoginActivity";
    /**
     * Read from the CON_FROM intent extra in onCreate and always compared case-insensitively.
     */
    public String from = "";
    /**
     * The JPush registration ID, sent as device_id with every login channel.
     */
    private String deviceId;

    private EditText et_phone_number;
    private EditText et_sms_code;
    private View btn_submit;
    private View tv_skip;
    private ImageViewClickable imgBack;
    private RelativeClickable llWeChat;
    private RelativeClickable llQQ;
    /**
     * Request body shared by all channels; each submit overwrites its own keys, and a failed login
     * rebuilds it from getDefaultLoginData so the next attempt starts from empty credentials.
     */
    private JSONObject submitData;
    private String phoneNumber;
    private String smsCode;
    private TextView tv_desc;

    private IWXAPI wechatApi;
    private Tencent mTencent;

    private RecyclerView rc_newest_story;
    private List<StoryModel> featureStoryList;

    /**
     * Receives QQ login results; BaseUiListener screens out null and empty responses before
     * doComplete reaches handleResponseFromQQ.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        public void doComplete(JSONObject values) {
            handleResponseFromQQ(values);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        deviceId = JPushInterface.getRegistrationID(getApplicationContext());

        Intent intent = this.getIntent();
        this.from = intent.getStringExtra(CON_FROM);

        rc_newest_story = findViewById(R.id.rv_stories);

        btn_submit = findViewById(R.id.btn_submit);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_sms_code = findViewById(R.id.et_sms_code);

        imgBack = findViewById(R.id.imgBack);
        tv_skip = findViewById(R.id.tv_skip);

        llWeChat = findViewById(R.id.rl_button_wechat);
        llQQ = findViewById(R.id.rl_button_qq);
        tv_desc = findViewById(R.id.tv_desc);

        // Callers other than the welcome page get no skip link, so the user can only log in or go
        // back.
        if (from.equalsIgnoreCase(FROM_OTHER_PAGE)) {
            tv_skip.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rc_newest_story.setLayoutManager(linearLayoutManager);

        // The app is registered with WeChat here, before any sendReq in loginViaWechat.
        wechatApi = WXAPIFactory.createWXAPI(this, Constants.getWechatAppId(), false);
        wechatApi.registerApp(Constants.getWechatAppId());

        mTencent = Tencent.createInstance(Constants.getQQAppId(), getApplicationContext());

        btn_submit.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        initial();

        submitData = getDefaultLoginData();

        // With no stored gender the generic text is used; otherwise "F" picks the girl string, and
        // any other value picks the boy string.
        if (Helpers.isEmpty(helpers.getSharedString("user_info_gender"))) {
            tv_desc.setText(R.string.str_login_desc_without_age);
        } else {
            String description = GetResourceUtils.getString(this, helpers.getSharedString("user_info_gender").equals("F") ? R.string.str_girl : R.string.str_boy);
            final int year = Calendar.getInstance().get(Calendar.YEAR);
            // Takes the text before the first '-' of the stored birthday as the birth year, so it
            // needs a numeric leading segment or parseInt throws. The age is the absolute
            // difference from the current year: a birth year 7 less than the current one gives
            // "7".
            final int user_year = Integer.parseInt(helpers.getSharedString("user_info_birthday").split("-")[0]);
            String age = String.valueOf(Math.abs(year - user_year));
            description = String.format(GetResourceUtils.getString(this, R.string.str_login_desc), description, age);
            tv_desc.setText(description);
        }

        // Requests the recommended stories as the screen opens.
        onReConnecting();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WXEntryActivity stores the auth code in a static field while this screen is paused;
        // clearing it after use stops the same code from being exchanged again on a later resume.
        if (WXEntryActivity.code != null) {
            handleResponseFromWechat(WXEntryActivity.code);
            WXEntryActivity.code = null;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void handleResponseFromWechat(String code) {
        // The token exchange runs on an AsyncTask because sendGetRequest blocks on the network.
        new GetWechatAccessTokenTask().execute(code);
    }

    private void handleResponseFromQQ(JSONObject values) {
        try {
            // The QQ pfkey is sent as qq_credential and the QQ access_token as
            // qq_credential_token; a missing key throws, and the error is logged without
            // submitting.
            submitByQQ(values.getString("openid"), values.getString("pfkey"), values.getString("access_token"));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            // Passes the result to the Tencent SDK, which calls back into loginListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    public void loginViaWechat() {
        // The result of this request arrives in WXEntryActivity, not here; it comes back through
        // onResume.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        wechatApi.sendReq(req);
    }

    public void loginViaQQ() {
        // A fresh Tencent instance is made on each tap, and login starts only when it has no valid
        // session; otherwise the tap does nothing further.
        mTencent = Tencent.createInstance(Constants.getQQAppId(), getApplicationContext());
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", loginListener);
        }
    }

    public void getSMSCode(View v) {
        phoneNumber = et_phone_number.getText().toString();
        if (helpers.isNull(phoneNumber)) {
            helpers.showToast(getString(R.string.please_input_phone_number));
            return;
        }
        // Service type 2 routes the reply to handleGetSmsResponse.
        action.actionGetSmsCode(phoneNumber, false, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Records the chosen channel ("phone", "wx" or "qq") under the "LOGIN_QQ" shared
                // key before login starts.
                helpers.actionShared("LOGIN_QQ", "phone");
                onSubmit();
                break;

            case R.id.rl_button_wechat:
                helpers.actionShared("LOGIN_QQ", "wx");
                loginViaWechat();
                break;
            case R.id.rl_button_qq:
                helpers.actionShared("LOGIN_QQ", "qq");
                loginViaQQ();
                break;
            case R.id.imgBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.tv_skip:
                // Opens MainActivity without finishing this screen, so back returns here.
                startActivity(new Intent(this, MainActivity.class));
                break;
        }
    }

    private void gotoMainActivity() {
        action.dismissDialog();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Also finishes a live RegisterActivity instance so that back from MainActivity does not
        // return into the login flow.
        if (RegisterActivity.getInstance != null)
            RegisterActivity.getInstance.finish();
        finish();
    }

    private void onSubmit() {
        smsCode = et_sms_code.getText().toString();
        // Only the SMS code is checked for emptiness here; the phone number is read again from the
        // field as it stands.
        if (helpers.isNull(smsCode)) {
            helpers.showToast(getString(R.string.please_input_sms_code));
            return;
        }
        phoneNumber = et_phone_number.getText().toString();
        submitByPhone(phoneNumber, smsCode);
    }

    @Override
    public void handleOnConnectionChangedForActivity() {
        super.handleOnConnectionChangedForActivity();
        onReConnecting();
        // canConnected is set by the base class; the story list is re-requested whatever the
        // result.
        if (canConnected) {
            onConnected();
        } else {
            onNoConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        requestFeatureStoriesApi();
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int serviceType) {
        super.onResponseSuccess(response, serviceType);
        // Service types match the last argument given to each action call in this class.
        switch (serviceType) {
            case 2:
                handleGetSmsResponse(response);
                break;
            case 3:
                handleRegisterResponse(response);
                break;
            case 6:
                handleGetFeatureStoriesResponse(response);
                break;
        }
    }

    @Override
    public void onResponseError(Throwable t) {
        super.onResponseError(t);
    }

    private void handleGetSmsResponse(Response<Object> response) {
        try {
            // The response body is serialized back to JSON with Gson so that org.json can read
            // fields by name.
            JSONObject jsonOBject = new JSONObject(action.getGson().toJson(response.body()));
            String status = jsonOBject.getString("status");
            if (status.equals("ok")) {
                helpers.showToast(getString(R.string.msg_get_sms_success));
            } else {
                helpers.showToast(getString(R.string.msg_get_sms_error));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void handleRegisterResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));

            // A "status" key marks a failed login, whose "msg" is shown. Otherwise a "message" of
            // "success" is the only value that logs the user in.
            if (jsonObject.has("status")) {
                String msg = jsonObject.getString("msg");
                helpers.showToast(msg);
                submitData = getDefaultLoginData();
            } else if (jsonObject.has("message")) {
                String msg = jsonObject.getString("message");
                if (msg.equals("success")) {
                    String token = jsonObject.getString("access_token");
                    String expires_in = jsonObject.getString("expires_in");
                    String token_type = jsonObject.getString("token_type");
                    String user = jsonObject.getString("user");

                    helpers.actionShared("user_access_token", token);
                    helpers.actionShared("user_expires_in", expires_in);
                    helpers.actionShared("user_token_type", token_type);
                    helpers.actionShared("user_json_object", user);

                    Type itemType = new TypeToken<UserModel>() {
                    }.getType();
                    CurrentSession.currentUser = new Gson().fromJson(user, itemType);
                    CurrentSession.isLoggedIn = true;
                    // The logged-in flag is saved as true only when the HTTP status is 200.
                    helpers.actionShared("KEY_IS_LOGINED", response.code() == 200);
                    // From the welcome page the user goes on to MainActivity; from anywhere else
                    // this screen returns RESULT_OK to its caller.
                    if (from.equalsIgnoreCase(FROM_WELCOME_PAGE)) {
                        gotoMainActivity();
                        // Stores the user's is_first_register value under "GIFT" after
                        // MainActivity has been started.
                        helpers.actionShared("GIFT", CurrentSession.currentUser.is_first_register);
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    helpers.showToast(msg);
                    submitData = getDefaultLoginData();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void handleGetFeatureStoriesResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            Type itemType = new TypeToken<List<StoryModel>>() {
            }.getType();
            // Only the "recommend" array is read; a missing array throws, and the list keeps its
            // previous adapter.
            featureStoryList = new Gson().fromJson(jsonObject.getJSONArray("recommend").toString(), itemType);
            rc_newest_story.setAdapter(new AdapterLoginFeatureStory(this, featureStoryList));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onItemClickPopularStoryCallBack(View view, Object object, int position) {

    }

    // Plain blocking GET; returns the body joined without line breaks, or "" on failure
    private String sendGetRequest(String reqUrl) throws IOException {
        String responseContent = "";
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Any failure in connecting or reading is caught below, so the method returns ""
            // instead of throwing from here.
            conn.connect();
            is = conn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer strBuffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
            responseContent = strBuffer.toString();
            reader.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                is.close();
            }
            conn.disconnect();
        }
        return responseContent;
    }

    /**
     * Only the phone path shows a progress dialog, and gotoMainActivity dismisses it.
     */
    private void submitByPhone(String phone, String smsCode) {
        setSubmitData("mobile", phone);
        setSubmitData("sms_code", smsCode);
        setSubmitData("device_id", deviceId);
        setSubmitData("channel", "phone");

        // Sends the filled submitData with service type 3, so handleRegisterResponse handles the
        // reply.
        action.showDialog();
        action.actionRegister(submitData, 3);
    }

    /**
     * tokenExp is the expires_in value from the WeChat token response, sent as a string.
     */
    private void submitByWechat(String openId, String token, String tokenExp) {
        setSubmitData("wx_open_id", openId);
        setSubmitData("wx_token", token);
        setSubmitData("wx_token_expires", tokenExp);
        setSubmitData("device_id", deviceId);
        setSubmitData("channel", "wx");

        // No progress dialog is shown for WeChat or QQ, unlike the phone path.
        action.actionRegister(submitData, 3);
    }

    private void submitByQQ(String uid, String credential, String credential_token) {
        setSubmitData("qq_uid", uid);
        setSubmitData("qq_credential", credential);
        setSubmitData("qq_credential_token", credential_token);
        setSubmitData("device_id", deviceId);
        setSubmitData("channel", "qq");

        action.actionRegister(submitData, 3);
    }

    /**
     * A null or empty value is stored as "", so every key always carries a string.
     */
    private void setSubmitData(String key, String value) {
        try {
            if (TextUtils.isEmpty(value))
                value = "";
            submitData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile fields come from the stored user info, every credential field starts as "", and
     * client_id and client_secret are sent with each login.
     */
    private JSONObject getDefaultLoginData() {
        JSONObject data = new JSONObject();
        try {
            data.put("nickname", helpers.getSharedString("user_info_nickname"));
            data.put("gender", helpers.getSharedString("user_info_gender"));
            data.put("birthday", helpers.getSharedString("user_info_birthday"));
            data.put("mobile", "");
            data.put("sms_code", "");
            data.put("qq_uid", "");
            data.put("qq_credential", "");
            data.put("qq_credential_token", "");
            data.put("wx_open_id", "");
            data.put("wx_token", "");
            data.put("wx_token_expires", "");
            data.put("channel", "");
            data.put("client_id", "YOUR_CLIENT_ID");
            data.put("client_secret", "YOUR_CLIENT_SECRET");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * onComplete checks the raw SDK response, and subclasses override only doComplete to act on a
     * non-empty JSONObject.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                helpers.showToast(helpers.getString(R.string.msg_error));
                return;
            }
            // The cast assumes the SDK delivers a JSONObject; an empty object is treated as an
            // error, like null.
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                helpers.showToast(helpers.getString(R.string.msg_error));
                return;
            }
            doComplete(jsonResponse);
        }

        public void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // QQ errors and cancellations are only logged, so the screen stays open with no
            // message shown to the user.
            Log.e("LoginActivity QQ ", "QQ Error: code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.e("LoginActivity QQ ", "QQ canceled login");
        }
    }

    private void requestFeatureStoriesApi() {
        // Service type 6 routes the reply to handleGetFeatureStoriesResponse.
        action.actionGetStory("recommend", true, 6);
    }

    /**
     * Exchanges the WeChat auth code for an openid and access token with a GET to the WeChat OAuth
     * endpoint, then submits them as the wx channel.
     */
    private class GetWechatAccessTokenTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String code = params[0];
            String reqUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                    + Constants.getWechatAppId()
                    + "&secret="
                    + Constants.getWechatAppSecret()
                    + "&code=" + code + "&grant_type=authorization_code";
            String res = "";
            try {
                res = sendGetRequest(reqUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty result means sendGetRequest failed, so the screen is put into its
            // no-connection state instead of submitting.
            if (helpers.isNull(s)) {
                onNoConnection();
                return;
            }
            try {
                onConnected();
                JSONObject jsObj = new JSONObject(s);
                // An error reply from WeChat has no openid, so getString throws, the error is
                // logged and nothing is submitted.
                submitByWechat(jsObj.getString("openid"), jsObj.getString("access_token"), jsObj.getString("expires_in"));
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Every IRequestListener callback here has an empty body, so a request given this listener
     * gets no reaction to its result or errors.
     */
    private class BaseApiListener implements IRequestListener {

        @Override
        public void onComplete(JSONObject jsonObject) {

        }

        @Override
        public void onIOException(IOException e) {

        }

        @Override
        public void onMalformedURLException(MalformedURLException e) {

        }

        @Override
        public void onJSONException(JSONException e) {

        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e) {

        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e) {

        }

        @Override
        public void onUnknowException(Exception e) {

        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException e) {

        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {

        }
    }
}
