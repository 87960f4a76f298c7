package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a reply carrying a result string and a server's .ovpn text.
 */
public class Ovpn {

    @SerializedName("result")
    @Expose
    public String result;

    @SerializedName("response")
    @Expose
    public OvpnFile response;

    /**
     * Gson leaves fields that the reply lacks as null, so response or ovpnFile can be null.
     */
    public static class OvpnFile {

        @SerializedName("ovpn_file")
        @Expose
        public String ovpnFile;

    }

}
