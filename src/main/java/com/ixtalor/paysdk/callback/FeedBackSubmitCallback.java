package com.ixtalor.paysdk.callback;

public interface FeedBackSubmitCallback {
    /**
     * Receives the feedback as a JSON string, not a parsed object.
     */
    void onFeedBackSubmitCallback(String jsonObject);
}
