/*
 * Serializable holder for one entry. Its int fields id, status and is_read default to 0, and its
 * String fields message and createtime default to null.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

/** One feedback the user has submitted, as shown in the feedback list. */
public class FeedBackBean implements Serializable {

    private int id;
    private String message;
    private int status;
    /**
     * createtime is kept as a String, so ordering entries by it follows text order, not time
     * order.
     */
    private String createtime;
    private int is_read;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
