/*
 * Reads a paged list response of Oyentes posts: counts, page total, the query and status are bound
 * from JSON, but only the posts list has a getter.
 */
package com.miralix.app.models;

import com.miralix.app.models.oyentes.Post;
import com.miralix.app.models.oyentes.Query;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)

public class OyentesNews {

    @JsonProperty("count")
    private Integer count;
    @JsonProperty("count_total")
    private Integer countTotal;
    @JsonProperty("pages")
    private Integer pages;
    @JsonProperty("query")
    private Query query;
    @JsonProperty("status")
    private String status;
    /**
     * Null when the response has no "posts" key.
     */
    @JsonProperty("posts")
    private List<Post> posts;

    @JsonIgnore
    public List<Post> getPosts(){return this.posts;}
}
