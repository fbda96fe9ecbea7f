/*
 * Describes one attachment from the JSON, and its images holder is what Post walks to get an image
 * link. @JsonPropertyOrder only fixes key order when Jackson writes this object; reading accepts
 * any order and skips unknown keys.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "id",
        "url",
        "slug",
        "title",
        "description",
        "caption",
        "parent",
        "mime_type",
        "images"
})
public class Attachment {

    @JsonProperty("caption")
    private String caption;
    @JsonProperty("description")
    private String description;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("images")
    private Images images;
    @JsonProperty("mime_type")
    private String mimeType;
    @JsonProperty("parent")
    private Integer parent;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("title")
    private String title;
    @JsonProperty("url")
    private String url;
    // Excluded from JSON binding, so unknown keys are dropped instead of being stored here.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * Retrieving Thumbnails in Images Format
     *
     * @return Images
     */
    @JsonIgnore
    public Images getImages() {
        return images;
    }
}
