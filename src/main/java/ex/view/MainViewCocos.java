/*
 * Hosts the cocos2d-x game screen and connects Android services to its Lua code: Facebook, Google
 * and VK sign-in plus a WX login path, Google Play purchases, ad views, a microphone permission
 * check and a WebView laid over the game. Results reach Lua only through core_call, which posts a
 * global Lua function name and one string onto the GL thread. The static ins field and App.ins()
 * are checked by most entry points, so callbacks that arrive after the activity or app is gone do
 * nothing. The billing, login and WebView paths depend on onCreate having run to its end.
 */
package ex.view;

import air.pool.App;

import alib.Language;
import alib.Patch;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import app.AppState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainViewCocos extends Cocos2dxActivity {
	/**
	 * Answer to checkAndRequestPermission: okay is called at once when nothing needs asking,
	 * otherwise onRequestPermissionsResult picks okay or fail.
	 */
	public interface PermissionListener {
		void okay();
		void fail();
	}
	
	/**
	 * Listener of the one outstanding request; a second request before the result arrives replaces
	 * it.
	 */
	private  PermissionListener permissionListener;
	
	/**
	 * Set in onCreate and cleared in onDestroy and on the restart path; the bridge classes and
	 * posted runnables reach the activity through it.
	 */
	public static MainViewCocos ins;
	public WebView iframe;
	public AppState _g;
	public MainViewUiHandler uiHandler;
	
	
	public BillingClient mBillingClient;
	/**
	 * Only an OK result that carries a list reaches handlePurchases; cancels and errors are
	 * dropped here.
	 */
	PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                handlePurchases(purchases);
            }
        }
    };

	/**
	 * Set by the first back press; with lastBackTime it throttles repeated exit requests in
	 * onKeyUp.
	 */
	private boolean exitPending = false;
	
    /**
     * No entry may be PERMISSION_DENIED, so an empty array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for(int grantResult : grantResults) {
        	if(grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        
        return true;
    }
    
    @TargetApi(23)
    public  void checkAndRequestPermission( PermissionListener listener) {
    	
    	if (App.ins() == null) {
    		return;
    	}
    	
    	if (android.os.Build.VERSION.SDK_INT < 23) {
    		listener.okay();
    		return;
    	}

    	permissionListener = listener;
        List<String> permissionList = new ArrayList<>();
        
        // check MIC
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        
        // Only RECORD_AUDIO is checked, so the list holds zero or one entry; the request code 1024
        // must match the one tested in onRequestPermissionsResult.
        if (permissionList.size() != 0) {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // Request
            ActivityCompat.requestPermissions(this, permissions, 1024);
        }
        else {
        	permissionListener.okay();
        	permissionListener = null;
        }
    }
    
	/**
	 * Registered with callbackManager in onCreate; success and cancel send {"socSdk":n,"state":s}
	 * to NativeOnSocialLogin, onError sends nothing.
	 */
	FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		
		@Override
		public void onSuccess(LoginResult result) {
			{
				// The token is stored and socSdk set to 1 only when no permission was declined;
				// otherwise the message carries whatever socSdk already held, for example 3 if a
				// VK token was restored in onCreate.
				Set<String> deniedPermissions =result. getAccessToken().getDeclinedPermissions();
				if (deniedPermissions.size() == 0){
					_g.tokenFB = result. getAccessToken();
					_g.socSdk = 1;
				}
			}//确认无后台权限被禁用
			
			
			String msg = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					_g.socSdk
					,1
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg);
		}
		
		@Override
		public void onError(FacebookException error) {
		}
		
		@Override
		public void onCancel() {
			
			String msg = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					1 //SOCSDK_FB
					,0
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg);
		}
	};
	
	/**
	 * Passed to VKSdk.onActivityResult; success stores the token and sets socSdk 3 with state 1,
	 * an error sends state 0.
	 */
	VKCallback<VKAccessToken> vkCallback = new VKCallback<VKAccessToken>() {
		@Override
		public void onResult(VKAccessToken res) {
			_g.tokenVK = res;
			_g.socSdk = 3;
			String msg2 = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					3 //SOCSDK_VK
					,1
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg2);
		}

		@Override
		public void onError(VKError error) {
			String msg2 = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					3 //SOCSDK_VK
					,0
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg2);
		}
	};

	public GoogleSignInClient mGoogleSignInClient;

	 
	private CallbackManager callbackManager;
	/**
	 * Routes results by request code: 1001 is ignored, 2000 is parsed as a Google sign-in, and any
	 * other code goes to VKSdk, which returns false when the result is not its own, and only then
	 * to the Facebook callback manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if (ins == null) {
			  return;
		  }
        if (requestCode == 1001) {
        	
        } 
		else if (requestCode == 2000) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        
		}
		else {
			if (!VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback)){
				// FaceBook SDK handle login callback
				if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * getResult throws ApiException when sign-in failed, so the catch sends state 0 for socSdk 2
	 * and leaves tokenGL unchanged.
	 */
	private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            _g.tokenGL = account;
            _g.socSdk = 2;
			String msg2 = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					2 //SOCSDK_GL
					,1
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg2);
        } catch (ApiException e) {
			String msg2 = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"state\":%d}",
					2 //SOCSDK_GL
					,0
					);
			
			MainViewCocos.ins.core_call("NativeOnSocialLogin", msg2);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// A missing App or a restored instance state means the process was recreated; instead of
		// rebuilding, both singletons are cleared, BootView is started in a fresh task after 50 ms
		// and this process is killed.
		if (App.ins() == null || savedInstanceState != null) {
			MainViewCocos.ins = null;
	        App.setIns(null);
	        // restart game
	        final Activity activity = this;
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	Intent intent = new Intent(activity, BootView.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
	                android.os.Process.killProcess(android.os.Process.myPid());
	            }
	        }, 50); // restart after 50ms
	        
			return;
		}
		
		App.ins().addActivity(this);
		App.ins().currentActivity = this;
		MainViewCocos.ins = this;
		
		_g = App.ins().g;
		uiHandler = new MainViewUiHandler(this);
		
		// Without the shared state and its ad and conf fields nothing below can run, so control
		// returns to BootView.
		if (_g == null || _g.ad == null || _g.conf == null) {
			startActivity(new Intent(this, BootView.class));
			finish();
			return;
		}
		
		_g.ad.preLoadAll();
		
		// add to cocos view 
		View v = _g.ad.getViewBy("banner");
		// Views already attached elsewhere are skipped, since addView throws for a child that has
		// a parent.
		if (v != null && v.getParent() == null) 
			this.mFrameLayout.addView(v, _g.ad.getLayoutBy("banner"));

		v = _g.ad.getViewBy("paster");
		if (v != null && v.getParent() == null) 
			this.mFrameLayout.addView(v, _g.ad.getLayoutBy("paster"));

		// Any failure while building the WebView is shown in a dialog and returns, which also
		// skips the billing and login setup below.
		try {
			
			// init iframe(webview)
			iframe = new WebView(this);
			{
				// A null progress bar makes progress handling a no-op; the client still supplies
				// the JS alert and confirm dialogs.
				iframe.setWebChromeClient(new MyWebChromeClient(null));
				iframe.setWebViewClient(new MyWebViewClient());
				iframe.requestFocus();
				iframe.cancelLongPress();
				iframe.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
				iframe.setLongClickable(false);
				
				// Page scripts reach MyJavascriptInterfaceMain as window.MyWebView.
				iframe.addJavascriptInterface(new MyJavascriptInterfaceMain(), "MyWebView");
				
				// 自适应屏幕
				WebSettings webSettings = iframe.getSettings();
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
			    //调用js中的window.open方法
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				//是否允许访问文件
				webSettings.setAllowFileAccess(true);
				//开启 DOM storage API 功能
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				// JS support
				webSettings.setJavaScriptEnabled(true);
				if (Build.VERSION.SDK_INT >= 17) {
					webSettings.setMediaPlaybackRequiresUserGesture(false);
				}
				// Below API 19 the database path is set by hand, under the app data path.
				if (Build.VERSION.SDK_INT < 19) {
					String temp = String.format("%s/localStorage", _g.PATH_DATA);
					webSettings.setDatabasePath(temp);
				}
				
				if (Build.VERSION.SDK_INT < 21/*Build.VERSION_CODES.LOLLIPOP*/) {
					iframe.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				
				iframe.setVisibility(View.GONE);
				
		        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				this.mFrameLayout.addView(iframe, rp);
			}
					
		} catch (Throwable e) {
			
			new AlertDialog.Builder(this).setMessage(e.toString()).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {		
		 		@Override
		 		public void onClick(DialogInterface dialog, int which) {
		 		}
		 	}).show();
		 	
			return;
		}
		
		//google play pay
		{
			BillingClient.Builder builder = BillingClient.newBuilder(this);
			builder.setListener(purchaseListener);
			builder.enablePendingPurchases();
			mBillingClient = builder.build();
			
			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					// A failed setup or a later disconnect nulls mBillingClient, which onDestroy
					// checks before endConnection.
					if (BillingClient.BillingResponseCode.OK != billingResult.getResponseCode()) {
						// 支付未初始化完成 Cannot set up Google Play Billing
						mBillingClient = null;
					}
				}
				@Override
				public void onBillingServiceDisconnected() {
					// 支付未初始化完成 Cannot set up Google Play Billing
					mBillingClient = null;
				}
			});
		}
		
		

		//FaceBook
		{
			callbackManager = CallbackManager.Factory.create();
	
			// facebookCallback only fires after onActivityResult hands the result to
			// callbackManager.
			LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
	
			// Saved sessions are restored in the order Facebook, Google, VK, and each valid
			// unexpired token overwrites socSdk, so the last wins: valid Facebook and VK tokens
			// leave socSdk at 3.
			_g.tokenFB = AccessToken.getCurrentAccessToken();
			if (_g.tokenFB != null && !_g.tokenFB.isExpired()) {
				_g.socSdk = 1;
			}
		}
		//GooglePlus
		{
			GoogleSignInOptions  gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail()
					.requestId()
					.build();
			mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

			_g.tokenGL  = GoogleSignIn.getLastSignedInAccount(this);
			if (_g.tokenGL  != null && !_g.tokenGL .isExpired()) {
				_g.socSdk = 2;
			}
		}
		//VK
		{
			_g.tokenVK = VKAccessToken.currentToken();
			if (_g.tokenVK != null && !_g.tokenVK.isExpired()) {
				_g.socSdk = 3;
			}	
		}
	}
	
	/**
	 * The Lua call runs on the GL thread; App and ins are checked again when it runs because the
	 * activity may be destroyed after posting. Posting goes through ins, so ins must be set at
	 * call time.
	 */
	public void core_call(final String functionName, final String param) {
		ins.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (App.ins() == null) {
					return;
				}
				if (MainViewCocos.ins != null) {
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(functionName, param);
				}
			}
		});
	}

	/**
	 * Clears the page's initialized flag, hides and blanks the WebView, clears the renderer's skip
	 * flag, then forwards param, which is null when the page closed without one.
	 */
	public void close_iFrame(String param) {
		MyJavascriptInterfaceMain.inited = false;
		if (ins.iframe.getVisibility() != View.GONE) {
			ins.iframe.setVisibility(View.GONE);
		}
		ins.iframe.loadUrl("about:blank");
		Cocos2dxRenderer.isSkipRender = false;
		ins.core_call("NativeBridgeCocosOnWebViewCall", param);
	}

	/**
	 * OK and ITEM_ALREADY_OWNED count as success: the payment is recorded and Lua gets channel,
	 * product and order joined by a fixed separator. Any other code sends channel, __stop__ and
	 * the numeric result in the same shape.
	 */
	public void onPayEnd(int result, String channel, final String product, String order) {
		
		if (result == BillingClient.BillingResponseCode.OK || result == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			_g.statPayment(order, product);
			ins.core_call("NativeOnPay", channel+"```WXD&3LEE`"+product+"```WXD&3LEE`"+order);
		}
		else {
			ins.core_call("NativeOnPay", channel+"```WXD&3LEE`__stop__```WXD&3LEE`"+result);
		}
	}
	
	/**
	 * Toasts msg on the UI thread and sends the failed-payment shape with msg in place of a result
	 * code.
	 */
	public void onPayError(final String msg, String channel) {
		this.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.ins(), msg, Toast.LENGTH_LONG).show();
			}
		});
		ins.core_call("NativeOnPay", channel+"```WXD&3LEE`__stop__```WXD&3LEE`"+msg);
	}
	
	/**
	 * Callable from any thread; the toast is posted to the UI thread with App.ins() as context.
	 */
	public void toast(final String msg) {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				Toast.makeText(App.ins(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Once ins is null, core_call runnables still queued do nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBillingClient != null) {
			mBillingClient.endConnection();
		}
		
		ins = null;
	}
	
	
	/**
	 * The purchase is consumed so the product can be bought again; success goes to onPayEnd on the
	 * googleplay channel, and any other consume result goes to onPayError.
	 */
	public void handlePurchases(List<Purchase> purchases)  {
		// only the first purchase of the list is consumed
		for (Purchase purchase:purchases) {
            String purchaseToken = purchase.getPurchaseToken();
            final String orderId = purchase.getOrderId();
            final String productId = purchase.getSku();
            
            toast("Please wait");
            
            ConsumeParams.Builder consumeParams =
                    ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
            mBillingClient.consumeAsync(consumeParams.build(),
                    new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(final BillingResult billingResult, final String outToken) {
                        	int result = billingResult.getResponseCode();
                        	if (result == BillingClient.BillingResponseCode.OK) {
                        		onPayEnd(result, "googleplay", productId, orderId);
                        	}
                        	else {
                        		onPayError("Network Error, Please try it again", "googleplay");
                        	}
                        }
                    });
            break;
        }
	}
	
	public void onLoadedAd(String msg) {
		ins.core_call("NativeBridgeCocosOnLoadedAd", msg);
	}
	
	/**
	 * Built by concatenation: provider "p" and error 0 give {"name":"p","value":0}.
	 */
	public void onRewardAd(String provider, int error) {
		String param = "{";
		{
			param += "\"name\":\""+provider+"\"";
			param += ","+"\"value\""+":"+error;
		}
		param += "}";
		
    	ins.core_call("NativeBridgeCocosOnRewardAd", param);
    }
	
	/**
	 * Any missing key throws JSONException, which is traced and nothing is sent; province and city
	 * are joined with a middle dot, as in "A · B".
	 */
	public void onSocialInfoWX(JSONObject info) {
		try {
			String openId = info.getString("openid");
			String nickname = info.getString("nickname");
			String sex = info.getString("sex");
			String location = info.getString("province") + " \u00b7 " + info.getString("city");
			String headImgUrl = info.getString("headimgurl");
			// values are quoted and escaped so that user text keeps the JSON valid
			String msg = String.format(
					Locale.US,
					"{\"socSdk\":%d,\"id\":%s,\"displayName\":%s,\"gender\":%s,\"locationLabel\":%s,\"photoUrl\":%s}",
					4 //SOCSDK_WX
					,JSONObject.quote(openId)
					,JSONObject.quote(nickname)
					,JSONObject.quote(sex)
					,JSONObject.quote(location)
					,JSONObject.quote(headImgUrl)
					);
			
			ins.core_call("NativeOnSocialInfo", msg);
		} catch (JSONException e) {
			Patch.trace(e.getMessage());
		}
	}
	
	/**
	 * A failure sends state 0 but leaves the previous socSdk unchanged.
	 */
	public void onSocialLoginWX(boolean success) {
		if (success) {
			_g.socSdk = 4;
		}
		String msg = String.format(
				Locale.US,
				"{\"socSdk\":%d,\"state\":%d}",
				4 //SOCSDK_WX
				,success?1:0
				);
		
		ins.core_call("NativeOnSocialLogin", msg);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (null == App.ins()) {
	        return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (null == App.ins()) {
	        return;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null == App.ins()) {
	        return;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (null == App.ins()) {
	        return;
		}
	}

	@Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
		
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			
			if (App.ins() == null) {
				return true;
			}
			
			// While the WebView shows, back closes it: an initialized page runs its own
			// OnWebViewClose script, otherwise close_iFrame runs directly.
			if (iframe != null && iframe.getVisibility() == View.VISIBLE) {
				// once the page has reported it is initialized, it closes itself
				if (MyJavascriptInterfaceMain.inited) {
					iframe.loadUrl("javascript:OnWebViewClose();");
				}
				else {
					close_iFrame(null);
				}
				
				return false;
			}
			
			{
				// App.ins().wantExitCount alternates: an even count shows the exit toast, an odd
				// count cancels it, stamps lastBackTime and asks Lua to exit. First press toasts,
				// the second sends NativeBridgeCocosOnAppExit, a third within 3000 ms of that is
				// ignored, and a later one toasts again.
				if (!exitPending) {
					exitPending = true;
				}
				else {
					
					if (lastBackTime != 0 && (System.currentTimeMillis() - lastBackTime) < 3000) {
						return false;/// 太快拼命按...
					}
				}
				
				if ((App.ins().wantExitCount % 2) == 0) { 
					// show toast
					exitToast = Toast.makeText(App.ins(), Language.id(2), Toast.LENGTH_LONG);
					exitToast.show();
				}
				else if ((App.ins().wantExitCount % 2) == 1) { 
					// exit
					long nowTime = System.currentTimeMillis();
					lastBackTime = nowTime;
					if (exitToast != null) {
						exitToast.cancel();
						exitToast = null;
					}
					
					if (ins != null) 
						ins.core_call("NativeBridgeCocosOnAppExit", "");
				}
				
				App.ins().wantExitCount++;
			}
		}
		
		
		// Back presses never reach the superclass; all other keys do.
		if (handled) {
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Toast from the last even-count back press, kept so the next press can cancel it.
	 */
	private Toast exitToast = null;
    private long lastBackTime = 0;
    
    
	
	/**
	 * Answers and clears the pending listener only for request code 1024; fail is called if any
	 * permission was denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode ==1024 ) {
			if (permissionListener != null) {
				if (allGranted(grantResults)) {
					permissionListener.okay();
				}
				else {
					permissionListener.fail();
				}
			}
			permissionListener = null;
		}
	}
	
	/**
	 * Immersive full-screen flags are set again whenever focus returns. A parameter left by
	 * MyJavascriptInterfaceLink.back2 is then sent to Lua after 100 ms and cleared, so it goes out
	 * once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
			if (null == App.ins()) {
		        return;
			}
			
			if (hasFocus) {
	            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
	                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusBar
	                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			
				if (App.ins().LinkViewCall2Param != null) {
					new Handler().postDelayed(new Runnable() {
			            @Override
			            public void run() {
			            	ins.core_call("NativeBridgeCocosOnWebViewCall", App.ins().LinkViewCall2Param);
			            	App.ins().LinkViewCall2Param = null;
			            }
			        }, 100); // delay 100ms
				}
	        }
	}
}
