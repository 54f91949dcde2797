/* Stand-in for the Play Core interface OnCompleteListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.tasks;

/** Called when a task completes, successfully or not. */
public interface OnCompleteListener<T> {

    void onComplete(Task<T> task);
}
