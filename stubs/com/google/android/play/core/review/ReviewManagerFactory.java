/* Stand-in for the Play Core class ReviewManagerFactory: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

/** Creates a review manager whose request and launch both succeed at once. */
public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new StandInReviewManager();
    }

    private static final class StandInReviewManager implements ReviewManager {

        @Override
        public Task<ReviewInfo> requestReviewFlow() {
            return Task.forResult(new ReviewInfo());
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            // No review screen is shown, and both arguments are ignored.
            return Task.forResult(null);
        }
    }
}
