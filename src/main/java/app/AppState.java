/*
 * Gathers one boot's settings and services in public fields that other classes read and set
 * directly. Init must run before the getters, since most of them read the boot map it stores;
 * getAppUrl reads conf instead, which Init does not fill. The URL getters pass boot values through
 * convertUrlVar, and getArgv and statPayment serialize small maps with DataIo. The stat methods
 * forward to the FirebaseAnalytics instance in mFirebaseAnalytics, which must be set before they
 * are called.
 */
package app;

import air.pool.App;

import alib.DataIo;
import alib.Envir;
import alib.LocalDB;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.vk.sdk.VKAccessToken;

import ex.ad.AD;

import java.io.File;
import java.util.HashMap;

import wechat.WeChatLogin;

/**
 * The state of one boot, shared by BootView, MainViewCocos and NativeBridge: the boot settings
 * (app_logo.png), the config, the paths, the ads and the signed-in accounts.
 */
public class AppState {

	public HashMap conf;
	public HashMap boot;
	public File PATH_DATA;
	public File PATH_CACHE;
	public HashMap<String, LocalDB> dbs = new HashMap<String, LocalDB>();

	public AD ad;
	public String launchAdName;
	public boolean isQPMode;
	public boolean isAd0;
	public int runTimes;
	public long startMs;

	public int socSdk;
	public AccessToken tokenFB;
	public GoogleSignInAccount tokenGL;
	public VKAccessToken tokenVK;
	public IWXAPI wxApi;

	public FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Stores the boot map and takes the data and cache paths from the App singleton, so
	 * App.onCreate must have run. It also creates the WeChat API from the map's wxAppId.
	 */
	public void Init(HashMap boot) {
		this.boot = boot;
		PATH_DATA = App.ins().getFilesDir();
		PATH_CACHE = App.ins().getCacheDir();
		wxApi = WeChatLogin.createApi((String) boot.get("wxAppId"));
	}

	public String getChanName() {
		return (String) boot.get("chanName");
	}

	public int getAppNo() {
		// The boot value must be an Integer; the cast and the unboxing fail on anything else or on
		// a missing key.
		return (Integer) boot.get("appNo");
	}

	/** The game part whose "_p-" patches apply. */
	public String getCurrentGameP() {
		return (String) boot.get("gameP");
	}

	public String getRemoteConfUrlA() {
		return convertUrlVar((String) boot.get("confUrlA"));
	}

	public String getRemoteConfUrlB() {
		return convertUrlVar((String) boot.get("confUrlB"));
	}

	public String getAppUrl() {
		return (String) conf.get("appUrl");
	}

	/** Fills $NO with the app number and $CN with the channel name. */
	public String convertUrlVar(String url) {
		return url.replace("$NO", "" + getAppNo()).replace("$CN", getChanName());
	}

	/** What the game is started with, as JSON. */
	public String getArgv() {
		// runTimes, isAd0 and socSdk take the field values at the moment of the call.
		HashMap<String, Object> argv = new HashMap<String, Object>();
		argv.put("chanName", getChanName());
		argv.put("appNo", getAppNo());
		argv.put("appVer", Envir.getAppVer());
		argv.put("lang", Envir.getISO_639_3166());
		argv.put("runTimes", runTimes);
		argv.put("isAd0", isAd0);
		argv.put("socSdk", socSdk);
		return DataIo.objToJsonStr(argv);
	}

	/** An Envir value by its getter's name; "" for an unknown name. */
	public String getEnvir(String name) {
		// name must not be null, since a switch on a null String throws NullPointerException.
		// Numbers and booleans are returned in their string form.
		switch (name) {
			case "getAbiIntVer":
				return "" + Envir.getAbiIntVer();
			case "getAbiVer":
				return Envir.getAbiVer();
			case "getAdUid":
				return Envir.getAdUid();
			case "getDevId2":
				return Envir.getDevId2();
			case "getDeviceId":
				return Envir.getDeviceId();
			case "getISO_3166":
				return Envir.getISO_3166();
			case "getISO_639":
				return Envir.getISO_639();
			case "getMemSize":
				return "" + Envir.getMemSize();
			case "getScreenSize":
				// A size of {1080, 1920} gives "1080x1920".
				int[] size = Envir.getScreenSize();
				return size[0] + "x" + size[1];
			case "getSysName":
				return Envir.getSysName();
			case "getTimeZoneOffsetMs":
				return "" + Envir.getTimeZoneOffsetMs();
			case "isTablet":
				return "" + Envir.isTablet();
		}
		return "";
	}

	public void statSetScreen(String screenName) {
		// Reports the screen against whatever activity App currently holds as current.
		mFirebaseAnalytics.setCurrentScreen(App.ins().currentActivity, screenName, null);
	}

	public void statEvent(String category, String action, String label) {
		Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("label", label);
		mFirebaseAnalytics.logEvent(category, params);
	}

	public void statException(String description) {
		Bundle params = new Bundle();
		params.putString("description", description);
		mFirebaseAnalytics.logEvent("app_exception", params);
	}

	public void statTime(String category, String name, String label, long ms) {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("label", label);
		params.putLong("value", ms);
		mFirebaseAnalytics.logEvent(category, params);
	}

	/** Reports a step or failure of the app itself; reporting never throws. */
	public void noDie(String category, String action, String label, long value) {
		try {
			Bundle params = new Bundle();
			params.putString("action", action);
			params.putString("label", label);
			params.putLong("value", value);
			// Any failure here, including an unset mFirebaseAnalytics, is swallowed, unlike in the
			// other stat methods, which let it propagate.
			mFirebaseAnalytics.logEvent(category, params);
		} catch (Throwable ignore) {
		}
	}

	public void statSetUid(String uid) {
		mFirebaseAnalytics.setUserId(uid);
	}

	/** Queues the receipt of a paid order for upload. */
	public void statPayment(String order, String product) {
		HashMap<String, Object> receipt = new HashMap<String, Object>();
		receipt.put("order", order);
		receipt.put("product", product);
		receipt.put("chanName", getChanName());
		receipt.put("appNo", getAppNo());
		// uid is the device id, not the uid given to statSetUid.
		receipt.put("uid", Envir.getDeviceId());
		EventUploader.save(DataIo.objToJsonStr(receipt));
	}
}
