/* Stand-in for the Play Core interface ReviewManager: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

/** Requests and shows the in-app review flow. */
public interface ReviewManager {

    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
