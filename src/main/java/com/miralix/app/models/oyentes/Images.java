/*
 * Holds attachment images in four sizes keyed by JSON name, including the hyphenated
 * "post-thumbnail" key. Only the full size is readable, and Post reaches it through Attachment to
 * build an image link.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Images {

    @JsonProperty("full")
    private Image full;
    @JsonProperty("medium")
    private Image medium;
    @JsonProperty("post-thumbnail")
    private Image postThumbnail;
    @JsonProperty("thumbnail")
    private Image thumbnail;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();


    /**
     * Retrieves full
     *
     * @return Image
     */
    @JsonIgnore
    public Image getFull() {
        return this.full;
    }

}
