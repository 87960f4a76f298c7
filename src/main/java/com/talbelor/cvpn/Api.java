package com.talbelor.cvpn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The backend's contract: every call carries HTTP Basic auth, the .ovpn call the access token too.
 */
public interface Api {

    /**
     * The reply's "response" list fills the server choices.
     */
    @GET("servers")
    Call<CountryList> getServers(@Header("Authorization") String authorization);

    @POST("users")
    Call<User> createUser(@Header("Authorization") String authorization, @Body CreateUser createUser);

    /**
     * Only this call also sends the Access-Token header; the reply's "response" carries the
     * server's .ovpn text.
     */
    @POST("user")
    Call<Ovpn> user(@Header("Authorization") String authorization, @Header("Access-Token") String accessToken, @Body UserSend userSend);

}
