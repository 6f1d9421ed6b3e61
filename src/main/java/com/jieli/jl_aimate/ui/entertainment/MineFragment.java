/*
 * Shows the user's personal menu as a list built from a string-array resource and opens the local
 * music screen when that entry is tapped. onCreateView inflates the list and attaches the click
 * listener. onActivityCreated then fills the list through initListView, after onAttach in the base
 * class has set the application reference. Each entry's icon is chosen by matching its title
 * against string resources, and the click listener matches titles the same way.
 */
package com.jieli.jl_aimate.ui.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jieli.ai_commonlib.ui.fragments.DefaultLocalMusicFragment;
import com.jieli.component.Logcat;
import com.jieli.jl_aimate.bean.ItemBean;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.adapter.MineAdapter;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MineFragment extends BaseFragment {

    private ListView mListView;
    private MineAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mListView = view.findViewById(R.id.mine_view);
        mListView.setOnItemClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * For every title, the count starts as a random number from 0 to 199. Only the local music
     * entry replaces it, with the size of the phone music list, or 0 when the player or its list
     * is null. A title matching none of the strings keeps icon 0.
     */
    private void initListView() {
        String[] items = getResources().getStringArray(R.array.mine_list);
        List<ItemBean> menu = new ArrayList<>();
        for (String item : items) {
            ItemBean bean = new ItemBean();
            bean.setTitle(item);
            bean.setValue(new Random().nextInt(200));
            int icon = 0;
            if (getString(R.string.recently_played).equals(item)) {
                icon = R.mipmap.ic_recently_played;
            } else if (getString(R.string.favorite_songs).equals(item)) {
                icon = R.mipmap.ic_favorite_music;
            } else if (getString(R.string.local_music).equals(item)) {
                icon = R.mipmap.ic_local_music;
                if (mApplication.getJL_MusicPlayer() != null && mApplication.getJL_MusicPlayer().getPhoneMusicList() != null) {
                    bean.setValue(mApplication.getJL_MusicPlayer().getPhoneMusicList().size());
                } else {
                    bean.setValue(0);
                }
                Logcat.e(TAG, "local size=" + bean.getValue());
            } else if (getString(R.string.mine_radios).equals(item)) {
                icon = R.mipmap.ic_mine_radios;
            } else if (getString(R.string.collection_albums).equals(item)) {
                icon = R.mipmap.ic_collection_album;
            }
            bean.setResId(icon);
            bean.setType(0);
            menu.add(bean);
        }

        // Each run creates a new adapter and replaces the list's previous one.
        mAdapter = new MineAdapter(getContext());
        mListView.setAdapter(mAdapter);
        mAdapter.addAll(menu);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only the local music entry reacts to a tap; other entries are just logged. Positions are
     * resolved through the adapter, so a click before initListView has run does nothing.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mAdapter == null) return;
            ItemBean item = mAdapter.getItem(position);
            if (item == null) return;
            Logcat.i(TAG, "position : " + position + ", title : " + item.getTitle() + ", value : " + item.getValue());
            if (item.getTitle().equals(getString(R.string.local_music))) {
                toLocalMusicFragment();
            }
        }
    };

    /**
     * Passes DefaultLocalMusicFragment's simple class name to GenericActivity under the
     * fragment_tag extra.
     */
    private void toLocalMusicFragment() {
        Intent intent = new Intent(getActivity(), GenericActivity.class);
        intent.putExtra("fragment_tag", DefaultLocalMusicFragment.class.getSimpleName());
        getActivity().startActivity(intent);
    }

}
