/* Stand-in for the Facebook SDK class GraphRequest: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "me" request answered locally from the token: the fields named in the "fields"
 * parameter (id, first_name, email) that the token has. With no token the callback
 * gets a null object.
 */
public class GraphRequest {

    private static final String DEFAULT_FIELDS = "id,first_name,email";

    /** Called with the request's answer. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Posts the answer on the main looper. */
    public void executeAsync() {
        // Answered from the token, never by the network call the SDK makes; a null token gives a
        // null object.
        final JSONObject json = token != null ? buildJson() : null;
        final GraphResponse response = new GraphResponse(json);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(json, response);
            }
        });
    }

    private JSONObject buildJson() {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = DEFAULT_FIELDS;
        }
        JSONObject json = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim();
            String value;
            switch (name) {
                case "id":
                    value = token.getUserId();
                    break;
                case "first_name":
                    value = token.getFirstName();
                    break;
                case "email":
                    value = token.getEmail();
                    break;
                default:
                    value = null;
                    break;
            }
            if (value != null) {
                try {
                    json.put(name, value);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return json;
    }
}
