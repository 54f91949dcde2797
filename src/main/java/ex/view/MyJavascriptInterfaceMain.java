/*
 * Script bridge exposed as MyWebView: back2 and close hide the WebView through close_iFrame on the
 * UI thread, call2 forwards a string to Lua, and oninited marks the page ready for the back key.
 */
package ex.view;

import air.pool.App;

import android.webkit.JavascriptInterface;

public class MyJavascriptInterfaceMain {

	static boolean inited = false;
	
	@JavascriptInterface 
    public void back2(final String param) {
		App.ins().currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainViewCocos.ins.close_iFrame(param);
			}
		});
	}
	
	@JavascriptInterface 
    public void close() {
		back2(null);
	}
	
	@JavascriptInterface 
    public void call2(final String param) {
		MainViewCocos.ins.core_call("NativeBridgeCocosOnWebViewCall", param);
	}
	
	@JavascriptInterface 
    public void oninited() {
		inited = true;
	}
}
