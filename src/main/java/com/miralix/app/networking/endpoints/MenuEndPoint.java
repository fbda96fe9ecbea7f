/*
 * Retrofit call returning the drawer items for the mobile menu location.
 */
package com.miralix.app.networking.endpoints;

import com.miralix.app.models.DrawerItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MenuEndPoint {
    @GET("menu-locations/mobile")
    Call<List<DrawerItem>> getItems();
}
