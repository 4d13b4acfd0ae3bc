/*
 * Callback passing the drop-down ImageView and the account and password EditText views.
 */
package com.ixtalor.paysdk.callback;

import android.widget.EditText;
import android.widget.ImageView;

public interface LoginRecordCallback {

    void loginRecord(ImageView dropImage,EditText account,EditText password);
}
