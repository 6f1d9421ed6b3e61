/*
 * Shows the phone's local songs from the shared media player and lets the user play from a tapped
 * song or toggle its favorite state. The player exists only after the playback service binds: the
 * bind listener registered in onActivityCreated stores it, attaches the music observer and player
 * callback, and loads the list. releasePlayer detaches both and clears the field on bind failure,
 * before a rebind and in onDestroyView. Every UI action checks mJl_mediaPlayer for null because
 * taps can arrive before binding or after release.
 */
package com.jieli.ai_commonlib.ui.fragments;

import android.content.ComponentName;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.ai_commonlib.R;
import com.jieli.ai_commonlib.ui.adapters.DefaultMusicAdapter;
import com.jieli.ai_commonlib.ui.base.CommonFragment;
import com.jieli.ai_commonlib.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.audio.media_player.MusicObserver;
import com.jieli.component.Logcat;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机本地歌曲列表：点击从该首开始播放列表，点击心形收藏/取消收藏
 */
public class DefaultLocalMusicFragment extends CommonFragment {
    private DefaultMusicAdapter mAdapter;
    private TextView tvEmpty;
    /**
     * Null until the service binds and again after releasePlayer; each tap handler returns early
     * when it is null.
     */
    private JL_MediaPlayer mJl_mediaPlayer;

    public static DefaultLocalMusicFragment newInstance() {
        return new DefaultLocalMusicFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_default_local_music, container, false);
        tvEmpty = root.findViewById(R.id.tv_default_local_music_empty);
        RecyclerView rvMusic = root.findViewById(R.id.rv_default_local_music);
        mAdapter = new DefaultMusicAdapter(getContext(), new ArrayList<Music>());
        rvMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMusic.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mJl_mediaPlayer == null) return;
                // 播放列表换成本页的歌曲，从点击的那首开始
                mJl_mediaPlayer.setData(mAdapter.getData());
                // The playlist was just set to the adapter's own data, so the row index is also
                // the playlist index.
                mJl_mediaPlayer.play(position);
            }
        });
        mAdapter.setOnLoveSelectListener(new DefaultMusicAdapter.OnLoveSelectListener() {
            @Override
            public void onSelected(Music music) {
                // Heart toggles become favorite insert or delete calls on the player; with no
                // bound player the tap has no effect.
                if (mJl_mediaPlayer != null) mJl_mediaPlayer.insertCollectMusic(music);
            }

            @Override
            public void onUnelected(Music music) {
                if (mJl_mediaPlayer != null) mJl_mediaPlayer.deleteCollectedMusic(music);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 播放服务绑定后才有播放器，已绑定时马上回调
        JL_MediaPlayerServiceManager.getInstance().registerOnBindStateChangeListener(onBindStateChangeListener);
    }

    @Override
    public void onDestroyView() {
        // The bind listener is removed first so a late bind cannot attach callbacks that would
        // update a destroyed view.
        JL_MediaPlayerServiceManager.getInstance().unregisterOnBindStateChangeListener(onBindStateChangeListener);
        releasePlayer();
        super.onDestroyView();
    }

    private void releasePlayer() {
        // Returns at once when no player is held, so failure, rebind and teardown can all call it.
        if (mJl_mediaPlayer == null) return;
        mJl_mediaPlayer.unregisterMusicObserver(musicObserver);
        mJl_mediaPlayer.unregisterMusicPlayerCallback(mediaPlayerCallback);
        mJl_mediaPlayer = null;
    }

    private void refreshList() {
        // Called only with a bound player; the returned list is used without a null check.
        List<Music> musics = mJl_mediaPlayer.getPhoneMusicList();
        Logcat.i(TAG, "local music size=" + musics.size());
        mAdapter.setNewData(musics);
        // The empty hint is visible only when the phone has no local songs.
        tvEmpty.setVisibility(musics.isEmpty() ? View.VISIBLE : View.GONE);
        Music current = mJl_mediaPlayer.getCurrentPlayMusic();
        // After a reload the playing song, if there is one, is marked again.
        if (current != null) mAdapter.setSelectedMusic(current);
    }

    private JL_MediaPlayerServiceManager.OnBindStateChangeListener onBindStateChangeListener = new JL_MediaPlayerServiceManager.OnBindStateChangeListener() {
        @Override
        public void onSuccess(JL_MediaPlayer jl_mediaPlayer, ComponentName name) {
            // Callbacks are taken off any earlier player before the new one is stored, so they are
            // not left on an older instance.
            releasePlayer();
            mJl_mediaPlayer = jl_mediaPlayer;
            mJl_mediaPlayer.registerMusicObserver(musicObserver);
            mJl_mediaPlayer.registerMusicPlayerCallback(mediaPlayerCallback);
            refreshList();
        }

        @Override
        public void onFailed(ComponentName name) {
            releasePlayer();
        }
    };

    private MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void onChange(List<Music> musicList) {
            // 重新取一次，带上收藏状态
            refreshList();
        }
    };

    private JL_MediaPlayerCallback mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            // Only the selection moves on a track change; the list itself is not reloaded.
            if (music != null) mAdapter.setSelectedMusic(music);
        }
    };
}
