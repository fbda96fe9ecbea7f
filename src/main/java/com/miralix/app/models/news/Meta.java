/*
 * Jackson target for a single "listens" value, kept as a string and not exposed.
 */
package com.miralix.app.models.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Meta {

    @JsonProperty("listens")
    private String listens;

}
