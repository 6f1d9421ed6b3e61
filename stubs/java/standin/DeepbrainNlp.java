package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the deepbrain cloud's language understanding (helper of DeepbrainServer): keyword
 * rules turn the input text into the ServiceResponse JSON (responseHead.statusCode, commandData
 * with functionCode, commandCode, answerText, commandParams, linkResources) over a small song
 * catalog.
 */
public class DeepbrainNlp {

    /** id, name, singer, album, category */
    private static final String[][] CATALOG = {
            {"1001", "晴天", "周杰伦", "叶惠美", ""},
            {"1002", "稻香", "周杰伦", "魔杰座", ""},
            {"1003", "红豆", "王菲", "唱游", ""},
            {"1004", "月亮代表我的心", "邓丽君", "岛国之情歌", ""},
            {"2001", "小星星", "儿童合唱团", "儿歌精选", "儿歌"},
            {"2002", "两只老虎", "儿童合唱团", "儿歌精选", "儿歌"},
            {"2003", "数鸭子", "儿童合唱团", "儿歌精选", "儿歌"},
            {"3001", "小红帽", "故事姐姐", "童话故事", "故事"},
            {"3002", "龟兔赛跑", "故事姐姐", "童话故事", "故事"},
            {"4001", "清晨", "钢琴小品", "轻音乐集", "轻音乐"},
            {"4002", "雨后", "钢琴小品", "轻音乐集", "轻音乐"},
    };
    private static final String[] CATEGORIES = {"儿歌", "故事", "轻音乐"};
    static final String RES_URL = "http://api.deepbrain.ai:8383/deep-brain-api/res/";

    private static final Pattern STAR = Pattern.compile("(?:播放|放|我想听|想听|听|来一?首|来点)(.+?)的(?:歌|歌曲|音乐)");
    private static final Pattern CALL = Pattern.compile("(?:打电话给|拨打|呼叫|打给|给)(.+?)(?:打电话|打个电话|打过去)?$");
    private static final Pattern OPEN = Pattern.compile("(?:打开|启动)(?:应用)?(.+)");
    private static final Pattern REMIND_AFTER = Pattern.compile("([0-9零一二两三四五六七八九十]+)(分钟|个小时|小时)(?:以后|之后|后)提醒我(.*)");
    private static final Pattern REMIND_AT = Pattern.compile("(明天|今天)?(?:早上|上午|中午|下午|晚上)?([0-9零一二两三四五六七八九十]+)点(?:([0-9零一二两三四五六七八九十]+)分?|半)?提醒我(.*)");
    private static final Pattern VOLUME_SET = Pattern.compile("(?:调到|调成|设为|设置为|设置成)(?:百分之)?(一百|[0-9零一二两三四五六七八九十]+)");
    private static final Pattern CALC = Pattern.compile("(\\d+)(加|减|乘以|除以)(\\d+)(?:等于)?(?:几|多少)?");

    /**
     * Answers one input text.
     */
    public static JsonObject answer(String input) {
        String text = input == null ? "" : input.replaceAll("[\\s，。！？,.!?、]", "");
        if (text.contains("付费") || text.contains("会员")) {
            return head("NO_PRIVILEGE");
        }
        JsonObject response = head("OK");
        JsonObject data = command(text);
        if (data != null) {
            response.add("commandData", data);
        }
        return response;
    }

    private static JsonObject command(String text) {
        Matcher m;
        if (text.contains("提醒我")) {
            return remind(text);
        }
        if (text.contains("电话") || text.startsWith("呼叫") || text.startsWith("打给")) {
            m = CALL.matcher(text);
            if (m.find()) {
                String name = m.group(1);
                return data("phone", "phone_call", "", "name", name);
            }
        }
        m = OPEN.matcher(text);
        if (m.matches()) {
            return data("app", "app_open", "", "name", m.group(1));
        }
        if (text.contains("音量") || text.contains("声音") || text.contains("大声") || text.contains("小声")) {
            m = VOLUME_SET.matcher(text);
            if (m.find()) {
                int value = Math.min(100, number(m.group(1)));
                JsonObject data = data("volume", "volume", "好的，音量调到" + value, "op", "set");
                data.getAsJsonObject("commandParams").addProperty("value", String.valueOf(value));
                return data;
            }
            if (text.matches(".*(调大|大一?点|加大|增大|高一?点|调高|大声).*")) {
                return data("volume", "volume", "好的，音量调大了", "op", "up");
            }
            if (text.matches(".*(调小|小一?点|减小|低一?点|调低|小声).*")) {
                return data("volume", "volume", "好的，音量调小了", "op", "down");
            }
        }
        if (text.contains("停止播放") || text.contains("不要播放了")) {
            return data("music", "music_control", "", "op", "stop");
        }
        if (text.contains("单曲循环")) {
            return data("music", "music_control", "好的，单曲循环", "op", "single_loop");
        }
        if (text.contains("随机播放")) {
            return data("music", "music_control", "好的，随机播放", "op", "random");
        }
        if (text.contains("暂停") || text.contains("别放了")) {
            return data("music", "music_control", "", "op", "pause");
        }
        if (text.contains("下一首") || text.contains("下一曲") || text.contains("换一首")) {
            return data("music", "music_control", "", "op", "next");
        }
        if (text.contains("上一首") || text.contains("上一曲")) {
            return data("music", "music_control", "", "op", "prev");
        }
        if (text.contains("继续播放") || text.equals("继续") || text.equals("播放")) {
            return data("music", "music_control", "", "op", "play");
        }
        m = STAR.matcher(text);
        if (m.find()) {
            String singer = m.group(1);
            JsonObject data = data("music", "star_music", "", "singer", singer);
            data.add("linkResources", songs(singer, 2));
            return data;
        }
        for (String category : CATEGORIES) {
            if (text.contains(category) && text.matches(".*(播放|放|听|讲|来点|来一?个|来一?首).*")) {
                JsonObject data = data("music", "music_fraction", "", "category", category);
                data.add("linkResources", songs(category, 4));
                return data;
            }
        }
        return chat(text);
    }

    /**
     * Chat: the time, the date, greetings, names and small sums; anything else is not understood.
     */
    private static JsonObject chat(String text) {
        Date now = new Date();
        String answer = null;
        Matcher m = CALC.matcher(text);
        if (m.find()) {
            long a = Long.parseLong(m.group(1));
            long b = Long.parseLong(m.group(3));
            String op = m.group(2);
            if (op.equals("加")) {
                answer = a + "加" + b + "等于" + (a + b);
            } else if (op.equals("减")) {
                answer = a + "减" + b + "等于" + (a - b);
            } else if (op.equals("乘以")) {
                answer = a + "乘以" + b + "等于" + (a * b);
            } else if (b != 0) {
                answer = a + "除以" + b + "等于" + (a % b == 0 ? String.valueOf(a / b) : String.valueOf((double) a / b));
            } else {
                answer = "除数不能是零";
            }
        } else if (text.contains("几点")) {
            answer = "现在是" + new SimpleDateFormat("H点m分", Locale.CHINA).format(now);
        } else if (text.contains("几号") || text.contains("日期")) {
            answer = "今天是" + new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(now);
        } else if (text.contains("星期几") || text.contains("周几")) {
            answer = "今天是" + new SimpleDateFormat("EEEE", Locale.CHINA).format(now);
        } else if (text.contains("你好") || text.equals("嗨")) {
            answer = "你好，有什么可以帮你的吗";
        } else if (text.contains("你叫什么") || text.contains("你是谁")) {
            answer = "我是你的智能音箱助手";
        }
        return answer == null ? null : data("chat", "chat", answer, null, null);
    }

    private static JsonObject remind(String text) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        String event;
        Matcher m = REMIND_AFTER.matcher(text);
        Matcher at = REMIND_AT.matcher(text);
        if (m.find()) {
            int n = number(m.group(1));
            calendar.add(m.group(2).equals("分钟") ? Calendar.MINUTE : Calendar.HOUR_OF_DAY, n);
            event = m.group(3);
        } else if (at.find()) {
            int hour = number(at.group(2));
            if ((text.contains("下午") || text.contains("晚上")) && hour < 12) {
                hour += 12;
            }
            int minute = at.group(3) != null ? number(at.group(3)) : (text.contains(at.group(2) + "点半") ? 30 : 0);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            if ("明天".equals(at.group(1))) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            event = at.group(4);
        } else {
            return data("alarm", "alarm", "", "event", text.substring(text.indexOf("提醒我") + 3));
        }
        JsonObject data = data("alarm", "alarm", "", "event", event);
        data.getAsJsonObject("commandParams").addProperty("time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime()));
        return data;
    }

    /**
     * Digits or a Chinese number up to 99 (e.g. 五, 十, 十五, 二十, 两).
     */
    static int number(String s) {
        if (s.equals("一百")) {
            return 100;
        }
        if (s.matches("\\d+")) {
            return Integer.parseInt(s);
        }
        String digits = "零一二三四五六七八九";
        s = s.replace('两', '二');
        int ten = s.indexOf('十');
        if (ten < 0) {
            return digits.indexOf(s.charAt(0));
        }
        int high = ten == 0 ? 1 : digits.indexOf(s.charAt(0));
        int low = ten == s.length() - 1 ? 0 : digits.indexOf(s.charAt(ten + 1));
        return high * 10 + low;
    }

    /** Songs of a singer or a category, at most max. */
    static JsonArray songs(String key, int max) {
        JsonArray array = new JsonArray();
        for (JsonObject song : find(key)) {
            if (array.size() < max) {
                array.add(song);
            }
        }
        return array;
    }

    /** Songs whose singer, category or name is key. */
    static List<JsonObject> find(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (String[] row : CATALOG) {
            if (row[2].equals(key) || row[4].equals(key) || row[1].equals(key)) {
                JsonObject song = new JsonObject();
                song.addProperty("id", row[0]);
                song.addProperty("name", row[1]);
                song.addProperty("singer", row[2]);
                song.addProperty("album", row[3]);
                song.addProperty("url", RES_URL + row[0] + ".mp3");
                song.addProperty("picUrl", RES_URL + row[0] + ".png");
                song.addProperty("duration", 180000);
                list.add(song);
            }
        }
        return list;
    }

    static JsonObject head(String status) {
        JsonObject head = new JsonObject();
        head.addProperty("statusCode", status);
        JsonObject response = new JsonObject();
        response.add("responseHead", head);
        return response;
    }

    private static JsonObject data(String function, String command, String answer, String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty("functionCode", function);
        data.addProperty("commandCode", command);
        data.addProperty("answerText", answer);
        JsonObject params = new JsonObject();
        if (key != null) {
            params.addProperty(key, value);
        }
        data.add("commandParams", params);
        return data;
    }
}
