/*
 * Shows the about screen: the view is inflated and its version TextView bound first, and once the
 * host activity exists the top bar title and the version text are filled in.
 */
package com.jieli.jl_aimate.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.component.utils.SystemUtil;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

/**
 * desc   : 关于
 */
public class AboutFragment extends BaseFragment {

    /**
     * Bound in onCreateView, so updateVersion can write to it only after that has run.
     */
    private TextView tvVersion;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        tvVersion = view.findViewById(R.id.about_version_tv);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateTopBar();

        updateVersion();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 更新版本
     */
    private void updateVersion() {
        // Prefixes "V" to the name returned by SystemUtil.getVersioName; a version name of 1.2.0
        // shows as V1.2.0.
        tvVersion.setText("V" + SystemUtil.getVersioName(getContext()));
    }

    /**
     * 更新TopBar
     */
    private void updateTopBar() {
        // When the fragment is detached the title update is skipped; otherwise the host is cast to
        // GenericActivity, so another host type throws ClassCastException.
        if (getActivity() != null) {
            ((GenericActivity) getActivity()).updateTopBar(getString(R.string.about));
        }
    }

}
