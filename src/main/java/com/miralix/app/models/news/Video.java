/*
 * Holds a video's thumbnail, url and value strings from JSON; url and value have getters, while
 * thumbnail is parsed but not exposed.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Video {


    @JsonProperty("thumbnail")
    private String thumbnail;
    @JsonProperty("url")
    private String url;
    @JsonProperty("value")
    private String value;


    public String getUrl() {
        return url;
    }

    public String getValue() {
        return  value;
    }

}
