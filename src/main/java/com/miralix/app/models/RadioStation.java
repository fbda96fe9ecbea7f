/*
 * Holds the single "url" value read from a station's JSON; other keys are ignored, and setUrl lets
 * code change it after parsing.
 */
package com.miralix.app.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)

public class RadioStation {

    @JsonProperty("url")
    private String url;

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public void setUrl(String url) {
        this.url = url;
    }
}
