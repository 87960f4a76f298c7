package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson request body that asks the backend for a server's .ovpn text.
 */
public class UserSend {

    @SerializedName("android_id")
    @Expose
    public String androidId;

    @SerializedName("server_id")
    @Expose
    public String serverId;

    public UserSend(String androidId, String serverId) {
        this.androidId = androidId;
        this.serverId = serverId;
    }

}
