/*
 * Serializable holder for one game's listing data: an int id plus seven String fields, each with a
 * getter and setter and no checks on the values. No serialVersionUID is declared, so changing a
 * field makes previously serialized copies unreadable.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One recommended game. */
public class RecommendGameBean implements Serializable {

    private int id;
    private String name;
    private String features;
    private String icon;
    private String introduction;
    /**
     * filesize is kept as text, so any sorting or summing by size needs parsing first.
     */
    private String filesize;
    private String background;
    /**
     * url is stored exactly as given; nothing here checks that it is well-formed.
     */
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
