// Stand-in for the Facebook SDK's AppEventsLogger: sends app events to Facebook.
// Here events go to the log (tag "AppEventsLogger") and flush() only logs that it was called.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void flush() {
        Log.i(TAG, "flush");
    }
}
