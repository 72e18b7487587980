/*
 * Receives WeChat SDK callbacks. Every arriving intent, the first one or a later one delivered to
 * the same instance, goes to the SDK's handleIntent, which calls back onReq or onResp on this
 * activity. A successful SendAuth response stores its code in the static field. Every request and
 * every response closes the activity straight away.
 */
package bst.bluelion.story.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import bst.bluelion.story.utils.Constants;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers login and share requests here. A login code is left in code for the screen that
 * asked (LoginActivity or BindingAccountFragment) to pick up in its onResume.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so another screen can read it after this activity has finished; only a successful
     * auth response writes it, and nothing here clears it.
     */
    public static String code;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.getWechatAppId(), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled logins and non-auth responses leave code as it was.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = ((SendAuth.Resp) resp).code;
        }
        finish();
    }
}
