/*
 * Retrofit call that returns the single radio station configuration for Android.
 */
package com.miralix.app.networking.endpoints;

import com.miralix.app.models.RadioStation;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RadioEndPoint {
    @GET("streamingurl/android/?platform=android")
    Call<RadioStation> getRadio();

}
