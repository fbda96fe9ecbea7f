/*
 * Groups four Thumbnail sizes plus an id under their JSON keys, each size with its own getter and
 * the id without one. Unlike Image, the id here is declared as a String rather than an Integer.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumbnails {

    @JsonProperty("full")
    private Thumbnail full;
    @JsonProperty("id")
    private String id;
    @JsonProperty("large")
    private Thumbnail large;
    @JsonProperty("medium")
    private Thumbnail medium;
    @JsonProperty("thumbnail")
    private Thumbnail thumbnail;



    public Thumbnail getLarge() {
        return large;
    }

    public Thumbnail getFull() {
        return full;
    }

    public Thumbnail getMedium() {
        return medium;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

}
