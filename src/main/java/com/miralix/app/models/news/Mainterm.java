/*
 * Maps a term object from JSON onto fields named after its snake_case keys, for example
 * "term_taxonomy_id" to termTaxonomyId. Unknown keys are skipped, and the name is the only value a
 * caller can read.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mainterm {

    @JsonProperty("count")
    private Integer count;
    @JsonProperty("description")
    private String description;
    @JsonProperty("filter")
    private String filter;
    @JsonProperty("name")
    private String name;
    /**
     * Unlike Tag, this type also carries "object_id".
     */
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

    public String getName() {
        return name;
    }
}
