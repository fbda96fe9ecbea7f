/*
 * Post model that Jackson fills through the public no-arg constructor; callers then read the
 * title, author, date, thumbnail, custom fields and an image link. The link comes from walking
 * attachments, then Images, then the full Image.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Post {

    @JsonProperty("custom_fields")
    private CustomFields customFields;
    /**
     * Stays null when the JSON has no "attachments" key, unlike the lists in CustomFields, which
     * start empty.
     */
    @JsonProperty("attachments")
    private List<Attachment> attachments = null;
    @JsonProperty("date")
    private String date;
    @JsonProperty("title")
    private String title;
    @JsonProperty("autor_nombre")
    private String authorName;
    @JsonProperty("status")
    private String status;
    @JsonProperty("title_plain")
    private String titlePlain;
    @JsonProperty("thumbnail")
    private String thumbnail;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * No args constructor for use in deserialization
     *
     */
    public Post() {
    }


    @JsonIgnore
    public CustomFields getCustomFields(){
        return this.customFields;
    }

    @JsonIgnore
    public String getImageUrl() {
        // Takes only the first attachment, so it needs a non-empty list whose first entry has
        // images with a full size, or the chain throws.
        return this.attachments.get(0).getImages().getFull().getUrl();
    }

    @JsonIgnore
    public String getTitle() {
        return  this.title;
    }

    @JsonIgnore
    public String getThumbnail() {
        return this.thumbnail;
    }

    @JsonIgnore
    public String getAuthor() {
        return this.authorName;
    }

    public String getDate() {
        return this.date;
    }
}
