/*
 * Lists the tracks of one recorded album and plays from the tapped track. In onActivityCreated,
 * the bundle's record index picks a SpeechRecord from RecordUtil, which sets the title and fills a
 * plain text list. The click listener then hands the whole track list to the media player,
 * starting at the tapped position.
 */
package com.jieli.jl_aimate.ui.entertainment.oldtree;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jieli.ai_commonlib.bean.SpeechRecord;
import com.jieli.ai_commonlib.utils.RecordUtil;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.Music;
import com.jieli.jl_aimate.ui.GenericActivity;
import com.jieli.jl_aimate.ui.base.BaseFragment;
import com.youjing.aimate.R;

import java.util.List;

/**
 * 专辑的歌曲列表，专辑由bundle中的记录位置指定；点击歌曲从该首开始播放整个专辑
 */
public class AlbumFragment extends BaseFragment {
    /**
     * Bundle key holding a position in RecordUtil's record list; AlbumListFragment writes it.
     */
    public static final String KEY_RECORD_INDEX = "record_index";

    private List<Music> mMusicList;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    /**
     * 专辑名：第一首的专辑名，没有时用第一首的歌名
     */
    public static String getAlbumName(List<Music> musics) {
        // Precondition: musics must not be empty, or get(0) throws; both callers check this first.
        // Example: an empty album name with the title "Song" gives "Song".
        Music first = musics.get(0);
        return TextUtils.isEmpty(first.getAlbum()) ? first.getTitle() : first.getAlbum();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        ListView listView = view.findViewById(R.id.album_song_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JL_MediaPlayer player = mApplication.getJL_MusicPlayer();
                // With no player, taps do nothing. Passing the full list with the position starts
                // playback at the tapped track within the whole album.
                if (player != null) {
                    player.setData(mMusicList);
                    player.play(position);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<SpeechRecord> records = RecordUtil.getInstance().getRecordList();
        // -1 stands for a missing bundle or key and fails the range check below. An index past the
        // end of a list that has since shrunk also fails it, and the list stays empty.
        int index = getBundle() == null ? -1 : getBundle().getInt(KEY_RECORD_INDEX, -1);
        if (records == null || index < 0 || index >= records.size()) return;
        mMusicList = records.get(index).getMusicList();
        if (mMusicList == null || mMusicList.isEmpty()) return;
        ((GenericActivity) getActivity()).updateTopBar(getAlbumName(mMusicList));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        for (Music music : mMusicList) {
            // Rows read "title - artist", or just the title when the artist is empty. Row
            // positions match mMusicList, which the click handler relies on.
            adapter.add(TextUtils.isEmpty(music.getArtist()) ? music.getTitle() : music.getTitle() + " - " + music.getArtist());
        }
        ((ListView) getView().findViewById(R.id.album_song_view)).setAdapter(adapter);
    }
}
