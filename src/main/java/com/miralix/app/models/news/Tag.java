/*
 * Jackson target for a term object with the same keys as Term except "object_id", with unknown
 * keys skipped. No field has a getter, and numeric keys use Integer, so absent ones stay null.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag {

    @JsonProperty("count")
    private Integer count;
    @JsonProperty("description")
    private String description;
    @JsonProperty("filter")
    private String filter;
    @JsonProperty("name")
    private String name;
    @JsonProperty("parent")
    private Integer parent;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("taxonomy")
    private String taxonomy;
    @JsonProperty("term_group")
    private Integer termGroup;
    @JsonProperty("term_id")
    private Integer termId;
    @JsonProperty("term_taxonomy_id")
    private Integer termTaxonomyId;

}
