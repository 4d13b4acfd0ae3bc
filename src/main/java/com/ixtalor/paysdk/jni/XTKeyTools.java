/*
 * getInstance creates the shared instance on its first call and then returns that same one.
 * secToNor keeps no state, so every instance gives the same result.
 */
package com.ixtalor.paysdk.jni;

/**
 * Stands in for the native key tool that hides the access key. There is no native library here:
 * secToNor passes the key through unchanged.
 */
public class XTKeyTools {

    private static XTKeyTools instance;

    public static XTKeyTools getInstance() {
        if (instance == null) {
            instance = new XTKeyTools();
        }
        return instance;
    }

    public String secToNor(String key) {
        return key;
    }
}
