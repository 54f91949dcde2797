/* Stand-in for Firebase Analytics: a plain replacement so the app runs under Robolectric; not the
 * vendor's code. Nothing is sent anywhere: each event is printed and kept in events as
 * "name {key=value, ...}". */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        TreeMap<String, Object> values = new TreeMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        record(name + " " + values);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // The activity and the class override are ignored here.
        record("screen_view {screen_name=" + screenName + "}");
    }

    public void setUserId(String id) {
        record("user_id {id=" + id + "}");
    }

    private void record(String event) {
        System.out.println("[analytics] " + event);
        events.add(event);
    }
}
