// Stand-in for the OpenVPN library's ProfileManager class: keeps the VPN
// profiles, saves them as JSON in SharedPreferences and finds them by name or UUID.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import de.blinkt.openvpn.VpnProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    // Saved profile UUIDs, in the order added, as a JSON array
    private static final String LIST_PREFS = "VPNList";
    private static final String LIST_KEY = "vpnlist";
    // One JSON string per profile, keyed by UUID
    private static final String PROFILE_PREFS = "VPNProfiles";
    // UUID of the profile the service last started
    private static final String CONNECTED_PREFS = "VPNConnected";
    private static final String CONNECTED_KEY = "lastConnectedVpn";

    private static final Gson gson = new Gson();
    private static ProfileManager instance;

    // UUID -> profile, in the order added
    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private ProfileManager() {
    }

    // The single instance, refreshed from what is saved in the preferences.
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        // Reloads from the preferences on every call, so a profile that was added but not saved is
        // dropped. The OpenVPN library's ProfileManager loads its list only when it first creates
        // the instance.
        instance.load(context);
        return instance;
    }

    public static VpnProfile get(Context context, String uuid) {
        if (uuid == null) {
            return null;
        }
        return getInstance(context).profiles.get(uuid);
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context, CONNECTED_PREFS).edit().remove(CONNECTED_KEY).apply();
    }

    // Called by OpenVPNService when it starts a profile.
    static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context, CONNECTED_PREFS).edit().putString(CONNECTED_KEY, profile.getUUID().toString()).apply();
    }

    public synchronized void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public synchronized void saveProfileList(Context context) {
        String[] uuids = profiles.keySet().toArray(new String[0]);
        prefs(context, LIST_PREFS).edit().putString(LIST_KEY, gson.toJson(uuids)).apply();
    }

    public synchronized void saveProfile(Context context, VpnProfile profile) {
        prefs(context, PROFILE_PREFS).edit().putString(profile.getUUID().toString(), gson.toJson(profile)).apply();
    }

    // The most recently added profile with that name, or null.
    public synchronized VpnProfile getProfileByName(String name) {
        VpnProfile found = null;
        for (VpnProfile profile : profiles.values()) {
            if (profile.mName != null && profile.mName.equals(name)) {
                found = profile;
            }
        }
        return found;
    }

    public synchronized void removeProfile(Context context, VpnProfile profile) {
        String uuid = profile.getUUID().toString();
        profiles.remove(uuid);
        prefs(context, PROFILE_PREFS).edit().remove(uuid).apply();
        saveProfileList(context);
    }

    private synchronized void load(Context context) {
        profiles.clear();
        String[] uuids = gson.fromJson(prefs(context, LIST_PREFS).getString(LIST_KEY, "[]"), String[].class);
        SharedPreferences profilePrefs = prefs(context, PROFILE_PREFS);
        for (String uuid : uuids) {
            String json = profilePrefs.getString(uuid, null);
            if (json != null) {
                profiles.put(uuid, gson.fromJson(json, VpnProfile.class));
            }
        }
    }

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
