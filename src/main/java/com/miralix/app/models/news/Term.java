/*
 * Binds the same key set and types as Mainterm, with unknown keys skipped; the name is the only
 * value a caller can read. Integer fields stay null when their key is absent.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Term {

    @JsonProperty("count")
    private Integer count;
    @JsonProperty("description")
    private String description;
    @JsonProperty("filter")
    private String filter;
    @JsonProperty("name")
    private String name;
    @JsonProperty("object_id")
    private Integer objectId;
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

    /**
     * Returns the "name" key as parsed, or null when the JSON omitted it.
     */
    public String getName() {
        return name;
    }

}
