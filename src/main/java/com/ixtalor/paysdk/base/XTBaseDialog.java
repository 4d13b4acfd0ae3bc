/*
 * Base for the SDK's dialog fragments. In onCreate it builds a ConfigUtils from the hosting
 * activity. It also offers shortcuts that resolve layout, id, drawable, anim, style, string and
 * color resources by name through XTInflaterUtils. Every helper passes getActivity(), so call them
 * while the fragment is attached.
 */
package com.ixtalor.paysdk.base;

import android.app.DialogFragment;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class XTBaseDialog extends DialogFragment {

    public ConfigUtils mConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mConfig is public and only assigned here, so it is null until onCreate has run.
        mConfig = new ConfigUtils(getActivity());
        // 系统重建的窗口已没有Builder设置的Context和回调，直接关闭
        if (savedInstanceState != null) {
            // dismiss runs after super.onCreate and after mConfig is set, so mConfig is assigned
            // even for a dialog that closes at once.
            dismiss();
        }
    }

    /**
     * 拿到layout
     * @param name String
     * @return int
     */
    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(getActivity(), name);
    }

    /**
     * 拿到id
     * @param name String
     * @return int
     */
    protected int getId(String name) {
        return XTInflaterUtils.getId(getActivity(), name);
    }

    /**
     * 拿到drawable
     * @param name String
     * @return int
     */
    protected int getDrawable(String name) {
        return XTInflaterUtils.getDrawable(getActivity(), name);
    }

    /**
     * 拿到anim
     * @param name String
     * @return int
     */
    protected int getAnim(String name) {
        return XTInflaterUtils.getAnim(getActivity(), name);
    }

    /**
     * 拿到style
     * @param name String
     * @return int
     */
    protected int getStyle(String name) {
        return XTInflaterUtils.getStyle(getActivity(), name);
    }

    /**
     * 拿到string
     * @param name String
     * @return int
     */
    protected int getString(String name) {
        // Returns the int that XTInflaterUtils gives for the name, not the text itself.
        return XTInflaterUtils.getString(getActivity(), name);
    }

    /**
     * 拿到color
     * @param name String
     * @return int
     */
    protected int getColor(String name) {
        return XTInflaterUtils.getColor(getActivity(), name);
    }
}
