/*
 * Receives WeChat Pay results. The SDK parses each incoming intent, the first one or a later
 * redelivery, and calls onResp. onResp copies the errCode of a pay response into the static field
 * and then closes the activity. Requests, and responses of any other type, close it without
 * touching the field.
 */
package bst.bluelion.story.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bst.bluelion.story.utils.Constants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay answers here. errCode (0 paid, -1 error, -2 cancelled) is read and reset by the
 * paying screen's onResume.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Starts as user-cancelled, so a screen that reads it before any pay response has arrived sees
     * a cancellation rather than a success.
     */
    public static int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.getWechatAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are recorded; any other type leaves the last value in place.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            errCode = resp.errCode;
        }
        finish();
    }
}
