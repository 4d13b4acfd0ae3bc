/*
 * Shows the verified name and ID number, read from the host VerifiedActivity when the view is
 * built.
 */
package com.ixtalor.paysdk.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.VerifiedActivity;
import com.ixtalor.paysdk.base.XTBaseFragment;

/**
 * 实名认证--已认证的姓名和证件号码
 */
public class VerifiedTwoFragment extends XTBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("xt_fragment_verified_two"), container, false);
        // The values are read once here, so they must be set on the activity before this view is
        // created; the cast requires the host to be VerifiedActivity.
        VerifiedActivity activity = (VerifiedActivity) getActivity();
        ((TextView) view.findViewById(getId("xt_tv_verified_real_name"))).setText(activity.getRealName());
        ((TextView) view.findViewById(getId("xt_tv_verified_id_card"))).setText(activity.getIdCard());
        return view;
    }
}
