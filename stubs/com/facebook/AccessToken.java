/* Stand-in for the Facebook SDK class AccessToken: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

import java.util.Collections;
import java.util.Set;

/** A signed-in Facebook user's token; never expires and has no declined permissions. */
public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String firstName;
    private final String email;

    public AccessToken(String userId, String firstName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always false here, and no permission is ever declined; the SDK's token expires when its
     * expiry time passes.
     */
    public boolean isExpired() {
        return false;
    }

    public Set<String> getDeclinedPermissions() {
        return Collections.emptySet();
    }

    String getFirstName() {
        return firstName;
    }

    String getEmail() {
        return email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Forgets the current token (between tests). */
    public static void reset() {
        current = null;
    }
}
