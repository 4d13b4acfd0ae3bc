/*
 * Non-Serializable holder for one banner. Title and image can be read back, while the id, times
 * and sort value are only set.
 */
package com.ixtalor.paysdk.bean;

/** One welfare banner. */
public class WelfareBean {

    private int id;
    private String title;
    private String image;
    private String createtime;
    private String updatetime;
    /**
     * sort is an int that defaults to 0 when it is never set.
     */
    private int sort;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
