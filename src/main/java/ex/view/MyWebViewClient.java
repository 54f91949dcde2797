/*
 * Keeps navigation inside the WebView: every link loads in the same view, and page start and
 * finish are logged to standard output.
 */
package ex.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		System.out.printf("onPageStarted:%s\r\n", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		System.out.printf("onPageFinished:%s\r\n", url);
	}

}
