/*
 * Gathers device, app and locale facts for the rest of the library: CPU ABI, app name and version,
 * language and country codes, memory, network type, screen metrics and installed packages. Several
 * results are cached in static fields on first use (appVer, deviceId, pseudoUid). getDeviceId goes
 * through getAdUid, which uses the advertising id only after preloadAdUid's background thread has
 * filled adIdInfo; before that it uses a random id kept in shared preferences. getPseudoUid hashes
 * build fields, ANDROID_ID and serial into one id. Most lookups use App.ins() as the Context, and
 * many catch errors and return a fallback such as "unknown", "0" or 0.
 */
package alib;

import air.pool.App;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class Envir {

	/**
	 * Filled by the first getAppVer() call; a failed lookup caches "0" just the same.
	 */
	static String appVer = null;

	/**
	 * Holds the first getAdUid() result, so a fallback id taken before the preload finished stays
	 * the device id for the rest of the process.
	 */
	private static String deviceId = null;

	private static String pseudoUid = null;

	/**
	 * Written by the preloadAdUid thread and read by getAdUid on the caller's thread with no
	 * synchronization; while it is null, getAdUid uses the saved or random id.
	 */
	private static AdvertisingIdClient.Info adIdInfo;
	private static String adUid = null;

	/**
	 * Depth-first: children are deleted before their directory because File.delete does not remove
	 * a non-empty directory.
	 */
	static public void deleteTree(File f) {
		if( !f.exists() ) return;
		
        if( f.isDirectory() ) {
            File [] fList = f.listFiles();
            for( File fl : fList ) {
                deleteTree( fl );
            }
        }
        f.delete();
    }

	static private String randomUid()
	{
		// The "R-" prefix marks a generated id, so it can be told apart from an advertising id
		// stored under the same key.
		return "R-" + UUID.randomUUID().toString();
	}

	static private String loadSavedUid(Context context) {
		// The same preferences file and key are written by saveUid, both for random ids and by
		// preloadAdUid for the advertising id.
		SharedPreferences sp = context.getSharedPreferences("cache_1", Context.MODE_PRIVATE);
		return sp.getString("value", null);
	}

	static private void saveUid(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences("cache_1", Context.MODE_PRIVATE);
		// apply() writes to disk in the background, but the value can be read from the same
		// preferences object at once.
		sp.edit().putString("value", uid).apply();
	}

	/**
	 * Maps the primary ABI to a code, for example "arm64-v8a" to 7 and "x86" to 3; any ABI not
	 * listed gives -1.
	 */
	public static int getAbiIntVer() {
		String abi = getAbiVer();
		
		if( abi.equals("armeabi") ) return 1;
		
		if( abi.equals("armeabi-v7a") ) return 3;
		
		if( abi.equals("arm64-v8a") ) return 7;
			
		if( abi.equals("x86") ) return 3;
		if( abi.equals("x86_64") ) return 3;
		
		return -1;
	}

	public static String getAbiVer() {
		// SUPPORTED_ABIS exists from API 21 and lists the most preferred ABI first; older releases
		// only have CPU_ABI.
		if( Build.VERSION.SDK_INT >= 21 ) {
			return Build.SUPPORTED_ABIS[0];
		}
		else {
			return Build.CPU_ABI;
		}
	}

	/**
	 * Recomputed on every call: the advertising id if the preload finished, otherwise the id
	 * stored in "cache_1". If that is empty, a new "R-" id is created and saved, so later calls
	 * return the same value.
	 */
	static public String getAdUid() {
		if (adIdInfo != null) {
			adUid = adIdInfo.getId();
		} else {
			adUid = loadSavedUid(App.ins());
			if (TextUtils.isEmpty(adUid)) {
				adUid = randomUid();
				saveUid(App.ins(), adUid);
			}
		}
		return adUid;
	}

	public static String getAppName() {
		try {
			Context context = App.ins();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getAppPackageName(), 0);
			if (ai != null) {
				String appName = (String) pm.getApplicationLabel(ai);
				return appName;
			}
		} catch(Throwable t) {}

		// Reached on any exception and when getApplicationInfo returns null.
		return "unknown";
	}

	public static String getAppPackageName() {
		return App.ins().getPackageName();
	}

	public static String getAppVer() {
		if( appVer == null ) {
			// A null path selects the installed package rather than an archive file.
			appVer = Envir.getAppVer(null);
		}

		return appVer;
	}

	static public float getAppVerFloat() {
		return Envir.getAppVerFloat(null);
	}

	static public String getDevId2() {
		if (pseudoUid == null)
			pseudoUid = getPseudoUid();

		return pseudoUid;
	}

	static public String getDeviceId() {
		if (deviceId == null) {
			deviceId = getAdUid();
		}

		return deviceId;
	}

	/**
	 * Uses d as the accumulator shared through the recursion. With recurse set, a directory adds
	 * only its contents, not itself. Without recurse, subdirectories are added as entries. A null
	 * listFiles result adds nothing. Example: dir holds a.txt and sub/b.txt; recurse true gives
	 * [a.txt, b.txt], and recurse false gives [a.txt, sub].
	 */
	public static Object[] getDirFileList(File dir, Boolean recurse, ArrayList<File> d) {
        if(d==null)
        {
            d = new ArrayList<File>();
        }

        File[] f=dir.listFiles();
        if (f!= null)
        for(File x : f)
        {
            if (recurse && x.isDirectory()) {
                getDirFileList(x, recurse, d);
            }
            else {
                d.add(x);
            }
        }

        return d.toArray();
    }

	public static String getISO_3166() {
		String iso = getISO_639_3166();
		// The limit -1 keeps a trailing empty token, so "en-" gives "" rather than "en". "en-US"
		// gives "US".
		String token[] = iso.split("-", -1);
		return token[token.length-1];
	}

	public static String getISO_639() {
		// Example: "zh-CN" gives "zh".
		return getISO_639_3166().split("-")[0];
	}

	public static String getISO_639_3166() {
		// The language is lowercased and the country uppercased, for example "en-US". An empty
		// country gives "en-".
		return Locale.getDefault().getLanguage().toLowerCase() + "-" + Locale.getDefault().getCountry().toUpperCase();
    }

	public static long getMemSize()
	{
	    ActivityManager activityManager = (ActivityManager)App.ins().getSystemService(Context.ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    activityManager.getMemoryInfo(memoryInfo);

		// totalMem is the total RAM in bytes as reported by the system.
		return memoryInfo.totalMem;
	}

	static public int getNetworkType() {
		try {
			ConnectivityManager manager = (ConnectivityManager) App.ins().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = manager.getActiveNetworkInfo();

			// A network that exists but is not available counts as no network.
			if (ni == null || !ni.isAvailable()) return 0;

			// connectivity type shifted by one, so that 0 means no network
			return ni.getType() + 1;
		} catch (Throwable e) {
		}

		return 0;
	}

	/**
	 * Not cached here; getDevId2 caches it. The build fields are joined with commas into a prefix
	 * such as "maker,product,brand,model,board".
	 */
	public static String getPseudoUid() {
		String pseudoUid = "";

		pseudoUid += Build.MANUFACTURER + ",";

		pseudoUid += Build.PRODUCT + ",";

		pseudoUid += TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND;

		pseudoUid += "," + Build.MODEL;

		pseudoUid += "," + Build.BOARD;


		String AndroidId = Settings.Secure.getString(App.ins().getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(AndroidId)) {
			AndroidId = "";
		}

		String serial = Build.SERIAL;
		if (TextUtils.isEmpty(serial)) {
			serial = "";
		}

		String vendingPart;
		boolean normalcy = false;
		// The Play Store package only changes the input when RootBeer.isRoot is set. Without the
		// Play Store, the id also gets the "H-" prefix.
		try {
			PackageInfo vendingInfo = App.ins().getPackageManager().getPackageInfo("com.android.vending", 0);
			// Uses the language code and the Play Store's last update time, so the value changes
			// when the language or that update time changes.
			vendingPart = Envir.getISO_639() + "," + vendingInfo.lastUpdateTime;
			normalcy = true;
		} catch (Throwable thr) {
			vendingPart = AndroidId + serial;
		}

		String ext = "";
		// When RootBeer.isRoot is not set, ANDROID_ID and serial are used whatever vendingPart
		// holds.
		if( RootBeer.isRoot ) {
			ext = pseudoUid + vendingPart;
		}
		else {
			ext = pseudoUid + AndroidId + serial;
		}

		// without the Play Store the id is marked as a fallback one
		if (!normalcy)
			ext = "H-" + ext;

		// The id is the string DataIo.getHexMd5ByString returns for ext, so any change in the
		// inputs or the prefix gives a different id.
		pseudoUid = DataIo.getHexMd5ByString(ext);
		return pseudoUid;
	}

	static public float getScreenDensity() {
		// Uses the system resources' metrics, which do not depend on any Activity; density is the
		// scale from dp to pixels.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.density;
	}

	public static void getScreenProperty() {
		// Needs App.ins().currentActivity to be set; the method only writes the metrics to
		// Patch.trace.
		Display display = App.ins().currentActivity.getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// 屏幕宽度（像素）
		int width = dm.widthPixels;
		// 屏幕高度（像素）
		int height = dm.heightPixels;
		// 屏幕密度（0.75 / 1.0 / 1.5）
		float density = dm.density;
		// 屏幕密度dpi（120 / 160 / 240）
		int densityDpi = dm.densityDpi;
		// 屏幕宽度像素
		Patch.trace("h_bl" + "屏幕宽度（像素）：" + width);
		// 屏幕高度像素
		Patch.trace("h_bl" + "屏幕高度（像素）：" + height);
		// 屏幕密度像素
		Patch.trace("h_bl" + "屏幕密度（0.75 / 1.0 / 1.5）：" + density);
		// 屏幕密度dpi
		Patch.trace("h_bl" + "屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
		// 屏幕宽度dp
		int screenWidth = (int) (width / density);// 屏幕宽度(dp)
		// 屏幕高度dp
		int screenHeight = (int) (height / density);// 屏幕高度(dp)
		// Example: 1080 px wide at density 3.0 is traced as 360 dp. The cast truncates.
		Patch.trace("h_bl" + "屏幕宽度（dp）：" + screenWidth);
		Patch.trace("h_bl" + "屏幕高度（dp）：" + screenHeight);
	}

	static public int[] getScreenSize() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Returns [width, height] in pixels from the system display metrics.
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static String getSysName() {
		return "android";
	}

    static public int getTimeZoneOffsetMs() {
        // getRawOffset ignores daylight saving, so the value stays the same all year.
        return TimeZone.getDefault().getRawOffset();
    }

	static public boolean isInstalledFacebook() {
		boolean installed = false;
		try
		{
			// getApplicationInfo throws when the package is absent, so installed stays false.
			App.ins().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			installed = true;
		} catch (Throwable thr) {
		}
		return installed;
	}

	public static boolean isTablet() {
		Display display = App.ins().currentActivity.getWindowManager().getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Converts pixels to inches on each axis with the physical dpi.
		float x = dm.widthPixels / dm.xdpi;
		float y = dm.heightPixels / dm.ydpi;
		double screenDia = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

		// Devices with a diagonal of 7 inches or more count as tablets. Example: 1200x1920 at 320
		// dpi is 3.75 by 6 inches, about 7.08, so it is a tablet.
		return screenDia >= 7;
	}

	public static void preloadAdUid() {
		// getAdvertisingIdInfo blocks and may not run on the main thread, so it runs on a new
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.ins());
					if (adIdInfo != null) {
						// Only when getAdUid has already produced a fallback id that differs from
						// the advertising id is the advertising id written to "cache_1". The
						// cached deviceId is not changed.
						if (adUid != null) {
							String id = adIdInfo.getId();
							if (!id.equals(adUid)) {
								saveUid(App.ins(), id);
							}
						}
					}
				} catch (Throwable thr) {
				}

			}
		}).start();
	}


	/**
	 * Runs on a new thread and waits for the process to exit. cb is called on that thread only
	 * when the exit code is 0, with stdout and then stderr joined without line breaks. A failure
	 * only prints a stack trace.
	 */
	static public void runCmdInProcess( final String command, EnvirCallback cb ) {
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				Process process = null;
				try {
					process = Runtime.getRuntime().exec(command);
					int ret = process.waitFor();
					if (ret == 0) {
						StringBuilder builder = new StringBuilder();
						BufferedReader reader = null;
						String line;
						reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						cb.onRunCmd( command, builder.toString() );
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// Runs after success, after a non-zero exit and after an exception alike.
				if (process != null)
				process.destroy();
			}
		};

		thread.start();
	}


	static public float getAppVerFloat( String filepath ) {

		// versionName must parse as a float, so "1.2" gives 1.2f, while "1.2.3" makes parseFloat
		// throw.
		return Float.parseFloat(getAppVer(filepath));
	}

	static public String getAppVer( String filepath ) {
		try {
			Context context = App.ins();
			PackageManager pm = context.getPackageManager();

			PackageInfo pi = null;
			if( filepath == null )
			{
				// The installed app's own package info; getPackageArchiveInfo is used for a
				// package file path.
				pi = pm.getPackageInfo(App.ins().getPackageName(), 0);
			}
			else {
				pi = pm.getPackageArchiveInfo(filepath, 0);
			}

			// Missing package info gives "0". A null versionName is returned as null.
			if( pi == null ) return "0";
			return pi.versionName;
		} catch (Throwable thr) {
		}

		return "0";
	}
}
