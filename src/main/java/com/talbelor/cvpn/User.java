/*
 * Gson model for a reply holding a "result" string and a "response" token object.
 */
package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("result")
    @Expose
    public String result;

    @SerializedName("response")
    @Expose
    public ResponseToken response;

}
