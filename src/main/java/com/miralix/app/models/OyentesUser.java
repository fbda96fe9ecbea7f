/*
 * Reads a response carrying a status string and a single post, skipping unknown keys; getStatus
 * and getPost are what callers read.
 */
package com.miralix.app.models;

import com.miralix.app.models.oyentes.Post;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)


public class OyentesUser {

    @JsonIgnore
    @JsonProperty("error")
    private String error;
    @JsonProperty("status")
    private String status;
    /**
     * Null when the JSON has no "post" key.
     */
    @JsonProperty("post")
    private Post post;

    @JsonIgnore
    public String getStatus(){return status;}
    @JsonIgnore
    public Post getPost(){return post;}

}
