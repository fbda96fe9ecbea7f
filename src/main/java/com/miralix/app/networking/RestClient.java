/*
 * Builds the app's Retrofit endpoint proxies once, in the constructor, and hands them out through
 * getters. Two Retrofit instances share one Jackson mapper and one OkHttp builder. The main base
 * URL serves the menu, news, radio and listener lookup calls, while a second base URL serves only
 * the listener multipart submissions. Both base URLs come from string resources, so the Context is
 * used only during construction.
 */
package com.miralix.app.networking;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.miralix.app.R;
import com.miralix.app.networking.endpoints.MenuEndPoint;
import com.miralix.app.networking.endpoints.NewsEndPoint;
import com.miralix.app.networking.endpoints.OyentesEndPoint;
import com.miralix.app.networking.endpoints.OyentesPixmentaEndPoint;
import com.miralix.app.networking.endpoints.RadioEndPoint;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RestClient {

    private MenuEndPoint menuEndPoint;
    private NewsEndPoint newsEndPoint;
    private OyentesPixmentaEndPoint oyentesPixmentaEndPoint;
    private OyentesEndPoint oyentesEndPoint;
    private RadioEndPoint radioEndPoint;

    public RestClient(Context context) {
        // Retrofit.Builder.baseUrl throws if the URL's path does not end in "/", so both resources
        // must end with one.
        String url = context.getString(R.string.base_url);
        String urlOyentes = context.getString(R.string.base_url_oyentes);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logs headers and full bodies of every request and response on both clients, in a
        // debuggable build only: they carry tokens, emails and user ids.
        loggingInterceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        // Applies only to properties typed as dates; String fields such as Main.date keep the
        // server text unchanged.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        ObjectMapper objectMapper = new ObjectMapper();
        // With auto-detection off, Jackson binds only explicitly annotated members, so model
        // fields without @JsonProperty are neither read nor written.
        objectMapper.disable(MapperFeature.AUTO_DETECT_CREATORS,
                MapperFeature.AUTO_DETECT_FIELDS,
                MapperFeature.AUTO_DETECT_GETTERS,
                MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.setDateFormat(df);
        // Keeps keys that map to @JsonIgnore fields, such as Main's "ID", from raising an error
        // during parsing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        // Each Retrofit gets its own OkHttpClient built from the same builder, so both carry the
        // logging interceptor.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(httpClient.build())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();

        // Separate base URL for the listener submission API
        Retrofit retrofitOyentes = new Retrofit.Builder()
                .baseUrl(urlOyentes)
                .client(httpClient.build())
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .build();

        // The listener lookup endpoint uses the main base URL; only the multipart submission
        // endpoint goes through retrofitOyentes.
        menuEndPoint = retrofit.create(MenuEndPoint.class);
        newsEndPoint = retrofit.create(NewsEndPoint.class);
        radioEndPoint = retrofit.create(RadioEndPoint.class);
        oyentesEndPoint = retrofit.create(OyentesEndPoint.class);
        oyentesPixmentaEndPoint = retrofitOyentes.create(OyentesPixmentaEndPoint.class);


    }

    public OyentesEndPoint getOyentesEndPoint() {
        return oyentesEndPoint;
    }

    public MenuEndPoint getMenuEndPoint() {
        return menuEndPoint;
    }

    public NewsEndPoint getNewsEndPoint() {
        return newsEndPoint;
    }

    public RadioEndPoint getRadioEndPoint() {
        return radioEndPoint;
    }

    public OyentesPixmentaEndPoint getOyentesPixmentaEndPoint() {
        return oyentesPixmentaEndPoint;
    }
}
