// Stand-in for the QQ SDK entry point: there is no QQ app here, so sign-in always reports an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Tencent {
    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** No token is ever issued, so there is never a valid session. */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return unavailable(listener);
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        return unavailable(listener);
    }

    /** No QQ activity is ever started, so no result is ever QQ's; the listener is left alone. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    private static int unavailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ login unavailable", "QQ SDK stand-in: no QQ app"));
        }
        return -1;
    }
}
