/*
 * Reads like, listen, share and view counts as Integer, so a missing key stays null rather than
 * zero; none has a getter.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Social {

    @JsonProperty("likes")
    private Integer likes;
    @JsonProperty("listens")
    private Integer listens;
    @JsonProperty("shares")
    private Integer shares;
    @JsonProperty("views")
    private Integer views;

}
