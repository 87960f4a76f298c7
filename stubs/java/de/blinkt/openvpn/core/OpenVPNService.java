// Stand-in for the OpenVPN library's OpenVPNService: there is no tunnel here.
// A start walks through the states of a connection on the main looper (one
// step about every 500 ms), then reports growing byte counts every second
// until the VPN is stopped. Bound with START_SERVICE it hands out an
// IOpenVPNServiceInternal binder to stop it.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static boolean abortConnectionVPN = false;

    private static final long STEP_MS = 500;
    private static final long BYTE_COUNT_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;
    private long bytesIn = 0;
    private long bytesOut = 0;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN(replaceConnection);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(LaunchVPN.EXTRA_KEY);
        VpnProfile profile = ProfileManager.get(this, uuid);
        if (profile == null) {
            VpnStatus.updateStateString("NOPROCESS", "No profile to start", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        handler.removeCallbacksAndMessages(null);
        abortConnectionVPN = false;
        running = true;
        bytesIn = 0;
        bytesOut = 0;
        ProfileManager.setConnectedVpnProfile(this, profile);
        VpnStatus.setConnectedVPN(uuid);

        String[][] steps = {
            {"RESOLVE", "Resolving " + profile.mServerName},
            {"WAIT", "Waiting for server reply"},
            {"AUTH", "Authenticating"},
            {"GET_CONFIG", "Getting client configuration"},
            {"ASSIGN_IP", "Assigning IP address"},
            {"CONNECTED", "Connected to " + profile.mServerName},
        };
        ConnectionStatus[] levels = {
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED,
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED,
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED,
            ConnectionStatus.LEVEL_CONNECTED,
        };
        postStep(steps, levels, 0);
        return START_NOT_STICKY;
    }

    // Reports step i after STEP_MS, then posts the next one; after the last,
    // starts the byte counts. Stops as soon as the VPN is stopped or aborted.
    private void postStep(String[][] steps, ConnectionStatus[] levels, int i) {
        handler.postDelayed(() -> {
            if (!running || abortConnectionVPN) {
                running = false;
                return;
            }
            VpnStatus.updateStateString(steps[i][0], steps[i][1], 0, levels[i]);
            if (i + 1 < steps.length) {
                postStep(steps, levels, i + 1);
            } else {
                handler.postDelayed(byteCounter, BYTE_COUNT_MS);
            }
        }, STEP_MS);
    }

    private final Runnable byteCounter = new Runnable() {
        @Override
        public void run() {
            if (!running || abortConnectionVPN) {
                running = false;
                return;
            }
            // These counts are made up, not measured traffic: the first tick gives 4096 in and
            // 1024 out, the second 8196 and 2049, as each step adds one byte per thousand already
            // counted, modulo 1024 or 256.
            bytesIn += 4096 + (bytesIn / 1000) % 1024;
            bytesOut += 1024 + (bytesOut / 1000) % 256;
            VpnStatus.updateByteCount(bytesIn, bytesOut);
            handler.postDelayed(this, BYTE_COUNT_MS);
        }
    };

    public boolean stopVPN(boolean replaceConnection) {
        running = false;
        handler.removeCallbacksAndMessages(null);
        VpnStatus.updateStateString("NOPROCESS", "Not running", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        // Any other bind gets null here, whereas the library's service extends VpnService and
        // passes such binds to it.
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
