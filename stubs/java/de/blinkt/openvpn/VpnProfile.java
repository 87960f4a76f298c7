// Stand-in for the OpenVPN library's VpnProfile class: a plain profile holding
// the settings ConfigParser reads from a .ovpn file plus the fields the app
// sets (name, credentials, allowed apps), identified by a fixed UUID.
package de.blinkt.openvpn;

import java.util.HashSet;
import java.util.UUID;

public class VpnProfile {
    public String mName;
    public String mUsername;
    public String mPassword;
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    // Filled by ConfigParser.convertProfile()
    public String mServerName = "";
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public boolean mAuthUserPass = false;
    // Inline <ca> content, or the file name given to the "ca" option
    public String mCaFilename;

    private String mUuid;

    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID().toString();
    }

    public UUID getUUID() {
        return UUID.fromString(mUuid);
    }
}
