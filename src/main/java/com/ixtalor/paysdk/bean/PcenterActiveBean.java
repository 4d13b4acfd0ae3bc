/*
 * Serializable holder for one list entry whose fields are set and read one at a time. It carries
 * the same fields as PcenterNoticeBean, but the two are separate types and cannot be assigned to
 * each other.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One activity message in the message list. */
public class PcenterActiveBean implements Serializable {

    private int id;
    private String title;
    private String description;
    private int type;
    /**
     * is_read is an int rather than a boolean, so any int value can be stored, not only 0 or 1.
     */
    private int is_read;
    private String createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
