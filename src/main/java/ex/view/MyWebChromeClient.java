/*
 * Chrome client that drives an optional progress bar and replaces JavaScript alert and confirm
 * popups with native dialogs that keep the system bars hidden.
 */
package ex.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class MyWebChromeClient extends WebChromeClient {
    
	/**
	 * May be null, in which case onProgressChanged does nothing.
	 */
	private ProgressBar progressBar;
     
    public MyWebChromeClient(ProgressBar progressBar){
         
        this.progressBar = progressBar;
    }
     
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
         
        if(progressBar == null){
             
            return;
        }
         
        // At 100 the bar is hidden; below that it is shown again if hidden and set to the value,
        // so a later page load brings it back.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);

        } else {
            if (progressBar.getVisibility() == View.GONE){
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
    }
    
    /**
     * Returning true tells the WebView the alert is handled here; the dialog can't be cancelled,
     * so the page's script waits until OK calls result.confirm.
     */
    @SuppressLint("NewApi")
	@Override
    public boolean onJsAlert(WebView view, String url, String message,
            final JsResult result) {
        AlertDialog dialog = new AlertDialog.Builder(view.getContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
            .setCancelable(false)
            .create();
        dialog.show();
        // The dialog has its own window, so the activity's immersive flags don't carry over and
        // are set again here.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusBar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return true;
    }

    @SuppressLint("NewApi")
	@Override
    public boolean onJsConfirm(WebView view, String url, String message,
            final JsResult result) {
        AlertDialog dialog = new AlertDialog.Builder(view.getContext())
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
            .setPositiveButton(android.R.string.ok,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
            .setCancelable(false)
            .create();
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
                    | View.SYSTEM_UI_FLAG_FULLSCREEN //hide statusBar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        return true;
    }

}
