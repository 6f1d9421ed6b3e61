/*
 * Plays songs of a requested category: the command's linked resources become a song list, passed
 * as the result object with instruction 31, and an empty list gives a not-found failure.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.interfaces.INluHandler;

import java.util.List;

/**
 * 播放某一类音乐（category，如儿歌、故事）：歌曲列表交给播放器（31）
 */
public class PlayFractionHandler implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String category = commandData.getParam("category");
        List<JL_Music> musics = HandlerUtil.toMusicList(commandData.getLinkResources());
        if (musics.isEmpty()) {
            // A null category is written as an empty string, not the word null; the default reply
            // below does the same.
            listener.onResult(HandlerUtil.fail("没有找到" + (category == null ? "" : category) + "相关的内容"));
            return;
        }
        String message = commandData.getAnswerText();
        if (TextUtils.isEmpty(message)) {
            message = "为你播放" + (category == null ? "" : category);
        }
        listener.onResult(HandlerUtil.success(message, 31, musics));
    }
}
