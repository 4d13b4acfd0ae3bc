package com.ixtalor.paysdk.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

public class MyActivityGroup extends ActivityGroup{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by resource name at runtime, not by a generated id.
        setContentView(XTInflaterUtils.getLayout(MyActivityGroup.this,"xt_floating_menu"));
    }
}
