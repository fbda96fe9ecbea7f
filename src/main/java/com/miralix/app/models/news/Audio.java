/*
 * Holds one audio entry read from JSON by Jackson, which skips unknown keys; only the link, the
 * text and the duration can be read back.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Audio {

    @JsonProperty("duration")
    private String duration;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("meta")
    private Meta meta;
    @JsonProperty("name")
    private String name;
    @JsonProperty("text")
    private String text;
    @JsonProperty("url")
    private String url;



    public String getUrl() {
        return url;
    }

    /**
     * Returns the JSON "text" value, since the class has no description field or key.
     */
    public String getDescription() {
        return text;
    }

    public String getDuration() {
        return duration;
    }

}
