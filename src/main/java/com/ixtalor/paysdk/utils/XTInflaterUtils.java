/*
 * Resolves resource ids at run time by name through Resources.getIdentifier, with one wrapper per
 * resource type. A name with no match yields 0, which callers must check before inflating or
 * setting the resource.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the host package (the SDK has no R class).
 */
public class XTInflaterUtils {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getPackageName() makes the lookup target the application package of the passed context,
        // so the resource has to exist there under exactly this name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
