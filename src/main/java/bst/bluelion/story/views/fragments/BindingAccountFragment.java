/*
 * Lets the user link a WeChat or QQ login to the current account and shows whether a phone number
 * or WeChat is already bound. findView creates the SDK handles, wires the three buttons, checks
 * the connection and sets up the rows from CurrentSession. A WeChat tap sends an auth request; the
 * code that comes back is read in onResume from the static WXEntryActivity.code, exchanged for a
 * token on a background task, and passed to submitByWechat. A QQ tap starts the QQ login, whose
 * listener feeds submitByQQ. Each submitter fills the shared submitData object and calls
 * action.actionBindingAccount; the reply reaches onResponseSuccess, where bindingType picks the
 * failure message.
 */
package bst.bluelion.story.views.fragments;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.Constants;
import bst.bluelion.story.utils.CurrentSession;
import bst.bluelion.story.views.custom_view.RoundButton;
import bst.bluelion.story.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BindingAccountFragment extends BaseBackFragment {

    private RelativeLayout llPhone, llWechat, llQQ;
    private RoundButton btnPhone;
    private TextView tv_phone_number;
    private RoundButton btnSubmitWechat;
    private RoundButton btnSubQQ;
    /**
     * One object is reused for every submit while the fragment lives; setSubmitData only puts keys
     * and never removes them, so a later submit still carries keys from an earlier channel, with
     * "channel" overwritten.
     */
    private JSONObject submitData;
    /**
     * Copied from CurrentSession.LOGIN_TYPE in findView and matched case-insensitively against
     * "phone", "wx" and "qq" in checkBinding.
     */
    private String loginType = "";

    @Override
    public String getTitle() {
        return mainActivity.getResources().getString(R.string.str_binding);
    }

    @Override
    public void findView() {
        wechatApi = WXAPIFactory.createWXAPI(mainActivity, Constants.getWechatAppId(), false);
        // Registered once here so loginViaWechat can send requests through this handle.
        wechatApi.registerApp(Constants.getWechatAppId());
        // Created here and again on every QQ tap in loginViaQQ.
        mTencent = Tencent.createInstance(Constants.getQQAppId(), mainActivity);

        llPhone = containerView.findViewById(R.id.llPhone);
        llWechat = containerView.findViewById(R.id.llWechat);
        llQQ = containerView.findViewById(R.id.llQQ);

        btnPhone = containerView.findViewById(R.id.btnPhone);
        tv_phone_number = containerView.findViewById(R.id.tv_phone_number);
        btnSubmitWechat = containerView.findViewById(R.id.btnSubmitWechat);
        btnSubQQ = containerView.findViewById(R.id.btnSubmitQQ);

        btnSubQQ.setOnClickListener(this);
        btnSubmitWechat.setOnClickListener(this);
        btnPhone.setOnClickListener(this);

        submitData = new JSONObject();
        loginType = CurrentSession.LOGIN_TYPE;
        onCheckingConnection();
        // Runs after the view lookups above, because it sets visibility and text on those views.
        checkBinding();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The code is a static written outside this fragment; clearing it after use stops a later
        // resume from exchanging the same code a second time.
        if (WXEntryActivity.code != null) {
            handleResponseFromWechat(WXEntryActivity.code);
            WXEntryActivity.code = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmitWechat) {
            if (helpers.noConnection()) return;
            // Set before login starts so that, if the server rejects the bind, getBindingType
            // shows the matching already-bound message (2 for WeChat, 3 for QQ).
            bindingType = 2;
            loginViaWechat();
        } else if (v == btnSubQQ) {
            if (helpers.noConnection()) return;
            bindingType = 3;
            loginViaQQ();
        } else if (v == btnPhone) {
            // Phone binding goes to its own fragment, with no connection check here.
            mainActivity.addFragment(new PhoneBindingFragment());
        }
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int callbackType) {
        super.onResponseSuccess(response, callbackType);
        try {
            // Only HTTP 200 replies are examined; any other status, and any JSONException below,
            // ends the method with no message.
            if (response.code() == 200) {
                // Tag 48: the body is turned back into JSON text with Gson and parsed; an inner
                // "code" of 200 means the bind worked, any other value shows the already-bound
                // text for bindingType, which is empty while bindingType is 0.
                if (callbackType == 48) {
                    JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
                    if (jsonObject.getInt("code") == 200) {
                        helpers.showToast(mainActivity.getResources().getString(R.string.msg_success));
                        // For every bindingType except 1, settingFragment.setBind(false) runs
                        // before the screen is popped.
                        if(bindingType != 1)
                            mainActivity.settingFragment.setBind(false);
                        mainActivity.onBackPressed();
                    } else {
                        helpers.showToast(getBindingType());
                    }
                } else if (callbackType == 2) {
                    handleGetSmsResponse(response);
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
    public void onCheckingConnection() {
        super.onCheckingConnection();
        // When offline, the reconnecting path runs first, which pings, and then the no-connection
        // view is shown.
        if (canConnected) {
            onConnected();
        } else {
            onReConnecting();
            onNoConnection();
        }
    }

    @Override
    public void onReConnecting() {
        super.onReConnecting();
        onPingConnection();
    }

    @Override
    public int getIdCon() {
        return R.id.llNoConnection;
    }

    private void handleGetSmsResponse(Response<Object> response) {
        try {
            JSONObject jsonObject = new JSONObject(action.getGson().toJson(response.body()));
            // Success is shown only when "status" is exactly "ok"; a missing "status" key throws,
            // which is swallowed, so no toast appears.
            if (jsonObject.getString("status").equals("ok"))
                helpers.showToast(getString(R.string.msg_get_sms_success));
            else
                helpers.showToast(getString(R.string.msg_get_sms_error));
        } catch (JSONException e) {
        }
    }
  private IWXAPI wechatApi;
  private Tencent mTencent;
    /**
     * The QQ row is hidden for every recognised login type, and for "qq" the WeChat and phone rows
     * are also forced visible; any other type leaves the layout defaults. The phone number is
     * filled in only when isPhoneBounded is set, and the WeChat button follows isWechatBounded.
     */
    public void checkBinding(){
        if(loginType.equalsIgnoreCase("phone")) {
            llQQ.setVisibility(View.GONE);
        }else if(loginType.equalsIgnoreCase("wx")){
            llQQ.setVisibility(View.GONE);
        }else if(loginType.equalsIgnoreCase("qq")) {
            llQQ.setVisibility(View.GONE);
            llWechat.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.VISIBLE);
        }
        if (CurrentSession.currentUser.isPhoneBounded) {
            tv_phone_number.setText(CurrentSession.currentUser.getPhoneNumber());
        }

        setWechatButtonDisable(CurrentSession.currentUser.isWechatBounded);
    }

    /**
     * true gives a gray, disabled button reading "bound"; false gives the normal enabled "bind"
     * button.
     */
    private void setWechatButtonDisable(boolean disable) {
        int backgroundId = disable ? R.drawable.round_buttong_bg_gray : R.drawable.round_button_bg;
        btnSubmitWechat.setBackgroundResource(backgroundId);
      btnSubmitWechat.setEnabled(!disable);
      btnSubmitWechat.setText(disable ? R.string.str_bound:R.string.str_bind);
    }
    /**
     * 0 until a bind button is tapped; getBindingType maps 1 to phone, 2 to WeChat and 3 to QQ.
     */
    int bindingType = 0;
  /**
   * Returns an empty string for 0 or any unmapped value.
   */
  private String getBindingType(){
    String message = "";
    switch (bindingType){
      case 1:
        message = mainActivity.getResources().getString(R.string.str_mobile_already_binding);
        break;
      case 2:
        message = mainActivity.getResources().getString(R.string.str_wechat_already_binding);
        break;
      case 3:
        message = mainActivity.getResources().getString(R.string.str_qq_already_binding);
        break;  
      default:
        break;
    }
    return message;
  }
  private void loginViaWechat() {
    // The scope asks for user-info authorization; the result comes back through WXEntryActivity,
    // not through this method.
    final SendAuth.Req req = new SendAuth.Req();
    req.scope = "snsapi_userinfo";
    req.state = "none";
    wechatApi.sendReq(req);
    mainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  private void handleResponseFromWechat(String code) {
    // The token exchange does network I/O, so it runs off the main thread in an AsyncTask.
    new GetWechatAccessTokenTask().execute(code);
  }

  // Returns the response body, or an empty string if the request or reading failed
  private String sendGetRequest(String url) throws IOException {
    String result = "";
    InputStream is = null;
    HttpURLConnection conn = null;

    try {
      URL wechatUrl = new URL(url);
      conn = (HttpURLConnection) wechatUrl.openConnection();
      conn.connect();
      is = conn.getInputStream();

      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      StringBuffer buffer = new StringBuffer();

      // readLine drops line terminators, so the lines are joined with no separators, which is
      // enough for a single JSON reply.
      while ((line = br.readLine()) != null) {
        buffer.append(line);
      }
      result = buffer.toString();

      br.close();
      is.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (is != null) {
        is.close();
      }

      conn.disconnect();
    }

    return result;
  }

  private void loginViaQQ() {
    mTencent = Tencent.createInstance(Constants.getQQAppId(), mainActivity);

    // Login starts only when there is no valid session; with a valid one the tap does nothing.
    if (!mTencent.isSessionValid()) {
      mTencent.login(this, "all", loginListener);
    }
  }

  /**
   * Overrides only doComplete; the null and empty checks stay in BaseUiListener.onComplete.
   */
  IUiListener loginListener = new BaseUiListener() {
    @Override
    public void doComplete(JSONObject values) {
      BindingAccountFragment.this.handleResponseFromQQ(values);
    }
  };

  /**
   * onComplete shows an error toast for a null or empty reply, otherwise casts it to JSONObject
   * and hands it to doComplete, an empty hook that subclasses override. Errors and cancellation
   * are only logged.
   */
  public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
      if (null == response) {
        helpers.showToast(helpers.getString(R.string.msg_error));
        return;
      }
      JSONObject jsonResponse = (JSONObject) response;
      if (null != jsonResponse && jsonResponse.length() == 0) {
        helpers.showToast(helpers.getString(R.string.msg_error));
        return;
      }
      doComplete((JSONObject) response);
    }

    public void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
      Log.e(" QQ ", "QQ Error: code:" + e.errorCode + ", msg:"
              + e.errorMessage + ", detail:" + e.errorDetail);
    }

    @Override
    public void onCancel() {
      Log.e(" QQ ", "QQ canceled login");
    }
  }

  private void handleResponseFromQQ(JSONObject response) {
    try {
      // All three keys are required; a missing one throws JSONException, which is printed, so
      // nothing is submitted and no toast is shown.
      submitByQQ(response.getString("openid"), response.getString("pfkey"), response.getString("access_token"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * doInBackground builds the authorization-code exchange URL from the Constants app id and secret
   * plus the code and fetches it; onPostExecute runs on the main thread. A failed fetch returns an
   * empty string, which fails to parse and shows the error toast.
   */
  private class GetWechatAccessTokenTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... codes) {
      String code = codes[0];
      StringBuilder urlBuilder = new StringBuilder();

      urlBuilder.append("https://api.weixin.qq.com/sns/oauth2/access_token").append("?appid=").append(Constants.getWechatAppId());
      urlBuilder.append("&secret=").append(Constants.getWechatAppSecret());
      urlBuilder.append("&code=").append(code);
      urlBuilder.append("&grant_type=authorization_code");

      String requestUrl = urlBuilder.toString();
      String wechatResult = "";

      try {
        wechatResult = sendGetRequest(requestUrl);
      } catch (IOException e) {
        e.printStackTrace();
      }

      return wechatResult;
    }

    @Override
    protected void onPostExecute(String wechatResult) {
      try {
        JSONObject info = new JSONObject(wechatResult);
        // getString also returns numeric values as text, so expires_in is sent as a string.
        submitByWechat(info.getString("openid"), info.getString("access_token"), info.getString("expires_in"));
      } catch (JSONException e) {
        e.printStackTrace();
        helpers.showToast(R.string.msg_error);
      }
    }
  }

    private void submitByPhone(String phone, String sms_code) {
        // Like the other submitters, this sets "channel" last, which replaces the value left by
        // any earlier submit.
        setSubmitData("sms_code", sms_code);
        setSubmitData("mobile", phone);
        setSubmitData("channel", "phone");

        action.actionBindingAccount(submitData.toString());
    }

  private void submitByWechat(String openId, String accessToken, String expiredTime) {
    setSubmitData("wx_open_id", openId);
    setSubmitData("wx_token", accessToken);
    setSubmitData("wx_token_expires", expiredTime);
    setSubmitData("channel", "wx");

    action.actionBindingAccount(submitData.toString());
  }

  private void submitByQQ(String uid, String credential, String credentialToken) {
    setSubmitData("qq_uid", uid);
    setSubmitData("qq_credential", credential);
    setSubmitData("qq_credential_token",credentialToken);
    setSubmitData("channel", "qq");

    action.actionBindingAccount(submitData.toString());
  }

  private void setSubmitData(String key, String value) {
    try {
      // Null or empty values are stored as "", so every key is present in the payload.
      submitData.put(key, TextUtils.isEmpty(value) ? "" : value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_account;
    }

}
