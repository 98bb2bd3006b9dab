package com.braveria;

/**
 * One PDF: its display name, its link and its dbName (the node's key for it). The image is
 * optional and stays null until set.
 */
public class PdfData {

    private String name, link, dbName, image;

    public PdfData() {
    }

    public PdfData(String name, String link, String dbName) {
        this.name = name;
        this.link = link;
        this.dbName = dbName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
