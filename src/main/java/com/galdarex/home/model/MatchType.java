/*
 * An immutable record of id, name and image string for one kind of match. The constructor sets all
 * three fields, and only getters follow.
 */
package com.galdarex.home.model;

public class MatchType {
    private String pkID;
    private String name;
    private String img;

    public MatchType(String pkID, String name, String img) {
        this.pkID = pkID;
        this.name = name;
        this.img = img;
    }

    public String getPkID() {
        return pkID;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
