/*
 * Checks whether an album still has tracks without a playback URL.
 */
package com.jieli.jl_ai_oldtree.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;

public class OldtreeUtil {

    /**
     * 专辑中是否有歌曲还没有播放地址
     */
    public static boolean albumHasEmptyUrl(JL_Album album) {
        // A null album or a null track list gives false; the first track whose URL is null or
        // empty returns true at once.
        if (album != null && album.getMusicList() != null) {
            for (JL_Music music : album.getMusicList()) {
                if (TextUtils.isEmpty(music.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }
}
