/*
 * Plays songs by a requested singer: linked resources that have a url become the song list sent
 * with instruction 31, and the reply falls back to a built message when the server gives no answer
 * text.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

/**
 * 播放某位歌手（singer）的歌：歌曲列表交给播放器（31）
 */
public class StarMusicHandler implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String singer = commandData.getParam("singer");
        List<JL_Music> musics = HandlerUtil.toMusicList(commandData.getLinkResources());
        // Empty covers both no resources and resources that all lack a url, because toMusicList
        // drops those.
        if (musics.isEmpty()) {
            listener.onResult(HandlerUtil.fail("没有找到" + (singer == null ? "" : singer) + "的歌曲"));
            return;
        }
        String message = commandData.getAnswerText();
        if (TextUtils.isEmpty(message)) {
            message = "为你播放" + (singer == null ? "" : singer) + "的歌曲";
        }
        listener.onResult(HandlerUtil.success(message, 31, musics));
    }
}
