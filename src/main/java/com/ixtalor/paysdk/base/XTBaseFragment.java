/*
 * Base fragment that gives subclasses the same by-name resource lookups as the dialog base. Each
 * lookup is a thin call to XTInflaterUtils with the current activity. The class holds no state.
 * onCreateView only defers to the platform Fragment, so a subclass has to override it to show a
 * layout, for example one found with getLayout.
 */
package com.ixtalor.paysdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class XTBaseFragment extends Fragment {

    /**
     * 拿到layout
     * @param name String
     * @return int
     */
    protected int getLayout(String name) {
        // getActivity() is null before attach and after detach, so use these helpers only between
        // onAttach and onDetach.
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
        // Overloads Fragment's getString(int), which returns text. This version takes a name and
        // returns an int from XTInflaterUtils.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The platform Fragment returns null here, so without an override the fragment has no
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
