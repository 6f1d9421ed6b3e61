/*
 * Converts a name into three pinyin forms for contact search: the full pinyin, a fuzzy form with
 * similar-sounding endings and initials merged, and the first letter of each syllable. Characters
 * above code 128 are looked up through pinyin4j, in lower case and without tones, while all others
 * are copied unchanged into the three forms.
 */
package com.jieli.component.phone;

import android.util.Log;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinUtil {
    private static String tag = "PinyinUtil";

    /**
     * 获取汉字串的拼音，英文字符不变
     * @param chinese 汉字串
     * @return 拼音信息，与待转换汉字绑定
     */
    public static PinyinBean getPinYin(String chinese) {
        String pinyinName = "";
        String pinyinNameWithNoMatch = "";
        StringBuffer letterPinyin = new StringBuffer();
        char[] nameChar;
        try {
            nameChar = chinese.toLowerCase(Locale.CHINA).toCharArray();

            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            for (int i = 0; i < nameChar.length; i++) {
                // Only the first reading returned is used; if the lookup throws, the character is
                // logged and left out of all three forms.
                if (nameChar[i] > 128) {
                    try {
                        String single = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat)[0];
                        pinyinName += single;
                        // The rewrites run in this order on each syllable; e.g. zhang becomes
                        // zhan, then zan, and huang becomes huan, then wuan, while the full pinyin
                        // keeps zhang and huang.
                        single = single.replace("ang", "an");
                        single = single.replace("eng", "en");
                        single = single.replace("ing", "in");
                        single = single.replace("ch", "c");
                        single = single.replace("sh", "s");
                        single = single.replace("zh", "z");
                        single = single.replace("hu", "wu");
                        single = single.replace("long", "rong");
                        single = single.replace("yun", "yue");
                        pinyinNameWithNoMatch += single;
                        // The initial is taken after the rewrites, so zhang contributes z and
                        // huang contributes w.
                        letterPinyin.append(single.charAt(0));
                    } catch (Exception e) {
                        Log.w(tag, e.getMessage());
                    }

                } else {
                    letterPinyin.append(nameChar[i]);
                    pinyinName += nameChar[i];
                    pinyinNameWithNoMatch += nameChar[i];
                }
            }
        } catch (Exception e) {
            // A null name fails at toLowerCase and lands here, leaving all three forms empty.
            e.printStackTrace();
        }

        PinyinBean pinyinBean = new PinyinBean();
        pinyinBean.setPinyinName(pinyinName);
        pinyinBean.setPinyinNameWithNoMatch(pinyinNameWithNoMatch);
        pinyinBean.setLetterName(letterPinyin.toString());

        return pinyinBean;
    }
}
