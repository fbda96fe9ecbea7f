/*
 * Maps one JSON menu entry onto a tree node for an expandable list: Jackson fills the annotated
 * fields, skipping unknown keys, and "children" nests further DrawerItem entries to any depth.
 * Through ParentListItem the list adapter reads each node's children and starts it collapsed,
 * while the title, url and type accessors are what other code reads or overrides.
 */
package com.miralix.app.models;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This order only fixes key order when the object is written out to JSON; reading accepts keys in
 * any order.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonPropertyOrder({
        "ID",
        "order",
        "parent",
        "title",
        "url",
        "attr",
        "target",
        "classes",
        "xfn",
        "description",
        "object_id",
        "object",
        "type",
        "type_label",
        "children",
        "quickmenu",
        "hidden",
        "icon"
})

public class DrawerItem implements ParentListItem {

    @JsonProperty("ID")
    private Integer idMenu;
    @JsonProperty("order")
    private Integer order;
    @JsonProperty("parent")
    private Integer parent;
    @JsonProperty("title")
    private String title;
    @JsonProperty("url")
    private String url;
    @JsonProperty("attr")
    private String attr;
    @JsonProperty("target")
    private String target;
    @JsonProperty("classes")
    private String classes;
    @JsonProperty("xfn")
    private String xfn;
    @JsonProperty("description")
    private String description;
    @JsonProperty("object_id")
    private Integer objectId;
    @JsonProperty("object")
    private String object;
    @JsonProperty("type")
    private String type;
    @JsonProperty("type_label")
    private String typeLabel;
    // Each element is itself a DrawerItem, so the tree keeps the JSON nesting; the field stays
    // null when the key is absent.
    @JsonProperty("children")
    private List<DrawerItem> childrens;
    @JsonProperty("quickmenu")
    private Boolean quickmenu;
    @JsonProperty("hidden")
    private Boolean hidden;
    @JsonProperty("icon")
    private String icon;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The title
     */
    @JsonIgnore
    public String getTitle() {
        return title;
    }

    @Override
    @JsonIgnore
    public List<?> getChildItemList() {
        return childrens;
    }

    // Stores the given list itself, not a copy, so later changes to it show up in this node.
    @JsonIgnore
    public void setChildrens(List<DrawerItem> childrens) {
        this.childrens = childrens;
    }

    @Override
    @JsonIgnore
    public boolean isInitiallyExpanded() {
        // Every node starts collapsed, so its children appear only once it is expanded.
        return false;
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

    @JsonIgnore
    public String getType() {
        return type;
    }

    @JsonIgnore
    public void setTitle(String title){this.title=title;}

    @JsonIgnore
    public void setType(String type) {this.type = type;}

    @JsonIgnore
    public void setUrl(String url) {this.url = url;}
}
