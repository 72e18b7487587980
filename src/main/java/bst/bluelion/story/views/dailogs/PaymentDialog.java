/*
 * Asks the server for a WeChat Pay prepay order and hands it to WeChat. Callers set amount, type
 * and listener before showing the dialog; onCreate displays them, the pay button posts the amount
 * and title through ServiceAction, and the prepay answer arrives in onResponseSuccess, which fills
 * a PayReq and sends it to the WeChat app. The host later calls onWechatPaySuccess, which closes
 * the dialog and tells the listener.
 */
package bst.bluelion.story.views.dailogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.networking.ServiceAction;
import bst.bluelion.story.utils.Constants;
import bst.bluelion.story.utils.Helpers;
import bst.bluelion.story.views.callback.APICallBack;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Pays an amount (RMB) with WeChat Pay: the server makes the prepay order, WeChat takes the
 * payment, and WXPayEntryActivity.errCode brings the result back to the host's onResume, which
 * then calls onWechatPaySuccess.
 */
public class PaymentDialog extends Dialog implements View.OnClickListener, APICallBack {
    /**
     * The payment_method value the server gets for WeChat Pay.
     */
    public static final int PAYMENT_METHOD_WECHAT = 1;

    private TextView tvType, tvAmount;
    /**
     * Empty by default; shown in the amount text and sent unchanged as the request's amount.
     */
    private String amount = "";
    /**
     * Empty means the default payment title is shown, and that title then becomes the order body.
     */
    private String type = "";
    private PaymentCallbackListener listener;
    public Helpers helpers;
    public ServiceAction action;

    /**
     * The context must be an Activity, as ServiceAction requires.
     */
    public PaymentDialog(Context context) {
        super(context, R.style.ToastDialog);
        helpers = new Helpers(context);
        // This dialog is the callback, so ServiceAction's answers come back to the methods below.
        action = new ServiceAction(context, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_payment);
        tvType = findViewById(R.id.tvType);
        tvAmount = findViewById(R.id.tvAmount);
        findViewById(R.id.btnPay).setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);
        // Read once here, so setType or setAmount after the dialog is first shown does not update
        // the text.
        tvType.setText(Helpers.isEmpty(type) ? getContext().getString(R.string.payment_title) : type);
        tvAmount.setText(getContext().getString(R.string.amount_format, amount));
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setListener(PaymentCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnPay:
                try {
                    JSONObject body = new JSONObject();
                    body.put("amount", amount);
                    // The body is whatever the title view shows: the type, or the default title.
                    body.put("body", tvType.getText().toString());
                    action.actionGetWechatPrepayData(body.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Closes the dialog before telling the listener, which must have been set by then.
     */
    public void onWechatPaySuccess(int errCode) {
        dismiss();
        listener.onPaymentSuccessful(PAYMENT_METHOD_WECHAT);
    }

    @Override
    public void onResponseSuccess(Response<Object> response, int requestCode) {
        // Any other request code or a non-200 status is ignored, so only the prepay answer goes
        // on.
        if (requestCode != 53 || response.code() != 200) return;
        try {
            // The body arrives as Gson's generic Object, so it is re-serialised to JSON text and
            // parsed into a JSONObject.
            JSONObject data = new JSONObject(action.getGson().toJson(response.body()));
            // Each PayReq field is copied from the like-named key; a missing key throws
            // JSONException, caught below, and nothing is sent.
            PayReq req = new PayReq();
            req.appId = data.getString("appid");
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.packageValue = data.getString("package");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.sign = data.getString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(getContext(), Constants.getWechatAppId());
            // The app is registered with WeChat before sendReq.
            api.registerApp(Constants.getWechatAppId());
            // WeChat answers in WXPayEntryActivity; without the WeChat app nothing is sent.
            if (!api.sendReq(req)) {
                helpers.showToast(R.string.msg_wechat_not_installed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures leave the dialog open with nothing shown.
     */
    @Override
    public void onResponseError(Throwable t) {
    }

    /**
     * Implemented by the host to react once payment succeeds.
     */
    public interface PaymentCallbackListener {
        void onPaymentSuccessful(int paymentMethod);
    }
}
