/*
 * Binds custom_fields, where each value arrives as a JSON array of strings, and the getters unwrap
 * the first element of each. Every list starts empty, so calling a getter for a field the JSON
 * lacked throws IndexOutOfBoundsException instead of returning null.
 */
package com.miralix.app.models.oyentes;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "bloqueado",
        "social",
        "sid",
        "email",
        "codigo",
        "enlace_a_perfil"
})
public class CustomFields {

    @JsonProperty("bloqueado")
    private List<String> bloqueado = new ArrayList<>();
    @JsonProperty("social")
    private List<String> social = new ArrayList<>();
    @JsonProperty("sid")
    private List<String> sid = new ArrayList<>();
    @JsonProperty("email")
    private List<String> email = new ArrayList<>();
    @JsonProperty("codigo")
    private List<String> codigo = new ArrayList<>();
    @JsonProperty("enlace_a_perfil")
    private List<String> enlaceAPerfil = new ArrayList<>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();


    @JsonIgnore
    public boolean getEnabled(){
        // Uses only the first element. matches() needs the whole string to equal "no", so "no"
        // gives true while "No" or "no " gives false.
        String bloq=this.bloqueado.get(0);

        if (bloq.matches("no"))
            return true;
        else
            return false;
    }

    @JsonIgnore
    public String getSocial(){
        return this.social.get(0);
    }

    @JsonIgnore
    public String getSid() {
        return  this.sid.get(0);
    }

    @JsonIgnore
    public String getEmail() {
        return  this.email.get(0);
    }
}
