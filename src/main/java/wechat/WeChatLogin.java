/*
 * Tracks one WeChat sign-in in static fields shared by every instance and thread. onResp keeps the
 * code from a successful SendAuth answer, clears any cached token and tells MainViewCocos.
 * requestUserInfo later trades that code for an access token and open id, caches both and fetches
 * the user info, so it needs a successful onResp first. logout clears all three fields.
 */
package wechat;

import air.pool.App;

import alib.DataIo;
import alib.Patch;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import ex.view.MainViewCocos;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * WeChat sign-in: takes WeChat's answer to the SendAuth request, and reads the user's info from the
 * WeChat API (the boot settings' wxApiUrl) with the code that answer gave.
 */
public class WeChatLogin implements IWXAPIEventHandler {

	private static String code;
	private static String accessToken;
	private static String openId;

	public static IWXAPI createApi(String appId) {
		IWXAPI api = WXAPIFactory.createWXAPI(App.ins(), appId, true);
		api.registerApp(appId);
		api.handleIntent(new Intent(), new WeChatLogin());
		return api;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp)) {
			return;
		}
		boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
		code = success ? ((SendAuth.Resp) resp).code : null;
		// A new answer drops the cached token, so the next requestUserInfo exchanges the new code
		// instead of reusing the old token.
		accessToken = null;
		openId = null;
		if (MainViewCocos.ins != null) {
			MainViewCocos.ins.onSocialLoginWX(success);
		}
	}

	public static void logout() {
		code = null;
		accessToken = null;
		openId = null;
	}

	public static void requestUserInfo() {
		final HashMap boot = App.ins().g.boot;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String api = (String) boot.get("wxApiUrl");
					// The token is fetched once per sign-in and reused on later calls until onResp
					// or logout clears it.
					if (accessToken == null) {
						JSONObject token = getJson(api + "/sns/oauth2/access_token?appid=" + boot.get("wxAppId")
								+ "&secret=" + boot.get("wxSecret") + "&code=" + code + "&grant_type=authorization_code");
						// getString throws JSONException when WeChat answers with an error object
						// that lacks these keys; the catch below then only traces it, and
						// MainViewCocos hears nothing.
						accessToken = token.getString("access_token");
						openId = token.getString("openid");
					}
					JSONObject info = getJson(api + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId);
					if (MainViewCocos.ins != null) {
						// This callback runs on this background thread, not on the main thread.
						MainViewCocos.ins.onSocialInfoWX(info);
					}
				} catch (Throwable e) {
					Patch.trace("WeChatLogin.requestUserInfo:%s", e.toString());
				}
			}
		}).start();
	}

	private static JSONObject getJson(String url) throws Exception {
		return new JSONObject(DataIo.binToUtf8(DataIo.urlToBin(url, false, 3000, 3000, 0)));
	}
}
