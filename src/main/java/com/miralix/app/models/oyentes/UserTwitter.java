/*
 * Carries a Twitter user name, id and token, which the three-argument constructor sets directly.
 * Their JSON keys are username, twitterid and token.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserTwitter {

    @JsonIgnore
    public UserTwitter(String userName, String id, String token) {
        this.userName = userName;
        this.twitterId = id;
        this.token = token;
    }

    @JsonProperty("username")
    private String userName;

    @JsonProperty("twitterid")
    private String twitterId;

    @JsonProperty("token")
    private String token;


}
