/*
 * Shows a tab whose layout only holds a container. Once the activity exists, the album list
 * fragment is placed in that container with the base class's changeFragment, tagged with its
 * simple class name.
 */
package com.jieli.jl_aimate.ui.entertainment.oldtree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

/**
 * 老树的在线资源标签：显示听过的专辑列表
 */
public class DiscoveryFragment extends BaseFragment {

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here and not in onCreateView, because the container view must already be
        // inflated for its id to resolve.
        changeFragment(R.id.discovery_container, AlbumListFragment.newInstance(), AlbumListFragment.class.getSimpleName());
    }
}
