/*
 * Multipart uploads that create a listener news item, served from the second base URL set up in
 * RestClient.
 */
package com.miralix.app.networking.endpoints;

import com.miralix.app.models.oyentes.NewCreated;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface OyentesPixmentaEndPoint {
    @Multipart
    @POST("oyente/noticia")
    Call<NewCreated> createFbNew(@Part("attachment") RequestBody attachment,
                                 @Part("token") RequestBody token,
                                 @Part("title") RequestBody title,
                                 @Part("content") RequestBody content);

    /**
     * The Tw variant sends username and user_id parts instead of a token, and its path ends with a
     * slash while the Fb one does not.
     */
    @Multipart
    @POST("oyente/noticiatw/")
    Call<NewCreated> createTwNew(@Part("attachment") RequestBody attachment,
                                 @Part("username") RequestBody username,
                                 @Part("user_id") RequestBody user_id,
                                 @Part("title") RequestBody title,
                                 @Part("content") RequestBody content);
}
