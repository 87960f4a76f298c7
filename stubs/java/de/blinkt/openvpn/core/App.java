// Stand-in for the OpenVPN library's App class: here it only holds the static
// state the CVPN app reads and sets (device id, connection status, timers).
package de.blinkt.openvpn.core;

public class App {
    public static String device_id;
    // 0 ready, 1 connecting, 2 connected, 3 bad VPN apps
    public static int connection_status = 0;
    public static boolean isStart = false;
    public static boolean abortConnection = false;
    public static boolean hasFile = false;
    public static int CountDown;
    public static boolean ShowDailyUsage = false;
}
