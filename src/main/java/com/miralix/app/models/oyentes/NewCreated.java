/*
 * Wraps a response holding a created post under "noticia" and a status string, both public fields.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewCreated {
    @JsonProperty("noticia")
    public Post newCreated;
    @JsonProperty("status")
    public String status;
}
