/*
 * Serializable record of one feedback exchange: the user's message and when it was submitted, plus
 * the reply text and when it was given. The fields are public and also have getters and setters,
 * so both kinds of access touch the same state. Times are kept as the strings they arrive as, and
 * nothing here parses them.
 */
package com.ixtalor.paysdk.bean;

import java.io.Serializable;

public class FeedBackDetBean implements Serializable {
    /**
     * 用户反馈内容提交
     */
    public String message;
    /**
     * 用户反馈提交时间
     */
    public String createtime;
    /**
     * 回复内容
     */
    public String replymessage;
    /**
     * 回复时间
     */
    public String replycreatetime;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getReplymessage() {
        return replymessage;
    }

    public void setReplymessage(String replymessage) {
        this.replymessage = replymessage;
    }

    public String getReplycreatetime() {
        return replycreatetime;
    }

    public void setReplycreatetime(String replycreatetime) {
        this.replycreatetime = replycreatetime;
    }

    /**
     * Null fields are printed as the word null. For example, feedback with no reply shows
     * replymessage='null' and replycreatetime='null'.
     */
    @Override
    public String toString() {
        return "FeedBackDetBean{" +
                "message='" + message + '\'' +
                ", createtime='" + createtime + '\'' +
                ", replymessage='" + replymessage + '\'' +
                ", replycreatetime='" + replycreatetime + '\'' +
                '}';
    }
}
