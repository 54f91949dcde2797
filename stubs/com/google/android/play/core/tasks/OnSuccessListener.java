/* Stand-in for the Play Core interface OnSuccessListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.tasks;

/** Called with a task's result when it succeeds. */
public interface OnSuccessListener<T> {

    void onSuccess(T result);
}
