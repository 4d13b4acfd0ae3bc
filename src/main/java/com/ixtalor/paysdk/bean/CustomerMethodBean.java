/*
 * Holds four String fields, all null until set; title and value can be read back through getters.
 */
package com.ixtalor.paysdk.bean;

/** One customer-service contact entry (QQ, WeChat or their icons). */
public class CustomerMethodBean {

    private String name;
    private String title;
    private String type;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
