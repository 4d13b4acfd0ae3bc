/*
 * Holds one customer-service question as a plain record of id, title, creation time, content and
 * description. It is Serializable, so a question can travel whole in an Intent or Bundle extra.
 */
package com.ixtalor.paysdk.bean.pay;

import java.io.Serializable;

/** One question of a customer-service category. */
public class QuestionBean implements Serializable {

    private int id;
    private String title;
    /**
     * The creation time is kept as the raw string, not parsed into a date.
     */
    private String createtime;
    private String content;
    private String description;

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

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
