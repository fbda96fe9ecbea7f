/*
 * Reads a special section response: a main post, featured posts, a post list, tags, a page count
 * and the Special details, all filled by Jackson into NewsItem or other model objects. Only the
 * main, featured and posts parts have getters.
 */
package com.miralix.app.models;

import com.miralix.app.models.news.Tag;
import com.miralix.app.models.specials.Special;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)

@JsonPropertyOrder({
        "id",
        "main",
        "featured",
        "tag",
        "posts",
        "posts_pages",
        "special"
})
public class SpecialNews {

    // Read as a String, unlike the Integer ids on NewsItem.
    @JsonProperty("id")
    private String id;
    @JsonProperty("main")
    private NewsItem main;
    @JsonProperty("featured")
    private List<NewsItem> featured;

    @JsonProperty("posts")
    private List<NewsItem> posts;

    @JsonProperty("tag")
    private List<Tag> tag;
    // Bound from "posts_pages" but, like tag and special, not exposed by any getter here.
    @JsonProperty("posts_pages")
    private Integer postsPages;
    @JsonProperty("special")
    private Special special;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonIgnore
    public List<NewsItem> getPosts(){return this.posts;}

    public NewsItem getMain(){return main;}

    public List<NewsItem> getFeatured(){return featured;}


}
