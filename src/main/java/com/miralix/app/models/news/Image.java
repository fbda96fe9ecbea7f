/*
 * Jackson-bound image record with an Integer id and four Thumbnail sizes; keys missing from the
 * JSON stay null and unknown keys are skipped.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Image {

    @JsonProperty("full")
    private Thumbnail full;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("large")
    private Thumbnail large;
    @JsonProperty("medium")
    private Thumbnail medium;
    @JsonProperty("thumbnail")
    private Thumbnail thumbnail;


    /**
     * Only the "large" size has a getter, so the other sizes are filled but not exposed.
     */
    public Thumbnail getLarge() {
        return large;
    }
}
