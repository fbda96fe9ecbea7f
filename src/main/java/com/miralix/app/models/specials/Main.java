/*
 * Plain Jackson data holder for one item of a specials response: each annotated field takes the
 * JSON key named in its @JsonProperty, while getters expose only part of the fields. The only
 * setter lets callers replace lastModified after parsing.
 */
package com.miralix.app.models.specials;

import com.miralix.app.models.news.Audio;
import com.miralix.app.models.news.Image;
import com.miralix.app.models.news.Mainterm;
import com.miralix.app.models.news.Social;
import com.miralix.app.models.news.Tag;
import com.miralix.app.models.news.Term;
import com.miralix.app.models.news.Thumbnails;
import com.miralix.app.models.news.Video;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra server fields do not break
 * reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Main {
    @JsonProperty("audios")
    private List<Audio> audios;
    @JsonProperty("author")
    private String author;
    @JsonProperty("author_name")
    private String authorName;
    @JsonProperty("author_slug")
    private String authorSlug;
    @JsonProperty("content")
    private String content;
    @JsonProperty("date")
    private String date;
    @JsonProperty("excerpt")
    private String excerpt;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("ID")
    @JsonIgnore
    private Integer ID;
    @JsonProperty("images")
    private List<Image> images;
    @JsonProperty("last_modified")
    private String lastModified;
    @JsonProperty("liked")
    private Boolean liked;
    @JsonProperty("mainterm")
    private Mainterm mainterm;
    @JsonProperty("post_type")
    private String postType;
    @JsonProperty("relevance")
    private Integer relevance;
    @JsonProperty("slug")
    private String slug;
    @JsonProperty("social")
    private Social social;
    @JsonProperty("success")
    private Boolean success;
    @JsonProperty("tags")
    private List<Tag> tags;
    @JsonProperty("terms")
    private List<Term> terms;
    @JsonProperty("thumbnail")
    private Thumbnails thumbnail;
    /**
     * Timeline entries have no model type, so Jackson fills them with its untyped values: maps,
     * lists, strings, numbers or booleans.
     */
    @JsonProperty("timeline")
    private List<Object> timeline;
    @JsonProperty("title")
    private String title;
    @JsonProperty("url")
    private String url;
    @JsonProperty("videos")
    private List<Video> videos;
    /**
     * Not annotated: it starts as "new" for every instance, and a mapper with field auto-detection
     * off, like the one in RestClient, neither reads nor writes it.
     */
    public String type = "new";

    public String getTitle() {
        return title;
    }

    public Thumbnails getThumbnail() {
        return thumbnail;
    }

    public String getDate() {
        return date;
    }

    public List<Term> getTerms() {
        return terms;
    }

    public List<Image> getImages() {
        return images;
    }

    public Mainterm getMainterm() {
        return mainterm;
    }

    public String getContent() {
        return content;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getUrl() {
        return url;
    }

}
