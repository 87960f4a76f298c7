/*
 * Holds the access_token value that Gson maps from a JSON response.
 */
package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseToken {


    @SerializedName("access_token")
    @Expose
    public String accessToken;


}
