/*
 * Holds the detail of one entry. Unlike PcenterActiveBean it is not Serializable and has no
 * is_read field, but it adds content.
 */
package com.ixtalor.paysdk.bean;

/** Activity message detail; content is the page URL. */
public class PcenterActiveDetBean {

    private int id;
    private String title;
    private String description;
    /**
     * This is null until setContent runs, so readers must check it before using it.
     */
    private String content;
    private int type;
    private String createtime;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
