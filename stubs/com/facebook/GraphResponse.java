/* Stand-in for the Facebook SDK class GraphResponse: a plain replacement so the app runs under Robolectric; not the vendor's code. */
package com.facebook;

import org.json.JSONObject;

/** The answer to a GraphRequest: the JSON object it produced (null when there was none). */
public class GraphResponse {

    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
