/*
 * Retrofit queries for article lists, one special and featured cover news.
 */
package com.miralix.app.networking.endpoints;

import com.miralix.app.models.NewsItem;
import com.miralix.app.models.SpecialNews;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface NewsEndPoint {
    @GET("articles/any?platform=android")
    Call<List<NewsItem>> getAny(@Query("limit") int limit, @Query("page") int page);

    @GET("articles/{type}/category/{category}?platform=android")
    Call<List<NewsItem>> getArticles(@Path("type") String type, @Path("category") String category, @Query("limit") int limit, @Query("page") int page);

    /**
     * Unlike the other calls, platform is a caller-supplied query parameter here rather than fixed
     * in the path.
     */
    @GET("special/{id}")
    Call<SpecialNews> getSpecials(@Path("id") String id, @Query("limit") int limit, @Query("page") int page, @Query("platform") String platform);

    @GET("cover/featured?platform=android")
    Call<List<NewsItem>> getFeaturedNews();
}
