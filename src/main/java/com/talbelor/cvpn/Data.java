package com.talbelor.cvpn;

/**
 * State shared by the screens for the life of the process.
 */
public class Data {

    /**
     * Static fields last only for the process; a new process starts from these defaults again.
     */
    public static boolean isAppDetails = false;
    public static boolean isConnectionDetails = false;

    public static String FileUsername;
    public static String FilePassword;

    public static String StringCountDown = "";

}
