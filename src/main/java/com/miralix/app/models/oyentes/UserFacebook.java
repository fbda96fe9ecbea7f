package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Facebook's "me" JSON, asked for with the fields id, name and email.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserFacebook {

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("email")
    private String email;

    @JsonIgnore
    public String getEmail() {
        return email;
    }
}
