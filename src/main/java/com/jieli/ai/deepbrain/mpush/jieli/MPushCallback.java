/*
 * Base push callback whose default onMusicPush only logs the song count; MPushReceiver calls it
 * only with non-empty lists.
 */
package com.jieli.ai.deepbrain.mpush.jieli;

import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.util.Debug;

import java.util.List;

/**
 * 推送消息回调，按需重写
 */
public class MPushCallback {

    /**
     * 服务端推送了歌曲
     */
    public void onMusicPush(List<JL_Music> jl_musics) {
        Debug.i("MPushCallback", "music push, count=" + jl_musics.size());
    }
}
