/*
 * Request body for Api.createUser. Gson writes the four id strings under their snake_case keys,
 * and with @Expose-only serialization no other field would be sent.
 */
package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson request body that asks the backend for an access token.
 */
public class CreateUser {

    @SerializedName("android_id")
    @Expose
    public String androidId;

    @SerializedName("firebase_id")
    @Expose
    public String firebaseId;

    @SerializedName("device_id")
    @Expose
    public String deviceId;

    @SerializedName("server_id")
    @Expose
    public String serverId;

    /**
     * Keeps each argument as given. A null id stays null, and by default Gson leaves null fields
     * out of the JSON.
     */
    public CreateUser(String androidId, String firebaseId, String deviceId, String serverId) {
        this.androidId = androidId;
        this.firebaseId = firebaseId;
        this.deviceId = deviceId;
        this.serverId = serverId;
    }

}
