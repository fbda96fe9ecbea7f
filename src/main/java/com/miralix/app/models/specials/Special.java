/*
 * Minimal Jackson model of a special: five annotated fields bound from JSON, with unknown keys
 * ignored and no accessors declared here.
 */
package com.miralix.app.models.specials;

import com.miralix.app.models.news.Thumbnails;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Special {
    @JsonProperty("content")
    private String content;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("thumbnail")
    private Thumbnails thumbnail;
    @JsonProperty("title")
    private String title;
}
