/*
 * Base activity that creates a ConfigUtils for itself in onCreate and gives subclasses short
 * helpers that turn a resource name into an int by passing this activity and the name to
 * XTInflaterUtils.
 */
package com.ixtalor.paysdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class XTBaseActivity extends Activity {

    /**
     * This field is null until onCreate has run, so subclasses should read it only after calling
     * super.onCreate.
     */
    public ConfigUtils mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = new ConfigUtils(this);
    }

    /**
     * 拿到layout
     * @param name String
     * @return int
     */
    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(this, name);
    }

    /**
     * 拿到id
     * @param name String
     * @return int
     */
    protected int getId(String name) {
        return XTInflaterUtils.getId(this, name);
    }

    /**
     * 拿到drawable
     * @param name String
     * @return int
     */
    protected int getDrawable(String name) {
        return XTInflaterUtils.getDrawable(this, name);
    }

    /**
     * 拿到anim
     * @param name String
     * @return int
     */
    protected int getAnim(String name) {
        return XTInflaterUtils.getAnim(this, name);
    }

    /**
     * 拿到string
     * @param name String
     * @return int
     */
    protected int getString(String name) {
        // This returns an int, not text: it overloads the inherited getString(int), which returns
        // a String, and differs from it only by parameter type.
        return XTInflaterUtils.getString(this, name);
    }
}
