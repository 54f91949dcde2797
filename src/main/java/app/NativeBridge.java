/*
 * Serves as the bridge through which the engine calls into Android. dispatch takes a numeric
 * action code and one string whose arguments are joined by a fixed delimiter. It splits that
 * string, runs the matching branch, and returns a string result or an empty string. Branches that
 * touch views, intents or windows are posted to the current activity's UI thread, so their effects
 * happen after dispatch has returned. createShareCard, two2one and bitmapToFile are chained by the
 * screenshot and share-card actions. A static MediaPlayer is shared by the play and stop actions.
 */
package app;

import air.pool.App;

import alib.AudioRecordManager;
import alib.Envir;
import alib.EnvirCallback;
import alib.LocalDB;
import alib.Patch;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import ex.view.LinkView;
import ex.view.MainViewCocos;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

import wechat.WeChatLogin;

public class NativeBridge
{
	/**
	 * Stacks fgd below bgd on a new RGB_565 bitmap that is as wide as bgd and as tall as both
	 * together, and fills any uncovered area with color. For example, a 720x1280 bgd and a 400x150
	 * fgd give a 720x1430 result, with fgd drawn at x=160, y=1280. If fgd is wider than bgd,
	 * centerX is negative and fgd is cut off on both sides.
	 */
	public static Bitmap two2one(Bitmap bgd,Bitmap fgd,int color){
		int bgd_w = bgd.getWidth();
		int bgd_h = bgd.getHeight();
		int fgd_w = fgd.getWidth();
		int fgd_h = fgd.getHeight();
		int new_w = bgd_w;
		int new_h = bgd_h + fgd_h;
		Bitmap bmp = Bitmap.createBitmap(new_w, new_h, Bitmap.Config.RGB_565);
		bmp.eraseColor(color);//填充颜色
		Canvas cv = new Canvas(bmp);
		cv.drawBitmap(bgd, 0, 0, null);//在 0，0坐标开始画入bg
		int centerX = (bgd_w - fgd_w) / 2;
		cv.drawBitmap(fgd, centerX, bgd_h, null);//画入fg，居中
		return bmp;
	}
	
    /**
     * Builds a VIEW intent for the Facebook app. Versions at or above a fixed version code get a
     * facewebmodal URI wrapping pageLink, and older ones get a page URI built from packageId.
     * getPackageInfo throws when the app is not installed, so the catch returns null, and case
     * 1704 turns that null into a toast.
     */
    public static Intent getOpenFacebookIntent(String packageId,String pageLink){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            PackageInfo info = App.ins().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                intent.setData(Uri.parse("fb://facewebmodal/f?href=" + pageLink));
            }
            else{
                intent.setData(Uri.parse("fb://page/" + packageId));
            }
            return intent;
        } catch (Exception e) {            
            return null;
        }
    }
	
	/**
	 * Renders appName in black above the URL in blue, both at 60 px, on a white card. The card is
	 * as wide as the wider text and as tall as both text heights plus padding, and each line is
	 * centred horizontally in its own band.
	 */
	public static Bitmap createShareCard(String appName, String url){
		String num_str = url.replace("http://","");
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT); // 左对齐
		paint.setColor(Color.BLACK); // 颜色
		paint.setTextSize(60f); // 字号
		Rect bounds1 = new Rect();
		paint.getTextBounds(appName, 0, appName.length(), bounds1);

		Paint paint2 = new Paint();
		paint2.setTextAlign(Paint.Align.LEFT); // 左对齐
		paint2.setColor(Color.BLUE); // 颜色
		paint2.setTextSize(60f); // 字号
		Rect bounds = new Rect();
		paint2.getTextBounds(num_str, 0, num_str.length(), bounds);
		//参数1 : string , 参数2 : 左起起始坐标， 参数3垂直向下坐标，参数4 ： 画笔
		int w1 = bounds1.width();
		// Each band height adds padding to the measured text height: 30 px in total around the
		// name and 60 px around the URL. For a name 40 px high and a URL 45 px high, h1=70 and
		// h2=105, which gives a 175 px card.
		int h1 = 30 + bounds1.height();//留点空隙
		
		int w2 = bounds.width();
		int h2 = 60 + bounds.height();//留点空隙
		
		int max_w = w1 > w2 ? w1 : w2;
		int max_h = h1 + h2;
		Bitmap card = Bitmap.createBitmap(max_w, max_h, Bitmap.Config.RGB_565);
		card.eraseColor(Color.WHITE);//填充颜色
		
		int w = card.getWidth();
		int h = card.getHeight();
		int centerX = (w - w1) / 2;
		// The offset centres the text vertically inside its band. drawText positions the baseline,
		// so the text height is added back when drawing. With h1=70 and a 40 px name, centerY=15
		// and the baseline lands at 55.
		int centerY = (h1 - bounds1.height()) / 2;
		int centerX2 = (w - w2) / 2;
		int centerY2 = (h2 - bounds.height()) / 2;
		// The URL band starts below the name band, so its offset is shifted down by h1.
		centerY2 += h1;
		Canvas canvas = new Canvas(card);
		canvas.drawText(appName, centerX, centerY + bounds1.height(), paint);
		canvas.drawText(num_str, centerX2, centerY2 + bounds.height(), paint2);
		return card;
	}
	

	
	/**
	 * Saves bm as a JPEG at quality 80 under fileName and records fileName under key in the recent
	 * preferences. Whatever file was stored under that key before is deleted first, so each key
	 * keeps at most one file. Returns the absolute path, or an empty string after tracing the key
	 * and error when any step throws.
	 */
	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static String bitmapToFile(String key, String fileName, Bitmap bm){
		String path = "";
		try{
			final App app = App.ins();
			//bitmap To file
			SharedPreferences rc = app.getSharedPreferences("recent", Context.MODE_PRIVATE);
			String old_file = rc.getString(key, "");
			//delete old
			if(!old_file.isEmpty()){
				File to = new File(old_file);
				to.delete();
			}
			//replace new
			SharedPreferences.Editor ed = rc.edit();
			// The new name is committed synchronously before the image is written, so a later call
			// with the same key deletes this path whether or not the write succeeded.
			ed.putString(key, fileName);
			ed.commit();
			//save image
			File f = new File(fileName);
			// Any file already at fileName is removed so the stream starts a fresh file.
			f.delete();

			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
			// With ownerOnly set to false, the file becomes readable by every user and not only by
			// this app.
			f.setReadable(true,false);
			path = f.getAbsolutePath();
		}catch(Exception e){
			Patch.trace("%s:%s", key, e.toString());
		}
		return path;
	}

	/**
	 * Runs the action numbered act with arguments taken from text and returns its string result.
	 * Actions without a result, unknown codes and act 0 all yield an empty string. Actions posted
	 * to the UI thread return before their work runs.
	 */
	@SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
	public static String dispatch(int act, String text) {
		String r=null;
		if(0==act){
			return "";
		}

		AppState appState = App.ins().g;
		//参数以分隔符拼接
		String[] sv = text.split("```WXD&3LEE`");
		switch(act){
			case 2:
				Patch.trace(sv[0]);
				r = "";
				break;
			case 3:
				r = "test success:" + sv[0];
				break;
			case 4:
				r = appState.getArgv();
				break;
			case 5:
				r = appState.convertUrlVar(sv[0]);
				break;
			// Returns 1 when ad sv[0] can be shown and 0 when it cannot. A missing ad manager or a
			// disallowed id leaves r null, so the caller gets an empty string.
			case 501: {//广告
				//返回值: 1表示显示成功，0表示不能显示
				final String id = sv[0];
				if(appState == null || appState.ad == null) break;
				if(!appState.ad.isAllow(id)) break;
				//获取广告类型
				final int type = appState.ad.getType(id);
				//先尝试展示广告
				if(!appState.ad.show(id, true, 1 == type)){
					r = "0";
					App.ins().currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							appState.ad.load(id);
							if(3 == type) {
								if(App.ins().currentActivity instanceof MainViewCocos)
									((MainViewCocos)App.ins().currentActivity).onRewardAd(id, 0);
							}
						}
					});
					break;
				}
				r = "1";
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						// For types other than 1, the activity is paused before the second show
						// call with false. It is resumed here only if that call fails.
						if(1 != type) ((MainViewCocos)App.ins().currentActivity)._pause();
						if(!appState.ad.show(id, false, 1 == type)){
							if(1 != type) ((MainViewCocos)App.ins().currentActivity)._resume();
							if(3 == type) {
								if(App.ins().currentActivity instanceof MainViewCocos)
									((MainViewCocos)App.ins().currentActivity).onRewardAd(id, 0);
							}
						}
					}
				});
			}break;
			case 502: {//广告
				//id=strId
				final String id = sv[0];
				// The null checks run on the UI thread, at the time the close actually happens.
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						if(appState != null && appState.ad != null)
							appState.ad.close(id);
					}
				});

			}break;
			// The current activity must be a MainViewCocos, because it is cast directly to call
			// toast.
			case 400: {
				String msg = sv[0];
				((MainViewCocos)App.ins().currentActivity).toast(msg);
			}break;
			// Actions 601 to 606 forward statistics to AppState. Actions 604 and 605 parse their
			// fourth argument as a long, so a non-numeric value throws NumberFormatException.
			case 601:
				appState.statSetScreen(sv[0]);
				break;
			case 602:
				appState.statEvent(sv[0], sv[1], sv[2]);
				break;
			case 603:
				appState.statException(sv[0]);
				break;
			case 604:
				appState.statTime(sv[0], sv[1], sv[2], Long.parseLong(sv[3]));
				break;
			case 605:
				appState.noDie(sv[0], sv[1], sv[2], Long.parseLong(sv[3]));
				break;
			case 606:
				appState.statSetUid(sv[0]);
				break;
			// If the Play Store is installed and the API level is 21 or higher, the in-app review
			// flow is requested, and the store page opens only if that request fails. Below API 21
			// the store page opens directly. Without the store, the rateUrl from conf is expanded
			// by convertUrlVar and opened.
			case 700: {//评分
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						boolean hasMarket = false;
						try {
							// getPackageInfo throws for a package that is not installed, so the
							// catch simply leaves hasMarket false.
							if(App.ins().currentActivity.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES) != null)
								hasMarket = true;
						} catch (Throwable e) {}
						if(hasMarket) {
							String url = "market://details?id=" + Envir.getAppPackageName();
							final Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							if (Build.VERSION.SDK_INT >= 21) {
								//优先使用应用内评分，失败时打开商店页面
								final ReviewManager manager = ReviewManagerFactory.create(App.ins().currentActivity);
								manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
									@Override
									public void onComplete(Task<ReviewInfo> task) {
										if (task.isSuccessful()) {
											ReviewInfo info = task.getResult();
											Task flow = manager.launchReviewFlow(App.ins().currentActivity, info);
											flow.addOnSuccessListener(result -> Patch.trace("review!"));
											flow.addOnFailureListener(error -> Patch.trace(error.toString()));
										} else {
											App.ins().startActivity(intent);
										}
									}
								});
							} else {
								App.ins().startActivity(intent);
							}
						} else {
							String url = appState.convertUrlVar((String) appState.conf.get("rateUrl"));
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							App.ins().startActivity(intent);
						}
					}
				});
			}break;
			// Uses the same store check as action 700, but always opens the store page directly,
			// or the conf appUrl when the store is absent.
			case 800: {//打开应用页面
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						boolean hasMarket = false;
						try {
							if(App.ins().currentActivity.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES) != null)
								hasMarket = true;
						} catch (Throwable e) {}
						if(hasMarket) {
							String url = "market://details?id=" + Envir.getAppPackageName();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							App.ins().startActivity(intent);
						} else {
							String url = appState.convertUrlVar((String) appState.conf.get("appUrl"));
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							App.ins().startActivity(intent);
						}
					}
				});
			}break;
			case 900: {//退出
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						App.ins().exit();
					}
				});
			}break;
			// Any non-zero number in sv[0] turns the flag on, and a non-number throws. The value
			// is stored both in AppState and asynchronously in the boot preferences.
			case 503: {//设置 是否执行广告
				int ok = Integer.parseInt(sv[0]);
				appState.isAd0 = 0 != ok;

				SharedPreferences sp = ((MainViewCocos)App.ins().currentActivity).getSharedPreferences("boot", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean("isAd0", 0 != ok);
				ed.apply();
			}break;
			//--------------------------///
			case 1000: {
				r = appState.getEnvir(sv[0]);
			}break;
			// Returns the name of the package that installed this app. r stays null, which gives
			// an empty result, when the package manager is null or no installer is recorded.
			case 1001: {//获取安装渠道
				PackageManager pm = App.ins().currentActivity.getPackageManager();
				if (pm == null) break;
				r = pm.getInstallerPackageName(App.ins().currentActivity.getPackageName());
			}break;
			case 1002: {
				r = "YpxGbpJmLuFWazNXdy5CNy8mbukXb==wckJX";
			}break;
			case 1101: {//打开链接
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						String url = sv[0];
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW );
							// NEW_TASK is needed because the intent is started from the
							// application context rather than from an activity. A malformed URL or
							// a missing handler is swallowed by the catch.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							App.ins().startActivity(intent);
						} catch (Throwable e) {}
					}
				});
			}break;
			// Opens sv[0] in the app's own LinkView activity, passed as the url extra.
			case 1102: {//打开链接页面
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(App.ins().currentActivity,LinkView.class);
						intent.putExtra("url", sv[0]);
						App.ins().currentActivity.startActivity(intent);
					}
				});
			}break;
			// Loads sv[0] into the main view's iframe web view, makes it visible and brings it in
			// front of the other views.
			case 1103: {//打开IFrame
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Cocos2dxRenderer.isSkipRender = true;
						MainViewCocos.ins.iframe.loadUrl(sv[0]);
						MainViewCocos.ins.iframe.setVisibility(View.VISIBLE);
						MainViewCocos.ins.iframe.bringToFront();
					}
				});
			}break;
			case 1104: {//OnWebViewCall返回值
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Nothing is sent while the web view shows about:blank. JSONObject.quote
						// turns sv[0] into a quoted, escaped literal, so for sv[0] = hi the script
						// is javascript:OnWebViewCall("hi");
						if(!"about:blank".equals(MainViewCocos.ins.iframe.getUrl())) {
							String js = "javascript:OnWebViewCall(" + JSONObject.quote(sv[0]) + ");";
							MainViewCocos.ins.iframe.loadUrl(js);
						}
					}
				});
			}break;
			case 1105: {//执行命令
				//sv 0命令行
				Envir.runCmdInProcess(sv[0], new EnvirCallback() {
					@Override
					public void onRunCmd(String cmd, String ret) {
						// The result is delivered only while MainViewCocos.ins is set, because the
						// callback may fire after the view is gone.
						if(MainViewCocos.ins != null) MainViewCocos.ins.core_call("NativeOnRunCmd", cmd + "```WXD&3LEE`" + ret);
					}
				});
			}break;
			case 1201: {//截屏
				// This only registers a callback on the renderer. When the screenshot arrives, a
				// share card is appended below it, the image is saved to the cache, and dispatch
				// 1302 is called to open it.
				Cocos2dxRenderer.snapshot = new Cocos2dxRenderer.SnapshotCallback() {
					@Override
					public void onComplete(Bitmap bitmap) {
						// The file name uses seconds since the epoch. Saving under the snapshot
						// key deletes the previously saved screenshot.
						long time = System.currentTimeMillis() / 1000L;
						String fileName = appState.PATH_CACHE.getAbsolutePath() + "/snapshot_" + time + ".jpg";
						String gameName = Envir.getAppName();
						String gameUrl = appState.convertUrlVar(appState.getAppUrl());
						Bitmap card = createShareCard(gameName, gameUrl);
						card = two2one(bitmap, card, Color.WHITE);
						bitmapToFile("snapshot", fileName, card);
						dispatch(1302, fileName);
					}
				};
			}break;
			case 1202: {//复制到粘贴板
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run(){
						ClipboardManager clipboard = (ClipboardManager) App.ins().getSystemService(Context.CLIPBOARD_SERVICE);
						// The clipboard receives the expanded app URL; no argument from sv is
						// used.
						clipboard.setPrimaryClip(ClipData.newPlainText("text", appState.convertUrlVar(appState.getAppUrl())));
					}
				});
			}break;
			case 1301: {//生成分享卡片并查看
				// Saves the share card to a fixed file in the cache and returns its path at once.
				// The image viewer is opened afterwards on the UI thread.
				final String fileName = appState.PATH_CACHE.getAbsolutePath() + "/qrcode_game.jpg";
				final String gameName = Envir.getAppName();
				final String gameUrl = appState.convertUrlVar(appState.getAppUrl());
				Bitmap card = createShareCard(gameName, gameUrl);
				bitmapToFile("qrcode", fileName, card);
				r = fileName;
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run(){
						Intent intent = new Intent();
						File file = new File(fileName);
						Uri p_uri = null;
						if (Build.VERSION.SDK_INT >= 24) {
							p_uri = FileProvider.getUriForFile(App.ins(), "my.no24.russian.billiards.fileProvider", file);
						} else {
							p_uri = Uri.fromFile(file);
						}
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(p_uri, "image/*");
						App.ins().currentActivity.startActivity(intent);
					}
				});
			}break;
			// Opens the image at path sv[0] in the same way as action 1301.
			case 1302: {//查看图片
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						File file = new File(sv[0]);
						Uri p_uri = null;
						if (Build.VERSION.SDK_INT >= 24) {
							p_uri = FileProvider.getUriForFile(App.ins(), "my.no24.russian.billiards.fileProvider", file);
						} else {
							p_uri = Uri.fromFile(file);
						}
						intent.setAction(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(p_uri, "image/*");
						App.ins().currentActivity.startActivity(intent);
					}
				});
			}break;
			case 1401: {//DB
				// Stores sv[1] under key sv[0] with a synchronous commit. Action 1402 reads it
				// back and returns an empty string when the key is absent.
				SharedPreferences rc = App.ins().getSharedPreferences("data", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = rc.edit();
				ed.putString(sv[0], sv[1]);
				ed.commit();
			}break;
			case 1402: {//DB
				SharedPreferences rc = App.ins().getSharedPreferences("data", Context.MODE_PRIVATE);
				r = rc.getString(sv[0], null);
			}break;
			case 1410:
			{
				// sv[0]: db name
				LocalDB db = appState.dbs.get(sv[0]);
				if (db == null)
					db = new LocalDB();
				String name = String.format("%s/%s", appState.PATH_DATA, sv[0]);
				if (db.open(name, sv[1]))
					appState.dbs.put(sv[0], db);
			}break;
			case 1411:
			{
				// sv[0]: db name / sv[1]: sql
				LocalDB db = appState.dbs.get(sv[0]);
				if (null != db)
					r = db.queryCsv(sv[1]);
			}break;
			case 1412:
			{
				// sv[0]: db name / sv[1]: sql
				LocalDB db = appState.dbs.get(sv[0]);
				if (null != db)
				{
					db.execSql(sv[1]);
					Patch.trace("[SQL write!]");
				}
			}break;
			case 1500:
			{
				int mb = 1024*1024;
				//获取jvm最大的可用的内存
				long maxMemory = Runtime.getRuntime().maxMemory();
				//获取jvm当前已分配的内存
				long totalMemory = Runtime.getRuntime().totalMemory();
				//获取jvm已分配内存中空闲的大小
				long freeMemory = Runtime.getRuntime().freeMemory();

				// Returns the maximum, allocated and free heap in MB with two decimals, separated
				// by bars. Locale.US keeps the decimal point a dot, so a 256 MB maximum prints as
				// 256.00.
				r = String.format(Locale.US, "%.2f | %.2f | %.2f",
						(float)(maxMemory * 1.0 / mb),
						(float)(totalMemory * 1.0 / mb),
						(float)(freeMemory * 1.0 / mb));
			}break;
			case 1501:
			{
				// A value of 1 keeps the current window's screen on, and any other number lets it
				// turn off.
				final int can_ss = Integer.parseInt(sv[0]);
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(App.ins() == null) return;
						if (can_ss == 1) {
							// Keep screen on
							App.ins().currentActivity
									.getWindow()
									.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						} else {
							// Allow screen off
							App.ins().currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});
			}break;
			case 1600: {//Play充值
				String key = sv[0];
				String uid = sv[1];
				final MainViewCocos me = (MainViewCocos)App.ins().currentActivity;
				String err = null;
				try
				{
					if(null != me.mBillingClient)
					{
						List<String> skuList = new ArrayList<> ();
						skuList.add(key);

						SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
						params.setSkusList(skuList);
						params.setType("inapp");
						me.mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
								// Process the result.
								int responseCode = billingResult.getResponseCode();
								// The number in each error text marks the stage that failed: 1 is
								// the detail query, 2 the launch, 3 the owned-purchase query.
								if(BillingClient.BillingResponseCode.OK == responseCode)
								{
									SkuDetails skuDetail = skuDetailsList.get(0);
									BillingFlowParams.Builder flowParams = BillingFlowParams
											.newBuilder();
									flowParams.setSkuDetails(skuDetail);
									flowParams.setObfuscatedAccountId(uid);
									BillingFlowParams bp = flowParams.build();

									// set up the billing flow
									responseCode = me.mBillingClient.launchBillingFlow(me, bp).getResponseCode();
									if(BillingClient.BillingResponseCode.OK != responseCode)
									{
										// When the item is already owned, the existing in-app
										// purchases are fetched and passed to handlePurchases
										// instead of an error being reported.
										if(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == responseCode)
										{
											Purchase.PurchasesResult result = me.mBillingClient.queryPurchases("inapp");
											responseCode = result.getResponseCode();
											if(BillingClient.BillingResponseCode.OK == responseCode)
											{
												List<Purchase> purchases = result.getPurchasesList();
												me.handlePurchases(purchases);
											}
											else me.onPayError("Google Play Error Code3: " + responseCode, "googleplay");
										}
										else me.onPayError("Google Play Error Code2: " + responseCode, "googleplay");
									}
								}
								else me.onPayError("Google Play Error Code1: " + responseCode, "googleplay");
							}
						});
					}
					else err = "You may need to install \"Google Play\", or allow payment";
				}
				catch(Throwable e)
				{
					err = e.toString();
				}
				// Only errors raised before the asynchronous query is made are reported here;
				// later failures are reported from inside the callback.
				if(null != err) ((MainViewCocos)App.ins().currentActivity).onPayError(err, "googleplay");
			}break;
			case 1701: {//login
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						int sdk = Integer.parseInt(sv[0]);
						// Provider codes are 1 Facebook, 2 Google sign-in, 3 VK and 4 WeChat, and
						// any other number does nothing. Login results come back through each
						// SDK's own callbacks, not through dispatch.
						switch (sdk){
							case 1:{
								LoginManager.getInstance().logInWithReadPermissions(App.ins().currentActivity, Arrays.asList("public_profile"));
							}break;
							case 2:{
								Intent intent=((MainViewCocos)App.ins().currentActivity).mGoogleSignInClient.getSignInIntent();
								// Request code 2000 must match the code checked when the activity
								// handles the sign-in result.
								App.ins().currentActivity.startActivityForResult(intent, 2000);
							}break;
							case 3:{
								VKSdk.login(App.ins().currentActivity, "email");
							}break;
							case 4:{
								SendAuth.Req req = new SendAuth.Req();
								req.scope = "snsapi_userinfo" ;
								req.state = "wechat_sdk_demo_test" ;
								appState.wxApi.sendReq(req) ;
							}break;
						}
					}
				});
			}break;
			case 1702: {//logout
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					public void run() {
						int sdk = Integer.parseInt(sv[0]);
						switch (sdk){
							case 1:{
								LoginManager.getInstance().logOut();
							}break;
							case 2:{
								((MainViewCocos)App.ins().currentActivity).mGoogleSignInClient.signOut();
							}break;
							case 3:{
								VKSdk.logout();
							}break;
							case 4:{
								WeChatLogin.logout();
							}break;
						}
						// Logs out of the provider, then sends state 1 to NativeOnSocialLogout,
						// even for an unknown code. For example, sdk 2 sends
						// {"socSdk":2,"state":1}.
						String appArgv = String.format(Locale.US, "{\"socSdk\":%d,\"state\":%d}", sdk, 1);
						MainViewCocos.ins.core_call("NativeOnSocialLogout", appArgv);
					}
				});
			}break;
			case 1703: {//resume info
				final int sdk = Integer.parseInt(sv[0]);
				// Profile data is fetched only when sv[0] matches the provider stored in
				// appState.socSdk. Each result is sent as JSON with socSdk added to
				// NativeOnSocialInfo, and a mismatch sends nothing.
				if(sdk == appState.socSdk && sdk == 1) {
					GraphRequest request = GraphRequest.newMeRequest(
							appState.tokenFB,
							new GraphRequest.GraphJSONObjectCallback() {
								@Override
								public void onCompleted(JSONObject object, GraphResponse response) {
									try {
										object.put("socSdk", sdk);
										String appArgv = object.toString();
										MainViewCocos.ins.core_call("NativeOnSocialInfo", appArgv);
									} catch (Throwable ignore) {}
								}
							});
					Bundle parameters = new Bundle();
					parameters.putString("fields", "id,first_name,email");
					request.setParameters(parameters);
					request.executeAsync();
				}
				//谷歌账号
				else if(sdk == 2 && sdk == appState.socSdk)
				{
					String displayName = appState.tokenGL.getDisplayName() ;
					String givenName = appState.tokenGL.getGivenName() ;
					String familyName = appState.tokenGL.getFamilyName() ;
					String email = appState.tokenGL.getEmail() ;
					String id = appState.tokenGL.getId() ;
					Uri photoUrl = appState.tokenGL.getPhotoUrl() ;
					String url = photoUrl != null ? photoUrl.toString() : "";
					// String.valueOf turns a null name into the text null before JSONObject.quote
					// wraps it in quotes.
					String appArgv = String.format(Locale.US,
							"{\"socSdk\":%d,\"displayName\":%s,\"givenName\":%s,\"familyName\":%s,\"email\":\"%s\",\"id\":\"%s\",\"photoUrl\":\"%s\"}",
							sdk,JSONObject.quote(String.valueOf(displayName)),JSONObject.quote(String.valueOf(givenName)),JSONObject.quote(String.valueOf(familyName)),email,id,url);
					MainViewCocos.ins.core_call("NativeOnSocialInfo", appArgv);
				}
				else if(sdk == 3 && sdk == appState.socSdk)
				{
					VKRequest request = VKApi.users().get(VKParameters.from("fields", "first_name,email,last_name,sex,city,home_town,photo_50,photo_100,photo_200"));
					request.executeWithListener(new VKRequest.VKRequestListener() {
						@Override
						public void onComplete(VKResponse response) {
							try
							{
								JSONArray j_array = (JSONArray)response.json.get("response");
								JSONObject object = (JSONObject)j_array.get(0);
								object.put("socSdk", sdk);
								// In org.json, putting a null value removes the key, so email is
								// dropped from the object that is sent.
								object.put("email", null);
								String appArgv = object.toString();
								MainViewCocos.ins.core_call("NativeOnSocialInfo", appArgv);
							}
							catch(Throwable ignore) {}
						}
						@Override
						public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {}
						@Override
						public void onError(VKError error) {}
					});
				}
				else if(sdk == 4 && sdk == appState.socSdk) WeChatLogin.requestUserInfo() ;
			}break;
			case 1704: {//social fun
				int sdk = Integer.parseInt(sv[0]);
				String packageId = sv[1];
				String link = sv[2];
				// Runs only when both sv[0] and the logged-in provider are 1. The intent is built
				// on the calling thread, and a toast is shown instead when the Facebook app is
				// missing.
				if (sdk == 1 && appState.socSdk == 1) {

					final Intent intent = getOpenFacebookIntent(packageId,link);
					App.ins().currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (intent == null) {
								Toast.makeText(App.ins().currentActivity, "You need to install (facebook)",
										Toast.LENGTH_LONG).show();
							} else {
								App.ins().currentActivity.startActivity(intent);
							}
						}});
				}
			}break;
			case 1801:
			{//录音
				// sv[0]: file name / sv[1]: mode / sv[2]: limit
				App.ins().currentActivity.runOnUiThread(new PermissionRunnable(appState, sv[0], Integer.parseInt(sv[1]), Integer.parseInt(sv[2])));
			}break;
			case 1802:
			{//停止录音
				// Returns the recorded file's path only when stop reports success; otherwise the
				// result is empty.
				if (AudioRecordManager.ins().stop())
					r = AudioRecordManager.ins()._file.getAbsolutePath();
			}break;
			case 1803:
			{//撤销录音
				AudioRecordManager.ins().cancel();
			}break;
			case 1804:
			{//取得录音音量
				r = "" + AudioRecordManager.ins().getVol();
			}break;
			case 1805:
			{//播放录音或音乐
				// sv[0]:file path
				String path = sv[0]; //数据的绝对路径，可以是本地路径或URL
				// On success r becomes the duration from getDuration. If setup throws, r stays 1
				// and the player is cleared.
				r = "1";
				try
				{
					// Any player left from an earlier play is stopped and released first, so only
					// one plays at a time.
					if (null != player)
					{
						player.stop();
						player.release();
						player = null;
					}
					player = new MediaPlayer();
					player.setDataSource(path);
					player.prepare();
					player.start();
					
					r = "" + player.getDuration();
				}
				catch(Exception e)
				{
					if (null != player)
						player.release();
					player = null;
					e.printStackTrace();
				}
			}break;
			case 1806:
			{//停止播放录音或音乐
				try
				{
					// Clearing the reference lets the next 1805 create a fresh player.
					if (null != player)
					{
						player.stop();
						player = null;
					}
				}
				catch(Exception e)
				{}
			}break;
		}
		// A null result becomes an empty string, so a normal return never yields null.
		return (r != null) ? r : "";
	}

	/**
	 * Shared by actions 1805 and 1806 so that stop can reach the player started by play. It is
	 * null when nothing has been started.
	 */
	private static MediaPlayer player = null;

}
