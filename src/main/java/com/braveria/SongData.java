/*
 * Holds a track's display name, media link, database key and optional image URL. image stays null
 * until setImage is called, and SongAdapter then shows a fallback image for video.
 */
package com.braveria;

public class SongData {

    private String name, link, dbName, image;

    public SongData(String name, String link, String dbName) {
        image = null;
        this.name = name;
        this.link = link;
        this.dbName = dbName;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getDbName() {
        return dbName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
