// Stand-in for the OpenVPN library's LaunchVPN activity: takes a profile UUID
// from its intent, starts OpenVPNService for that profile and finishes.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {
    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getIntent().getStringExtra(EXTRA_KEY);
        VpnProfile profile = ProfileManager.get(this, uuid);
        // No VpnService permission prompt here, unlike the library's LaunchVPN.
        if (profile != null) {
            VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "Starting", 0, ConnectionStatus.LEVEL_START);
            Intent intent = new Intent(this, OpenVPNService.class);
            intent.putExtra(EXTRA_KEY, uuid);
            startService(intent);
        }
        finish();
    }
}
