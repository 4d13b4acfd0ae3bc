package com.ixtalor.paysdk.callback;

public interface FeedBackSubmitCallback {
    /**
     * Receives the feedback text as entered, trimmed and not empty.
     */
    void onFeedBackSubmitCallback(String feedback);
}
