/*
 * Shared helpers for the command handlers: they unwrap the CommandData held by a domain result,
 * build success and failure SpeechAiResult objects, and turn linked resources into a playable song
 * list.
 */
package com.jieli.ai.deepbrain.internal.impl;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.ai.deepbrain.internal.json.meta.response.LinkResource;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.SpeechAiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理器共用的结果构造
 */
class HandlerUtil {

    /**
     * Assumes the domain result's object is a CommandData; any other type throws
     * ClassCastException.
     */
    static CommandData getCommandData(DomainResult domainResult) {
        return (CommandData) domainResult.getObject();
    }

    /**
     * 成功结果：播报message，可带指令（code<0表示没有指令）和对象
     */
    static SpeechAiResult success(String message, int code, Object object) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        speechAiResult.setResult(1);
        speechAiResult.setType(5);
        speechAiResult.setMessage(message);
        // Code 0 is a valid instruction (stop in PlayControlHandler), so only negative codes such
        // as -1 leave out the instruction.
        if (code >= 0) {
            speechAiResult.setInstruction(new Instruction(code));
        }
        speechAiResult.setObject(object);
        return speechAiResult;
    }

    static SpeechAiResult fail(String message) {
        SpeechAiResult speechAiResult = new SpeechAiResult();
        // A failure never carries an instruction or an object.
        speechAiResult.setResult(0);
        speechAiResult.setCode(-1);
        speechAiResult.setType(5);
        speechAiResult.setMessage(message);
        return speechAiResult;
    }

    /**
     * 资源转成歌曲列表，跳过没有地址的
     */
    static ArrayList<JL_Music> toMusicList(List<LinkResource> resources) {
        ArrayList<JL_Music> musics = new ArrayList<>();
        if (resources != null) {
            for (LinkResource resource : resources) {
                JL_Music music = resource.toJL_Music();
                // A resource with a null or empty url is dropped, so the list can be empty even
                // when resources exist; a null resource list also gives an empty list, never null.
                if (music.getUrl() != null && music.getUrl().length() > 0) {
                    musics.add(music);
                }
            }
        }
        return musics;
    }
}
