/*
 * Manages ad units described by a configuration map, namely banners (type 1), interstitials (type
 * 2) and rewarded videos (type 3), on top of the Google Mobile Ads SDK. init keeps the map and
 * configures the SDK, and getUnit resolves a name, possibly through aliases, to its unit map. Each
 * unit map carries mutable state: "ins" holds the created ad object, and "load" is null before any
 * request, 0 while loading, 1 when loaded and -1 after a failure. load creates or retries the ad
 * and the listeners update "load", with full-screen ads reloading themselves after they close.
 * show either reports readiness or displays the ad, and the shared showing flag keeps a second
 * full-screen ad from opening unless forced.
 */
package ex.ad;

import air.pool.App;

import alib.Envir;
import alib.Patch;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import ex.view.MainViewCocos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdGAD implements AD {
	/**
	 * The map passed to init: its "units" entry maps names to unit maps or to alias names, and its
	 * optional "ratings" entry maps locale keys to a content rating.
	 */
	private HashMap units;
	private Context context;

	/**
	 * Only hides a banner's view; it returns true for any banner unit, even one whose view has not
	 * been created, and false for unknown or non-banner units.
	 */
	@Override
	public boolean close(String name) {
		HashMap unit = this.getUnit(name);
		if (unit == null) {
			return false;
		}
		int type = (Integer) unit.get("type");
		if (type != 1) {
			return false;
		}
		Object ins = unit.get("ins");
		if (ins != null) {
			AdView v = (AdView) ins;
			if (v.getVisibility() != View.GONE) {
				v.setVisibility(View.GONE);
			}
		}
		return true;
	}

	/**
	 * The name passed to the last show call that displayed an ad; rewarded-ad close reports it to
	 * the activity.
	 */
	private String currentUnit = "";
	/**
	 * True while an interstitial or rewarded ad is on screen, and cleared in their close
	 * callbacks; banners never set it.
	 */
	private boolean showing = false;

	/**
	 * The same InterstitialAd object is reloaded in onAdClosed, so after each showing the unit
	 * returns to state 0 and then to 1 or -1 without calling load again.
	 */
	InterstitialAd newInterstitial(final HashMap unit, final String unitId) {
		unit.put("load", 0);
		final InterstitialAd interstitial = new InterstitialAd(App.ins());
		interstitial.setAdUnitId(unitId);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				showing = false;
				unit.put("load", 0);
				AdRequest adRequest = buildRequest();
				interstitial.loadAd(adRequest);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Patch.trace("[AD] interstitial load success:%s", unitId);
				unit.put("load", 1);
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Patch.trace("[AD] interstitial load fail:%s, %d", unitId, errorCode);
				unit.put("load", -1);
			}
		});
		AdRequest adRequest = buildRequest();
		interstitial.loadAd(adRequest);
		return interstitial;
	}

	/**
	 * "rewarded" holds the RewardItem from onRewarded; it stays null when the user closes the
	 * video without earning the reward.
	 */
	RewardedVideoAd newRewardedAd(final HashMap unit, final String unitId) {
		unit.put("load", 0);
		unit.put("rewarded", null);
		final RewardedVideoAd rewardedAd = MobileAds.getRewardedVideoAdInstance(App.ins());

		rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				Patch.trace("[AD] reward load success:%s", unitId);
				unit.put("load", 1);
				if (App.ins().currentActivity instanceof MainViewCocos) {
					MainViewCocos act = (MainViewCocos) App.ins().currentActivity;
					act.onLoadedAd(unitId);
				}
			}

			@Override
			public void onRewardedVideoAdClosed() {
				showing = false;
				if (App.ins().currentActivity instanceof MainViewCocos) {
					MainViewCocos act = (MainViewCocos) App.ins().currentActivity;
					// The activity receives -1 when no reward was recorded and 1 when one was; a
					// reward counts only if MainViewCocos was the current activity when onRewarded
					// fired.
					if (unit.get("rewarded") == null) {
						act.onRewardAd(currentUnit, -1);
					}
					else {
						act.onRewardAd(currentUnit, 1);
					}
				}

				// The state is reset before reloading so that the next show sees neither a stale
				// loaded flag nor the previous reward.
				unit.put("load", 0);
				unit.put("rewarded", null);
				AdRequest adRequest = buildRequest();
				rewardedAd.loadAd(unitId, adRequest);
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				Patch.trace("[AD] reward load fail:%d", errorCode);
				unit.put("load", -1);
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				if (App.ins().currentActivity instanceof MainViewCocos) {
					unit.put("rewarded", rewardItem);
				}
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}
		});
		AdRequest adRequest = buildRequest();
		rewardedAd.loadAd(unitId, adRequest);
		return rewardedAd;
	}

	AdView newBanner(final HashMap unit, final String unitId, int dpW, int dpH) {
		unit.put("load", 0);
		final AdView adView = new AdView(App.ins());
		adView.setAdUnitId(unitId);
		// dpH picks the size: -11 gives a smart banner, 0 a large banner, and any other value a banner.
		if (dpH == -11) {
			adView.setAdSize(AdSize.SMART_BANNER);
		} else if (dpH == 0) {
			adView.setAdSize(AdSize.LARGE_BANNER);
		} else {
			adView.setAdSize(AdSize.BANNER);
		}

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Patch.trace("[AD] banner load success:%s", unitId);
				unit.put("load", 1);
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Patch.trace("[AD] banner load fail:%s, %d", unitId, errorCode);
				unit.put("load", -1);
			}
		});
		AdRequest adRequest = buildRequest();
		adView.loadAd(adRequest);
		return adView;
	}

	/**
	 * Every load uses a plain request; test devices and the content rating apply through the
	 * global configuration set in init.
	 */
	AdRequest buildRequest() {
		return new AdRequest.Builder().build();
	}

	/**
	 * The literal name "banner" gets a full-width strip at the bottom; any other name gets a box
	 * half the screen width, at the left edge and vertically centred, so a 1080 px wide display
	 * gives 540 px.
	 */
	@Override
	public RelativeLayout.LayoutParams getLayoutBy(String unitId) {
		RelativeLayout.LayoutParams params;
		if (unitId.equals("banner")) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			// From API 17 the real metrics include the area used by system bars, while older
			// versions report only the app's usable area.
			if (android.os.Build.VERSION.SDK_INT >= 17) {
				App.ins().currentActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
			} else {
				App.ins().currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			}
			int w = dm.widthPixels;
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.width = w / 2;
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		return params;
	}

	/**
	 * Returns true only for state 1, so a loading (0), failed (-1) or never-requested unit is not
	 * ready.
	 */
	@Override
	public boolean getLoaded(String unitId) {
		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return false;
		}
		Object obj = unit.get("load");
		if (obj == null) {
			return false;
		}
		int load = (Integer) obj;
		if (load == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 for an unknown name, which matches none of the ad types.
	 */
	@Override
	public int getType(String unitId) {
		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return 0;
		}
		return (Integer) unit.get("type");
	}

	@Override
	public HashMap getUnit(String unitId) {
		if (unitId == null) {
			return null;
		}
		HashMap units = (HashMap) this.units.get("units");
		Object v;
		// a string value refers to another unit name; follow it until a unit map is reached
		while (true) {
			v = units.get(unitId);
			if (v == null) {
				break;
			}
			if (!(v instanceof String)) {
				break;
			}
			unitId = (String) v;
		}
		if (v == null) {
			return null;
		}
		return (HashMap) v;
	}

	@Override
	public View getViewBy(String unitId) {
		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return null;
		}
		int type = (Integer) unit.get("type");
		if (type != 1) {
			return null;
		}
		Object ins = unit.get("ins");
		if (ins == null) {
			return null;
		}
		return (AdView) ins;
	}

	/**
	 * Keeps the context and map, then sets up the SDK with the listed test device ids, half app
	 * volume and a maximum content rating.
	 */
	@Override
	public void init(Context context, HashMap units) {
		this.context = context;
		this.units = units;

		List<String> testDevices = new ArrayList<String>();
		testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDevices.add("84906A8F5B4DEC323C8CA68DF2AED7BC");
		testDevices.add("3A695DBFFB97010B2579BA0037E406D5");
		testDevices.add("96016E551AA791789EB567863561727A");
		testDevices.add("6C2447DD4EE927133C54707B9215AD9A");
		testDevices.add("6D4C5794CD892745F21D80A0D106AB5D");
		testDevices.add("745BC0F7E472A70ACC05B4C469E575E0");

		Object obj = units.get("ratings");
		String rating = null;
		if (obj != null) {
			HashMap ratings = (HashMap) obj;
			// The rating is looked up with the language-and-country key first, then country, then
			// language, then "*"; the first hit wins, and if none matches a null rating is passed
			// to the SDK.
			Object r = ratings.get(Envir.getISO_639_3166());
			if (r == null) {
				r = ratings.get(Envir.getISO_3166());
			}
			if (r == null) {
				r = ratings.get(Envir.getISO_639());
			}
			if (r == null) {
				r = ratings.get("*");
			}
			if (r != null) {
				rating = (String) r;
			}
		}
		MobileAds.initialize(context);
		MobileAds.setAppVolume(0.5f);
		RequestConfiguration.Builder requestConfiguration = MobileAds.getRequestConfiguration().toBuilder();
		requestConfiguration.setTestDeviceIds(testDevices);
		requestConfiguration.setMaxAdContentRating(rating);
		MobileAds.setRequestConfiguration(requestConfiguration.build());
	}

	/**
	 * A unit is allowed unless it is unknown or its "rand" value is exactly 0; a value such as 0.3
	 * allows it. "rand" must be present as a Double.
	 */
	@Override
	public boolean isAllow(String unitId) {
		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return false;
		}
		double rand = (Double) unit.get("rand");
		if (rand == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Only the first entry of "ids" is used as the ad unit id. A banner is created once and kept
	 * hidden; afterwards it is reloaded only after a failure (-1). Interstitials and rewarded ads
	 * are rebuilt when never requested or failed. A unit in state 0 or 1 is left alone.
	 */
	@Override
	public void load(String unitId) {
		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return;
		}
		Object[] ids = (Object[]) unit.get("ids");
		String id = (String) ids[0];
		int type = (Integer) unit.get("type");
		switch (type) {
		case 1:
			if (unit.get("load") == null) {
				Patch.trace("[AD] load-1:%s", unitId);
				AdView ins = this.newBanner(unit, id, (Integer) unit.get("dpW"), (Integer) unit.get("dpH"));
				ins.setVisibility(View.GONE);
				unit.put("ins", ins);
			} else if ((Integer) unit.get("load") == -1) {
				Patch.trace("[AD] load-2:%s", unitId);
				AdView ins = (AdView) unit.get("ins");
				ins.setVisibility(View.GONE);
				AdRequest adRequest = buildRequest();
				ins.loadAd(adRequest);
			}
			break;
		case 2:
			if (unit.get("load") == null || (Integer) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s", unitId);
				InterstitialAd ins = this.newInterstitial(unit, id);
				unit.put("ins", ins);
			}
			break;
		case 3:
			if (unit.get("load") == null || (Integer) unit.get("load") == -1) {
				Patch.trace("[AD] load:%s", unitId);
				RewardedVideoAd ins = this.newRewardedAd(unit, id);
				unit.put("ins", ins);
			}
			break;
		}
	}

	/**
	 * Alias entries are skipped and units that already have an ad object are left alone, so each
	 * real unit starts loading at most once here.
	 */
	@Override
	public void preLoadAll() {
		HashMap items = (HashMap) units.get("units");
		Set<Map.Entry<String, Object>> entries = items.entrySet();
		for (Map.Entry<String, Object> entry : entries) {
			String name = entry.getKey();
			Object obj = entry.getValue();
			if (!(obj instanceof String)) {
				HashMap unit = (HashMap) obj;
				if (unit.get("ins") == null) {
					this.load(name);
				}
			}
		}
	}

	/**
	 * With check true nothing changes: it only answers whether the unit is ready. With check false
	 * a ready ad is shown and true is returned, while an unready one starts a load and returns
	 * false. For example, show("x", true, false) on a loaded interstitial returns true without
	 * showing it. When showing is set, the call fails unless force is true.
	 */
	@Override
	public boolean show(String unitId, boolean check, boolean force) {

		if (showing && !force) {
			return false;
		}

		HashMap unit = this.getUnit(unitId);
		if (unit == null) {
			return false;
		}

		if (!check) {
			Patch.trace("[AD] show:%s", unitId);
		}

		int type = (Integer) unit.get("type");
		switch (type) {
		case 1:
			// A loaded banner returns true even when it is already visible; only a hidden one is
			// made visible and brought to the front.
			if (this.getLoaded(unitId)) {
				AdView v = (AdView) unit.get("ins");
				if (v.getVisibility() != View.VISIBLE) {
					if (!check) {
						currentUnit = unitId;
						v.setVisibility(View.VISIBLE);
						v.bringToFront();
					}
				}
				return true;
			} else {
				if (!check) {
					this.load(unitId);
				}
			}
			break;
		case 2:
			if (this.getLoaded(unitId)) {
				if (!check) {
					showing = true;
					currentUnit = unitId;
					InterstitialAd interstitialAd = (InterstitialAd) unit.get("ins");
					interstitialAd.show();
				}
				return true;
			} else {
				if (!check) {
					this.load(unitId);
				}
			}
			break;
		case 3:
			if (this.getLoaded(unitId)) {
				if (!check) {
					showing = true;
					currentUnit = unitId;
					RewardedVideoAd rewarded = (RewardedVideoAd) unit.get("ins");
					rewarded.show();
				}
				return true;
			} else {
				if (!check) {
					this.load(unitId);
				}
			}
			break;
		}
		return false;
	}
}
