/* Stand-in for the Facebook SDK interface FacebookCallback: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

/** The answer to a Facebook operation. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
