// Stand-in for the OpenVPN library's VpnStatus class: keeps the last reported
// state's message and passes state changes and byte counts on to
// the registered listeners.
package de.blinkt.openvpn.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the latest state message and byte totals under the class lock, then calls a copy of the
 * listener list outside the lock, so a listener can register or remove itself from inside a
 * callback.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new ArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new ArrayList<>();

    private static String lastMessage = "";
    private static long lastIn = 0;
    private static long lastOut = 0;

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
        }
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        List<StateListener> copy;
        synchronized (VpnStatus.class) {
            lastMessage = msg == null ? "" : msg;
            copy = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : copy) {
            listener.updateState(state, msg, resid, level);
        }
    }

    // Tells the state listeners which profile (by UUID) the service runs.
    static void setConnectedVPN(String uuid) {
        List<StateListener> copy;
        synchronized (VpnStatus.class) {
            copy = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : copy) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static void updateByteCount(long in, long out) {
        long diffIn;
        long diffOut;
        List<ByteCountListener> copy;
        synchronized (VpnStatus.class) {
            // A total smaller than the previous one means a new tunnel counting from zero.
            diffIn = in >= lastIn ? in - lastIn : in;
            diffOut = out >= lastOut ? out - lastOut : out;
            lastIn = in;
            lastOut = out;
            copy = new ArrayList<>(byteCountListeners);
        }
        for (ByteCountListener listener : copy) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }

    /**
     * The context is ignored and the raw message is returned; the library's version uses it to
     * rework the state text.
     */
    public static synchronized String getLastCleanLogMessage(Context context) {
        return lastMessage;
    }
}
