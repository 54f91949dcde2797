/* Stand-in for the Google Mobile Ads SDK class AdView: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner placeholder: a solid green box with "AD" in white in the middle. Its height comes from
 * the {@link AdSize} (50 dp when the size's height is automatic). Loading always succeeds.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF2E7D32);
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the size; the view's minimum height becomes the size's height (50 dp when automatic). */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        int heightDp = (adSize == null || adSize.getHeight() <= 0) ? 50 : adSize.getHeight();
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(heightDp * density));
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Loads the ad: always succeeds, posting {@link AdListener#onAdLoaded()} on the main looper. */
    public void loadAd(AdRequest request) {
        // Always loads here; the SDK's view fetches over the network and can report
        // onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
