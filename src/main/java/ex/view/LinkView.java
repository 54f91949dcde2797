/*
 * Opens a full-screen web page over the current activity and hands App's current-activity slot
 * back when it finishes. onCreate saves the previous current activity before taking its place and
 * registers with App, so App.exit also finishes this page. The horizontal progress bar sits at the
 * top over the WebView and is fed by MyWebChromeClient.
 */
package ex.view;

import air.pool.App;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page for the intent's "url", with a progress bar and the "MyWebView" bridge. It is the
 * current activity while shown and gives that back when it finishes.
 */
public class LinkView extends MyActivity {

	private Activity previous;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = App.ins();
		_g = app.g;
		previous = app.currentActivity;
		app.addActivity(this);
		app.currentActivity = this;

		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		webView = new WebView(this);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient(progressBar));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavascriptInterfaceLink(), "MyWebView");

		FrameLayout root = new FrameLayout(this);
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		setContentView(root);

		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void finish() {
		super.finish();
		// The slot is restored only while this page still holds it, so an activity that took over
		// in the meantime keeps it.
		if (App.ins().currentActivity == this) {
			App.ins().currentActivity = previous;
		}
	}
}
