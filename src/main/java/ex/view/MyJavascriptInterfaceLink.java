/*
 * Script bridge for another WebView activity: back2 stores its parameter on App for MainViewCocos
 * to forward on regaining focus, then finishes the current activity.
 */
package ex.view;

import air.pool.App;

import android.webkit.JavascriptInterface;

public class MyJavascriptInterfaceLink {

	static boolean inited = false;
	
	@JavascriptInterface 
    public void back2(String param) {
		App.ins().LinkViewCall2Param = param;
		close();
	}
	
	@JavascriptInterface 
    public void close() {
		App.ins().currentActivity.finish();
	}
	
	@JavascriptInterface 
    public void call2(String param) {
	}
	
	@JavascriptInterface 
    public void oninited() {
		inited = true;
	}
}
