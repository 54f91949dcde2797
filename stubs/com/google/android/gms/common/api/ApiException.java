/* Stand-in for the Google Play services class ApiException: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.google.android.gms.common.api;

/** A failed Google API call, identified by its status code. */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode) {
        super("status code " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
