// Stand-in for Firebase Remote Config's FirebaseRemoteConfig: a small working replacement.
// Defaults come from the XML resource named in setDefaultsAsync (<defaultsMap><entry><key>K</key>
// <value>V</value></entry>...</defaultsMap>), parsed when a context is first at hand, i.e. when a
// listener is added to fetchAndActivate's Task. The "published" values are the Java system
// properties named remote_config.<KEY> (e.g. -Dremote_config.API_URL=http://127.0.0.1:8080/android/);
// a fetched value overrides the default.
package com.google.firebase.remoteconfig;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static final String PROPERTY_PREFIX = "remote_config.";
    private static final Pattern TRUE_PATTERN =
            Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private int defaultsResId;
    private boolean defaultsParsed;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored and the Task is already complete; Firebase would apply the
        // fetch interval to later fetches.
        return new Task<Void>(null) { };
    }

    /** Remembers the defaults resource; it is read once a context is at hand. */
    public synchronized Task<Void> setDefaultsAsync(int xmlResId) {
        defaultsResId = xmlResId;
        defaultsParsed = false;
        defaults.clear();
        return new Task<Void>(null) { };
    }

    /** Completes when a listener is added: reads defaults, activates the remote_config.* values. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<Boolean>() {
            @Override
            protected Boolean completeWith(Activity activity) {
                return activateFetched(activity);
            }
        };
    }

    public synchronized String getString(String key) {
        String value = valueOf(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        String value = valueOf(key);
        // An activated value that is not true-like gives false, with no fallback to the default;
        // Firebase falls back when a value is neither true-like nor false-like.
        return value != null && TRUE_PATTERN.matcher(value).matches();
    }

    public synchronized long getLong(String key) {
        String value = valueOf(key);
        if (value == null) {
            return 0L;
        }
        // An activated value that is not a number gives 0 here; Firebase would fall back to the
        // default first.
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private String valueOf(String key) {
        String value = activated.get(key);
        return value != null ? value : defaults.get(key);
    }

    private synchronized boolean activateFetched(Context context) {
        if (!defaultsParsed && defaultsResId != 0) {
            parseDefaults(context);
        }
        Map<String, String> fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX) && name.length() > PROPERTY_PREFIX.length()) {
                fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
            }
        }
        activated.clear();
        activated.putAll(fetched);
        Log.i(TAG, "activated fetched keys " + fetched.keySet());
        // True on every call while any remote_config.* property is set, whereas Firebase gives
        // false when the call activated nothing new.
        return !fetched.isEmpty();
    }

    private void parseDefaults(Context context) {
        defaultsParsed = true;
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(defaultsResId);
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    } else if ("value".equals(tag)) {
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = value == null ? parser.getText() : value + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            Log.w(TAG, "could not read defaults resource " + defaultsResId, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }
}
