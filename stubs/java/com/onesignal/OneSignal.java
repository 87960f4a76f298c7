// Stand-in for the OneSignal push SDK's OneSignal: registers the device for push messages.
// Here init() gives the device a push user id, a UUID made on first init and kept in the app's
// SharedPreferences; before init the id is null. No messages are ever received.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class OneSignal {

    private static final String TAG = "OneSignal";
    private static final String PREFS = "onesignal";
    private static final String KEY_USER_ID = "push_user_id";

    private static volatile String userId;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Safe to call from any thread. */
    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(new OSSubscriptionState(userId));
    }

    public static class Builder {
        private final Context context;
        /**
         * Both options are only logged by init; nothing else reads them in this stub.
         */
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private boolean unsubscribeWhenDisabled;

        private Builder(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            synchronized (OneSignal.class) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_USER_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_USER_ID, id).commit();
                }
                // The id is set as soon as init runs, while OneSignal gets its user id from its
                // server, so there getUserId can stay null for a while after init.
                userId = id;
            }
            Log.i(TAG, "init: userId=" + userId + " inFocus=" + displayOption
                    + " unsubscribeWhenDisabled=" + unsubscribeWhenDisabled);
        }
    }

    public static class OSPermissionSubscriptionState {
        private final OSSubscriptionState subscriptionStatus;

        private OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
            this.subscriptionStatus = subscriptionStatus;
        }

        public OSSubscriptionState getSubscriptionStatus() {
            return subscriptionStatus;
        }
    }

    public static class OSSubscriptionState {
        private final String userId;

        private OSSubscriptionState(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
