/* Stand-in for the Facebook SDK class FacebookException: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

/** An error reported by the Facebook stand-ins. */
public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }

    public FacebookException(Throwable cause) {
        super(cause);
    }
}
