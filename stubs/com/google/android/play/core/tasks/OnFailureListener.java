/* Stand-in for the Play Core interface OnFailureListener: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.play.core.tasks;

/** Called with a task's failure. */
public interface OnFailureListener {

    void onFailure(Exception e);
}
