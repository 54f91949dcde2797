/* Stand-in for the VK SDK class VKAccessToken: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk;

/** A signed-in VK user's token; never expires. */
public class VKAccessToken {

    private static VKAccessToken current;

    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String email;

    public VKAccessToken(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void setCurrentToken(VKAccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        // Always false here; the SDK's token can expire.
        return false;
    }

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /** Forgets the current token (between tests). */
    public static void reset() {
        current = null;
    }
}
