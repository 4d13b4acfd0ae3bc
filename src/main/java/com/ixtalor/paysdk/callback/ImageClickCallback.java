/*
 * Callback passing the int position of the clicked image.
 */
package com.ixtalor.paysdk.callback;

public interface ImageClickCallback {

    void imageClick(int position);
}
