/* Stand-in for the oldtree language-understanding SDK and its cloud (com.oldtree.talk.Analysis):
   answers text by keyword rules over the small catalog stubs/resources/oldtree_catalog.json
   (albums, songs, chat answers, a word list for translation). No network, no licence check. */
package com.oldtree.talk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Analysis {
    private static final String CATALOG = "oldtree_catalog.json";
    private static final String NUM = "(\\d+|[零一二两三四五六七八九十]+)";
    private static final Pattern RELATIVE = Pattern.compile(NUM + "(秒钟|秒|分钟|个小时|小时|个钟头)(?:以后|之后|后)");
    private static final Pattern ABSOLUTE = Pattern.compile("(今天|明天|后天)?(早上|上午|中午|下午|晚上)?" + NUM + "[点:：](半|" + NUM + "分?)?");
    private static final Pattern SET_VOLUME = Pattern.compile("(?:音量|声音)(?:调到|调成|调为|设为|设置为|设置成|设成|到)" + NUM);
    private static final String[] MUSIC_VERBS = {"播放", "放一首", "放首", "放个", "来一首", "来首", "来个", "我想听", "我要听", "听", "唱", "讲", "放"};
    private static final String[] FILLERS = {"给我", "我想", "我要", "一首", "一个", "首", "个", "歌曲", "儿歌", "歌", "音乐", "故事", "的", "吧", "呀", "啊"};
    // play control: keywords -> intention
    private static final String[][] CONTROLS = {
            {"上一首", "3"}, {"上一曲", "3"}, {"下一首", "4"}, {"下一曲", "4"}, {"换一首", "4"},
            {"单曲循环", "5"}, {"随机播放", "6"}, {"暂停", "1"},
            {"停止", "2"}, {"别放了", "2"}, {"不要放了", "2"}, {"关掉音乐", "2"},
            {"继续播放", "0"}, {"接着放", "0"}, {"继续", "0"}};

    private static JSONObject sCatalog;

    /**
     * @param license 云端帐号，本替身不检查
     */
    public Analysis(String license) {
        catalog();
    }

    /**
     * 理解一句话；空文本（云端失败）返回null
     */
    public AnalysisResult analysis(String text, int timeOut, int retryCount) {
        // timeOut and retryCount are ignored here and in the other query methods: the answer comes
        // straight from the local catalog, and no request is sent or retried.
        if (text == null) {
            return null;
        }
        String s = text.replaceAll("[\\s，。！？、,.!?~～]", "");
        if (s.length() == 0) {
            return null;
        }
        AnalysisResult result = reminder(s);
        if (result == null) result = translation(s);
        if (result == null) result = volume(s);
        if (result == null) result = control(s);
        if (result == null) result = music(s);
        if (result == null) result = chat(s);
        return result;
    }

    /**
     * timeOut and retryCount are ignored; an id that is absent from the catalog's albums gives
     * null at once.
     */
    public AlbumResult queryAlbum(String albumId, int timeOut, int retryCount) {
        JSONObject album = find("albums", "id", albumId);
        if (album == null) {
            return null;
        }
        JSONArray ids = album.optJSONArray("songs");
        String[] songIds = new String[ids == null ? 0 : ids.length()];
        for (int i = 0; i < songIds.length; i++) {
            songIds[i] = ids.optString(i);
        }
        return new AlbumResult(album.optString("name"), album.optString("author"), album.optString("smallPic"),
                album.optString("bigPic"), songIds);
    }

    /**
     * 每个id一个结果（目录中没有的为null）
     */
    public AnalysisResult[] playSong(String[] songIds, int timeOut, int retryCount) {
        if (songIds == null) {
            return null;
        }
        AnalysisResult[] results = new AnalysisResult[songIds.length];
        for (int i = 0; i < songIds.length; i++) {
            JSONObject song = find("songs", "id", songIds[i]);
            if (song != null) {
                results[i] = new AnalysisResult(songIds[i], 1, 0, "");
                results[i].setSong(song);
            }
        }
        return results;
    }

    /**
     * 按词表翻译（from/to为语言标记zh、en、jp…）；有词不认识时返回null
     */
    public String translate(String text, String from, String to, int timeOut, int retryCount) {
        if (text == null) {
            return null;
        }
        String src = text.replaceAll("[，。！？,.!?]", "").trim().toLowerCase(Locale.ROOT);
        JSONArray dict = catalog().optJSONArray("dictionary");
        List<String> words = new ArrayList<>();
        int pos = 0;
        while (pos < src.length()) {
            if (src.charAt(pos) == ' ') {
                pos++;
                continue;
            }
            String best = null;
            String bestTarget = null;
            for (int i = 0; i < dict.length(); i++) {
                JSONObject entry = dict.optJSONObject(i);
                String word = entry.optString(from).toLowerCase(Locale.ROOT);
                if (word.length() > 0 && src.startsWith(word, pos) && (best == null || word.length() > best.length())) {
                    best = word;
                    bestTarget = entry.optString(to);
                }
            }
            if (best == null || bestTarget.length() == 0) {
                return null;
            }
            words.add(bestTarget);
            pos += best.length();
        }
        if (words.isEmpty()) {
            return null;
        }
        boolean noSpace = "zh".equals(to) || "cht".equals(to) || "jp".equals(to);
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0 && !noSpace) sb.append(' ');
            sb.append(w);
        }
        return sb.toString();
    }

    private AnalysisResult reminder(String s) {
        int at = s.indexOf("提醒我");
        if (at < 0) {
            return null;
        }
        Calendar when = Calendar.getInstance();
        String rest = s;
        Matcher m = RELATIVE.matcher(s);
        Matcher a = ABSOLUTE.matcher(s);
        if (m.find()) {
            int n = number(m.group(1));
            String unit = m.group(2);
            when.add(unit.startsWith("秒") ? Calendar.SECOND : unit.startsWith("分") ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, n);
            rest = s.substring(0, m.start()) + s.substring(m.end());
        } else if (a.find()) {
            int hour = number(a.group(3));
            int minute = a.group(4) == null ? 0 : "半".equals(a.group(4)) ? 30 : number(a.group(5));
            String part = a.group(2);
            if (("下午".equals(part) || "晚上".equals(part)) && hour < 12 || "中午".equals(part) && hour < 11) {
                hour += 12;
            }
            when.set(Calendar.HOUR_OF_DAY, hour);
            when.set(Calendar.MINUTE, minute);
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
            if ("明天".equals(a.group(1))) {
                when.add(Calendar.DAY_OF_MONTH, 1);
            } else if ("后天".equals(a.group(1))) {
                when.add(Calendar.DAY_OF_MONTH, 2);
            } else if (a.group(1) == null && when.getTimeInMillis() <= System.currentTimeMillis()) {
                when.add(Calendar.DAY_OF_MONTH, 1);
            }
            rest = s.substring(0, a.start()) + s.substring(a.end());
        } else {
            return new AnalysisResult(s, 0, 0, "请告诉我要在什么时候提醒你");
        }
        String event = rest.substring(rest.indexOf("提醒我") + 3).replaceAll("^(要|去)?(记得)?", "");
        if (event.length() == 0) {
            event = rest.substring(0, rest.indexOf("提醒我")).replaceAll("^(请|麻烦)?(在)?", "");
        }
        if (event.length() == 0) {
            event = "未知日程";
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(when.getTime());
        AnalysisResult result = new AnalysisResult(s, 0, 1, "好的，我会在"
                + new SimpleDateFormat("M月d日HH:mm", Locale.CHINA).format(when.getTime()) + "提醒你" + event);
        result.setIntentionParams(event, time);
        return result;
    }

    private AnalysisResult translation(String s) {
        String lan = null;
        String text = null;
        Matcher m;
        if ((m = Pattern.compile("^(?:把|请把)?(.+?)翻译成(.+)$").matcher(s)).matches() && language(m.group(2)) != null) {
            text = m.group(1);
            lan = m.group(2);
        } else if ((m = Pattern.compile("^(.+?)用(.+?)怎么说$").matcher(s)).matches() && language(m.group(2)) != null) {
            text = m.group(1);
            lan = m.group(2);
        } else if (s.startsWith("翻译")) {
            text = s.substring(2);
            for (Iterator<String> it = catalog().optJSONObject("languages").keys(); it.hasNext(); ) {
                String name = it.next();
                if (text.startsWith("成" + name)) {
                    lan = name;
                    text = text.substring(name.length() + 1);
                    break;
                }
            }
        }
        if (text == null || text.length() == 0) {
            return null;
        }
        String to = lan == null ? "en" : language(lan);
        String target = translate(text, "zh", to, 5000, 3);
        return new AnalysisResult(s, 0, 2, target == null ? "这句话我还不会翻译" : target);
    }

    private AnalysisResult volume(String s) {
        Matcher m = SET_VOLUME.matcher(s);
        if (m.find()) {
            int percent = Math.min(100, number(m.group(1)));
            AnalysisResult result = new AnalysisResult(s, 4, 0, "好的，音量调到" + percent);
            result.setIntentionParams(String.valueOf(percent), null);
            return result;
        }
        if (!(s.contains("音量") || s.contains("声音") || s.contains("大声") || s.contains("小声"))) {
            return null;
        }
        if (s.matches(".*(大|高|加|增).*")) {
            return new AnalysisResult(s, 3, 0, "好的，声音大一点");
        }
        if (s.matches(".*(小|低|减|降).*")) {
            return new AnalysisResult(s, 3, 1, "好的，声音小一点");
        }
        return null;
    }

    private AnalysisResult control(String s) {
        String[] answers = {"好的，继续播放", "好的，已暂停", "好的，停止播放", "好的，播放上一首", "好的，播放下一首", "好的，单曲循环", "好的，随机播放"};
        for (String[] c : CONTROLS) {
            if (s.contains(c[0])) {
                int intention = Integer.parseInt(c[1]);
                return new AnalysisResult(s, 2, intention, answers[intention]);
            }
        }
        return null;
    }

    private AnalysisResult music(String s) {
        String verb = null;
        for (String v : MUSIC_VERBS) {
            if (s.contains(v)) {
                verb = v;
                break;
            }
        }
        if (verb == null || s.endsWith("吗") || s.endsWith("呢")) {
            return null;
        }
        JSONObject song = longestIn(s, "songs", "name");
        JSONObject album = longestIn(s, "albums", "name");
        if (song == null && album == null) {
            JSONObject bySinger = longestIn(s, "songs", "author");
            if (bySinger != null) {
                song = bySinger;
            }
        }
        if (song != null && (album == null || song.optString("name").length() >= album.optString("name").length())) {
            AnalysisResult result = new AnalysisResult(s, 1, 0, "好的，为你播放" + song.optString("author") + "的" + song.optString("name"));
            result.setSong(song);
            return result;
        }
        if (album == null) {
            String rest = s.replace(verb, "");
            for (String f : FILLERS) {
                rest = rest.replace(f, "");
            }
            if (rest.length() > 0) {
                //不是歌名而是闲聊（如"讲个笑话"）时交给闲聊
                return chatKey(s) != null ? null : new AnalysisResult(s, 0, 0, catalog().optString("notFound")
                        + s.substring(s.indexOf(verb) + verb.length()));
            }
            // 没说名字：按"故事"、"老歌"挑专辑，其余放儿歌
            String kind = s.contains("故事") ? "故事" : s.contains("老歌") ? "老歌" : "儿歌";
            JSONArray albums = catalog().optJSONArray("albums");
            for (int i = 0; album == null && i < albums.length(); i++) {
                if (albums.optJSONObject(i).optString("name").contains(kind)) {
                    album = albums.optJSONObject(i);
                }
            }
        }
        AnalysisResult result = new AnalysisResult(s, 1, 0, "好的，为你播放专辑" + album.optString("name"));
        JSONArray ids = album.optJSONArray("songs");
        JSONObject first = ids == null || ids.length() == 0 ? null : find("songs", "id", ids.optString(0));
        if (first != null) {
            result.setSong(first);
        }
        result.setAlbumId(album.optString("id"));
        return result;
    }

    private AnalysisResult chat(String s) {
        Calendar now = Calendar.getInstance();
        if (s.contains("几点") || s.contains("时间")) {
            return new AnalysisResult(s, 0, 0, new SimpleDateFormat("现在是H点m分", Locale.CHINA).format(now.getTime()));
        }
        if (s.contains("几号") || s.contains("星期几") || s.contains("日期")) {
            return new AnalysisResult(s, 0, 0, new SimpleDateFormat("今天是M月d日，EEEE", Locale.CHINA).format(now.getTime()));
        }
        String answer = chatKey(s);
        return new AnalysisResult(s, 0, 0, answer != null ? answer : catalog().optString("unknown"));
    }

    private String chatKey(String s) {
        JSONArray chat = catalog().optJSONArray("chat");
        for (int i = 0; i < chat.length(); i++) {
            JSONArray keys = chat.optJSONObject(i).optJSONArray("keys");
            for (int k = 0; k < keys.length(); k++) {
                if (s.contains(keys.optString(k))) {
                    return chat.optJSONObject(i).optString("answer");
                }
            }
        }
        return null;
    }

    private String language(String name) {
        String tag = catalog().optJSONObject("languages").optString(name);
        return tag.length() == 0 ? null : tag;
    }

    private static JSONObject find(String list, String key, String value) {
        JSONArray array = catalog().optJSONArray(list);
        for (int i = 0; value != null && i < array.length(); i++) {
            if (value.equals(array.optJSONObject(i).optString(key))) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject longestIn(String s, String list, String key) {
        JSONArray array = catalog().optJSONArray(list);
        JSONObject best = null;
        for (int i = 0; i < array.length(); i++) {
            String v = array.optJSONObject(i).optString(key);
            if (v.length() > 0 && s.contains(v) && (best == null || v.length() > best.optString(key).length())) {
                best = array.optJSONObject(i);
            }
        }
        return best;
    }

    /**
     * 阿拉伯数字或一到九十九的中文数字
     */
    private static int number(String n) {
        if (n.matches("\\d+")) {
            return Integer.parseInt(n);
        }
        String digits = "零一二三四五六七八九";
        n = n.replace('两', '二');
        int ten = n.indexOf('十');
        if (ten < 0) {
            return Math.max(0, digits.indexOf(n.charAt(0)));
        }
        int high = ten == 0 ? 1 : digits.indexOf(n.charAt(0));
        int low = ten == n.length() - 1 ? 0 : digits.indexOf(n.charAt(ten + 1));
        return high * 10 + low;
    }

    private static synchronized JSONObject catalog() {
        if (sCatalog == null) {
            try {
                InputStream in = Analysis.class.getClassLoader().getResourceAsStream(CATALOG);
                for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); in == null && dir != null; dir = dir.getParentFile()) {
                    File f = new File(dir, "stubs/resources/" + CATALOG);
                    if (f.isFile()) {
                        in = new FileInputStream(f);
                    }
                }
                if (in == null) {
                    throw new IllegalStateException(CATALOG + " not found");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                sCatalog = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("oldtree catalog: " + e.getMessage(), e);
            }
        }
        return sCatalog;
    }
}
