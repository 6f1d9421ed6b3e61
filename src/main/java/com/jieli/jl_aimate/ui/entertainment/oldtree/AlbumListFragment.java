package com.jieli.jl_aimate.ui.entertainment.oldtree;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.audio.media_player.Music;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 听过的专辑：RecordUtil 中的歌曲列表记录(type 2)，记录变化时刷新；点击打开该专辑的歌曲
 */
public class AlbumListFragment extends BaseFragment {

    private ArrayAdapter<String> mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 列表第i项对应的记录在 RecordUtil 记录列表中的位置
     */
    private final List<Integer> mRecordIndexes = new ArrayList<>();

    public static AlbumListFragment newInstance() {
        return new AlbumListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        ListView listView = view.findViewById(R.id.album_list_view);
        listView.setEmptyView(view.findViewById(R.id.album_list_empty));
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt(AlbumFragment.KEY_RECORD_INDEX, mRecordIndexes.get(position));
                GenericActivity.toFragmentByTag(getContext(), AlbumFragment.class.getSimpleName(), bundle);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof GenericActivity) {
            ((GenericActivity) getActivity()).updateTopBar(getString(R.string.album_list));
        }
        RecordUtil.getInstance().registerOnDataChangeListener(mOnDataChangeListener);
        refresh();
    }

    @Override
    public void onDestroyView() {
        RecordUtil.getInstance().unregisterOnDataChangeListener(mOnDataChangeListener);
        super.onDestroyView();
    }

    private void refresh() {
        mRecordIndexes.clear();
        List<String> names = new ArrayList<>();
        List<SpeechRecord> records = RecordUtil.getInstance().getRecordList();
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                List<Music> musics = records.get(i).getMusicList();
                if (records.get(i).getType() == 2 && musics != null && !musics.isEmpty()) {
                    mRecordIndexes.add(i);
                    names.add(AlbumFragment.getAlbumName(musics) + " (" + musics.size() + "首)");
                }
            }
        }
        mAdapter.clear();
        mAdapter.addAll(names);
    }

    private RecordUtil.OnDataChangeListener mOnDataChangeListener = new RecordUtil.OnDataChangeListener() {
        @Override
        public void onChange() {
            // 记录可能在工作线程中变化，列表在主线程刷新
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };
}
