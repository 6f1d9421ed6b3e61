/*
 * Static helpers shared across the assistant: a process-wide Context holder, a lookup of the
 * application's manifest meta-data, and a recognizer for navigation requests in recognized text.
 * getContext returns null until setMainContext has run. SpeechAiFactory and SpeechAiManager both
 * call setMainContext in their constructors.
 */
package com.jieli.jlAI.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jieli.jlAI.bean.NavigationBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具
 */
public class CommonUtil {
    private static Context mainContext;

    //"导航到X"、"导航去X"、"带我去X"、"去X怎么走"、"到X怎么去"
    private static final Pattern[] NAVI_PATTERNS = {
            Pattern.compile("(?:导航|带我)(?:到|去)(.+)"),
            Pattern.compile("(?:去|到)(.+?)(?:怎么走|怎么去)"),
    };

    public static void setMainContext(Context context) {
        if (context != null) {
            // Stores the application context when one exists, so no shorter-lived context is held
            // in a static field. A null argument keeps the previous value.
            mainContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return mainContext;
    }

    /**
     * 读取application的meta-data，没有时返回null
     */
    public static String getMetaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断识别文本是否导航请求，不是则返回null
     */
    public static NavigationBean judgeNavigation(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Whitespace and Chinese or ASCII punctuation are stripped first, so matches() can require
        // the whole string to fit. For example, "导航到 公园。" becomes "导航到公园", and the first pattern
        // captures "公园".
        String content = text.replaceAll("[\\s，。！？,.!?]", "");
        for (Pattern pattern : NAVI_PATTERNS) {
            Matcher matcher = pattern.matcher(content);
            // Patterns are tried in array order and the first full match wins. The bean receives 1
            // and the captured destination.
            if (matcher.matches()) {
                return new NavigationBean(1, matcher.group(1));
            }
        }
        return null;
    }
}
