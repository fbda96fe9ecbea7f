package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One size of a listener post's attachment, as held by Images.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {

    @JsonProperty("height")
    private Integer height;
    @JsonProperty("url")
    private String url;
    @JsonProperty("width")
    private Integer width;

    @JsonIgnore
    public String getUrl() {
        return url;
    }
}
