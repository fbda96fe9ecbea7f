package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One size of a news image, as held by Image and Thumbnails. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Thumbnail {

    @JsonProperty("height")
    private Integer height;
    @JsonProperty("url")
    private String url;
    @JsonProperty("width")
    private Integer width;

    public String getUrl() {
        return url;
    }
}
