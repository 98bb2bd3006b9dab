/*
 * Mutable holder with only the implicit no-argument constructor, so all three fields start null
 * and are filled through setters.
 */
package com.braveria;

/**
 * One prayer centre: its name, image and link.
 */
public class PrayerCenterData {

    private String name, image, link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
