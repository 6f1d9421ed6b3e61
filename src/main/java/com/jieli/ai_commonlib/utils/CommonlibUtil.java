/*
 * Static helpers for the common UI. One shows or hides the alarm menu item according to whether
 * the given device supports alarms. Another copies a list of JL_Music items into media player
 * Music objects. A third finds the first track that has a URL.
 */
package com.jieli.ai_commonlib.utils;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.jieli.ai_commonlib.R;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.rcsp.JL_BluetoothRcsp;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.bean.JL_Music;

import java.util.ArrayList;
import java.util.List;

public class CommonlibUtil {

    private static String tag = "CommonlibUtil";

    public static void initMune(Menu menu, int deviceIndex) {
        MenuItem menuItem = menu.findItem(R.id.alarm);
        // A menu without an alarm item is left unchanged.
        if (menuItem != null) {
            menuItem.setVisible(JL_BluetoothRcsp.isAlarmEnable(deviceIndex));
        }
    }

    public static List<Music> convertJl_musicToMusic(List<JL_Music> jlMusicList) {
        return convertJl_musicToMusic(jlMusicList, 1);
    }

    /**
     * A null or empty input gives a new empty list, never null. Each item is copied field by
     * field, its string id is turned into a number by ValueUtil.stringNumToNum, and every result
     * gets the same local flag; the one-argument form passes 1.
     */
    public static List<Music> convertJl_musicToMusic(List<JL_Music> jl_musicList, int local) {
        List<Music> musicList = new ArrayList<>();
        if (jl_musicList != null && jl_musicList.size() >= 1) {
            for (JL_Music jl_music : jl_musicList) {
                Music music = new Music();
                music.setCoverUrl(jl_music.getCoverUrl());
                music.setLocal(local);
                music.setTitle(jl_music.getTitle());
                music.setUrl(jl_music.getUrl());
                music.setId(ValueUtil.stringNumToNum(jl_music.getId()));
                music.setDuration(jl_music.getDuration());
                music.setArtist(jl_music.getArtist());
                music.setAlbum(jl_music.getAlbum());
                musicList.add(music);
            }
        }
        return musicList;
    }

    /**
     * This returns 0 for a null list, for a list whose first URL is set, and for a list with no
     * URL at all. For [empty, "a", "b"] the loop stops at i = 1 and returns 1.
     */
    public static int getIndexOfFirstNotEmptyUrl(List<Music> musicList) {
        if (musicList == null) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < musicList.size(); i++) {
            if (!TextUtils.isEmpty(musicList.get(i).getUrl())) {
                index = i;
                break;
            }
        }
        return index;
    }
}
