/* Stand-in for the WeChat SDK class WXAPIFactory: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Creates the link to WeChat. The WeChat app is not rebuilt: a login request is answered,
 * posted on the main looper to the handler given to handleIntent, with the device
 * account's auth code when a test has set one, otherwise with a user cancellation.
 */
public final class WXAPIFactory {

    private static String deviceAuthCode;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    /** Test hook: the auth code WeChat gives for the device's account, or null for none. */
    public static void setDeviceAccount(String authCode) {
        deviceAuthCode = authCode;
    }

    /** Forgets the device account (between tests). */
    public static void reset() {
        deviceAuthCode = null;
    }

    private static final class StandInApi implements IWXAPI {

        private IWXAPIEventHandler handler;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            final SendAuth.Resp resp = new SendAuth.Resp();
            resp.state = ((SendAuth.Req) req).state;
            String authCode = deviceAuthCode;
            if (authCode != null) {
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.code = authCode;
            } else {
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.code = null;
            }
            // Goes to the last handler given to handleIntent, not through an entry-activity intent
            // as in WeChat; with none, it is dropped.
            new Handler(Looper.getMainLooper()).post(() -> {
                IWXAPIEventHandler target = handler;
                if (target != null) {
                    target.onResp(resp);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (handler != null) {
                this.handler = handler;
            }
            return true;
        }
    }
}
