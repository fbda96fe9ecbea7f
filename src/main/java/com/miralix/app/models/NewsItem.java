/*
 * Holds one news post as read from JSON, with unknown keys skipped and nested parts (tags, terms,
 * media lists, thumbnail, main term, social data) bound to their own model types. Getters expose
 * the fields used elsewhere, and two shared comparators order lists of posts either by relevance
 * or by most recent modification.
 */
package com.miralix.app.models;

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

import java.util.Comparator;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)

public class NewsItem  {

    @JsonIgnore
    @JsonProperty("ID")
    private Integer ID;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("url")
    private String url;
    @JsonProperty("author")
    private String author;
    @JsonProperty("author_name")
    private String authorName;
    /**
     * Kept as the raw JSON string; only last_modified is parsed into a Date, which is what the
     * date comparator uses.
     */
    @JsonProperty("date")
    private String date;
    @JsonProperty("last_modified")
    private Date lastModified;
    @JsonProperty("content")
    private String content;
    @JsonProperty("excerpt")
    private String excerpt;
    @JsonProperty("liked")
    private Boolean liked;

    /**
     * With element type Object, Jackson fills this with whatever each JSON entry is, such as maps,
     * lists, strings or numbers.
     */
    @JsonProperty("timeline")
    private List<Object> timeline;

    @JsonProperty("tags")
    private List<Tag> tags;

    @JsonProperty("thumbnail")
    private Thumbnails thumbnail;
    @JsonProperty("mainterm")
    private Mainterm mainterm;

    @JsonProperty("post_type")
    private String postType;

    @JsonProperty("images")
    private List<Image> images;

    @JsonProperty("social")
    private Social social;

    @JsonProperty("terms")
    private List<Term> terms;

    @JsonProperty("videos")
    private List<Video> videos;
    @JsonProperty("audios")
    private List<Audio> audios;

    @JsonProperty("slug")
    private String slug;

    @JsonProperty("relevance")
    private Integer relevance;

    @JsonProperty("success")
    private Boolean success;

    @JsonProperty("author_slug")
    private String authorSlug;

    /**
     *
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    public Thumbnails getThumbnail(){return thumbnail;}

    public String getDate(){return date;}
    public List<Term> getTerms(){return this.terms;}
    public List<Image> getImages(){return this.images;}

    public Mainterm getMainterm() {return mainterm;}
    public String getContent(){return this.content;}
    public List<Video> getVideos(){return videos;}
    public List<Audio> getAudios(){return this.audios;}

    public Date getLastModified() {return lastModified;}
    public void setLastModified(Date lastModified) {this.lastModified=lastModified;}

    public String getUrl() {return url;}

    public Integer getRelevance() {return relevance;}

    /**
     * Defaults to "new"; as a public field Jackson also binds it, so a "type" key in the JSON
     * replaces the default.
     */
    public String type="new";

    public static Comparator<NewsItem> relevanceComparator = new Comparator<NewsItem>() {
        public int compare(NewsItem obj1, NewsItem obj2) {
            // Sorts ascending by relevance: relevance 3 against 7 gives -4, so the 3 comes first;
            // a null relevance throws NullPointerException when unboxed.
            return obj1.getRelevance()-obj2.getRelevance();
        }
    };

    public static Comparator<NewsItem> lasModifiedComparator = new Comparator<NewsItem>() {
        public int compare(NewsItem obj1, NewsItem obj2) {
            // Arguments are swapped to sort newest first: if obj2 changed later than obj1, the
            // result is positive and obj2 comes ahead; a null date throws NullPointerException.
            return obj2.getLastModified().compareTo(obj1.getLastModified());
        }
    };

}
