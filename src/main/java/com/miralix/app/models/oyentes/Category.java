/*
 * Post category read from JSON with id, slug, title, description, parent and post_count, with
 * unknown keys skipped. @JsonPropertyOrder only sets the order used when the object is written
 * out.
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
        "slug",
        "title",
        "description",
        "parent",
        "post_count"
})
public class Category {

    @JsonProperty("description")
    private String description;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("parent")
    private Integer parent;
    @JsonProperty("post_count")
    private Integer postCount;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("title")
    private String title;
    // Ignored by Jackson, so extra keys are dropped rather than stored here.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

}
