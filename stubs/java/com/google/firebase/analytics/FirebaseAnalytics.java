// Stand-in for the Firebase Analytics SDK's FirebaseAnalytics: records app events.
// Here events go to the log (tag "FirebaseAnalytics"), and the instance id is a UUID made on
// first use and kept in the app's SharedPreferences, so it stays the same for the install.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "firebase_analytics";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private final Context context;

    private FirebaseAnalytics(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // Unlike the SDK's singleton, each call makes a new object.
        return new FirebaseAnalytics(context);
    }

    @SuppressWarnings("deprecation") // Bundle.get: the values are only printed
    public void logEvent(String name, Bundle params) {
        // No event name check, unlike the SDK.
        StringBuilder line = new StringBuilder("event ").append(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : params.keySet()) {
                line.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, line.append('}').toString());
    }

    public String getFirebaseInstanceId() {
        synchronized (FirebaseAnalytics.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_INSTANCE_ID, id).commit();
            }
            return id;
        }
    }
}
