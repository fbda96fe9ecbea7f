/*
 * Retrofit lookups of a listener user by token and email or by username and user_id, plus the
 * listener posts.
 */
package com.miralix.app.networking.endpoints;

import com.miralix.app.models.OyentesNews;
import com.miralix.app.models.OyentesUser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OyentesEndPoint {
    @GET("oyentes/user/")
    Call<OyentesUser> getFbUser(@Query("token") String token, @Query("email") String email);

    @GET("oyentes/posts/")
    Call<OyentesNews> getPost();

    /**
     * user_id is sent as a decimal long in the query string.
     */
    @GET("oyentes/user/twitter/")
    Call<OyentesUser> getTwUser(@Query("username") String username, @Query("user_id") long user_id);

}
