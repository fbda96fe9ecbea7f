/*
 * Reads the ignore_sticky_posts flag as a primitive boolean, so a missing key leaves it false.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Query {

    @JsonProperty("ignore_sticky_posts")
    private boolean ignore;

    public Query() {
    }

}
