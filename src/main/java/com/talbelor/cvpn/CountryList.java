/*
 * Gson fills these public fields from the server list reply: a result string and a list of Country
 * entries, one per server. When the Gson instance skips fields without @Expose, only the annotated
 * fields shown here are read.
 */
package com.talbelor.cvpn;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the server list reply.
 */
public class CountryList {

    @SerializedName("result")
    @Expose
    public String result;

    @SerializedName("response")
    @Expose
    public List<Country> response;

    public static class Country {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("city")
        @Expose
        public String city;

        @SerializedName("country")
        @Expose
        public String country;

        /**
         * Read from the JSON key country_code, for example "DE" in the tests' server lists.
         */
        @SerializedName("country_code")
        @Expose
        public String countryCode;

        @SerializedName("type")
        @Expose
        public String type;

    }

}
