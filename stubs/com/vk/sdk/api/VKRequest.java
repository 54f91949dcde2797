/* Stand-in for the VK SDK class VKRequest: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A VK request answered locally from the current token: {"response":[{id, first_name,
 * last_name, email}]} with the fields the token has, or error 5 (authorization failed)
 * when no one is signed in. The answer is posted on the main looper.
 */
public class VKRequest {

    private static final int AUTHORIZATION_FAILED = 5;

    /** Receives the answer to a request; override what is needed. */
    public static abstract class VKRequestListener {

        public void onComplete(VKResponse response) {
        }

        /**
         * Never called by this stub, which makes no network attempts. The VK SDK calls it when an
         * attempt fails.
         */
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }

    private final String method;
    private final VKParameters parameters;

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters != null ? parameters : new VKParameters();
    }

    /**
     * The method and parameters are ignored, so every request gets the same users answer. The VK
     * SDK sends them to the API.
     */
    public void executeWithListener(final VKRequestListener listener) {
        final VKAccessToken token = VKAccessToken.currentToken();
        final JSONObject json = token != null ? buildJson(token) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (json != null) {
                listener.onComplete(new VKResponse(json));
            } else {
                listener.onError(new VKError(AUTHORIZATION_FAILED));
            }
        });
    }

    private static JSONObject buildJson(VKAccessToken token) {
        try {
            JSONObject user = new JSONObject();
            putIfPresent(user, "id", token.getUserId());
            putIfPresent(user, "first_name", token.getFirstName());
            putIfPresent(user, "last_name", token.getLastName());
            putIfPresent(user, "email", token.getEmail());
            JSONObject json = new JSONObject();
            json.put("response", new JSONArray().put(user));
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putIfPresent(JSONObject object, String name, String value) throws JSONException {
        if (value != null) {
            object.put(name, value);
        }
    }
}
