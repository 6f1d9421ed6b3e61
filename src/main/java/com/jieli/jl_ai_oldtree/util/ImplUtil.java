/*
 * Converts speech analysis results into this app's JL_Music and Instruction types, with small
 * helpers for text fallback, id parsing and cover choice. Each method is static and keeps no
 * state.
 */
package com.jieli.jl_ai_oldtree.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.Instruction;
import com.jieli.jlAI.bean.JL_Music;
import com.oldtree.talk.AnalysisResult;

public class ImplUtil {

    /**
     * Returns outputText unless it is null or empty, in which case defaultText is returned.
     */
    public static String getOutput(String outputText, String defaultText) {
        return TextUtils.isEmpty(outputText) ? defaultText : outputText;
    }


    /**
     * Returns 0 for an empty, non-digit or too-large id. A digit string above int range, such as
     * "3000000000", makes Integer.valueOf throw, which is caught and logged.
     */
    public static int parseSongId(String songId) {
        if (!TextUtils.isEmpty(songId) && TextUtils.isDigitsOnly(songId)) {
            try {
                return Integer.valueOf(songId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Prefers the big picture, then the small one, and returns an empty string rather than null
     * when neither is set.
     */
    public static String getCoverUrl(AnalysisResult analysisResult) {
        if (analysisResult != null) {
            if (!TextUtils.isEmpty(analysisResult.getSongBigPicUrl())) {
                return analysisResult.getSongBigPicUrl();
            }
            if (!TextUtils.isEmpty(analysisResult.getSongSmallPicUrl())) {
                return analysisResult.getSongSmallPicUrl();
            }
        }
        return "";
    }

    /**
     * Returns null when the result is null or has no song URL, so callers must check. Non-numeric
     * song ids become 0 through parseSongId.
     */
    public static JL_Music covertJL_Music(AnalysisResult result) {
        if (result != null) {
            String songUrl = result.getSongUrl();
            if (songUrl != null && songUrl.length() > 0) {
                JL_Music music = new JL_Music();
                music.setId(ImplUtil.parseSongId(result.getSongId()));
                music.setAlbum(result.getAlbumId());
                music.setArtist(result.getSongAuthor());
                music.setCoverUrl(ImplUtil.getCoverUrl(result));
                music.setTitle(result.getSongName());
                music.setUrl(result.getSongUrl());
                music.setDuration(result.getSongTimeLen());
                return music;
            }
        }
        return null;
    }

    /**
     * Maps the result's field to an instruction code, and for fields 2 and 3 its intention as
     * well. Returns null when the result is null, when field 2 or 3 has a negative intention, or
     * when any other field comes without a song URL.
     */
    public static Instruction covertInstruction(AnalysisResult result) {
        Instruction instruction = null;
        if (result != null) {
            int field = result.getField();
            int intent = result.getIntention();
            instruction = new Instruction();
            switch (field) {
                case 0:
                    instruction.setCode(56);
                    break;
                case 1:
                    instruction.setCode(31);
                    break;
                case 2:
                    if (intent < 0) {
                        return null;
                    }
                    // Intention 2, and any value above 6, falls to code 0.
                    switch (intent) {
                        case 0:
                            instruction.setCode(5);
                            break;
                        case 1:
                            instruction.setCode(6);
                            break;
                        case 3:
                            instruction.setCode(4);
                            break;
                        case 4:
                            instruction.setCode(1);
                            break;
                        case 5:
                            instruction.setCode(19);
                            break;
                        case 6:
                            instruction.setCode(20);
                            break;
                        default:
                            instruction.setCode(0);
                            break;
                    }
                    break;
                case 3:
                    if (intent < 0) {
                        return null;
                    }
                    // Any intention other than 1 maps to the same code as intention 0.
                    switch (intent) {
                        case 0:
                            instruction.setCode(54);
                            break;
                        case 1:
                            instruction.setCode(55);
                            break;
                        default:
                            instruction.setCode(54);
                            break;
                    }
                    break;
                case 4:
                    instruction.setCode(66);
                    // Only this field carries a parameter, taken from the result's first intention
                    // parameter.
                    instruction.setObject(result.getIntentionParam1());
                    break;
                default:
                    // Any other field is only usable when a song URL came with it
                    String songUrl = result.getSongUrl();
                    if (songUrl != null && songUrl.length() > 0) {
                        instruction.setCode(31);
                    } else {
                        return null;
                    }
                    break;
            }
        }
        return instruction;
    }
}
