package com.jieli.bluetooth.bean;

/*
 * Stand-in for the alarm bean of Jieli's Bluetooth RCSP SDK: one alarm kept on the speaker.
 * repeatMode: bit 0 Monday ... bit 6 Sunday; 0 rings once.
 */
public class AlarmBean {
    private static final String[] WEEK_DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private byte index;
    private String name;
    private byte hour;
    private byte min;
    private byte repeatMode;
    private boolean open;

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public AlarmBean copy() {
        AlarmBean bean = new AlarmBean();
        bean.index = index;
        bean.name = name;
        bean.hour = hour;
        bean.min = min;
        bean.repeatMode = repeatMode;
        bean.open = open;
        return bean;
    }

    /**
     * The repeat days as text: "仅一次", "每天", "工作日", "周末" or the days, e.g. "周一 周三".
     */
    public static String getRepeatDescsModify(AlarmBean alarmBean) {
        int mode = alarmBean.getRepeatMode() & 0x7f;
        if (mode == 0) return "仅一次";
        if (mode == 0x7f) return "每天";
        if (mode == 0x1f) return "工作日";
        if (mode == 0x60) return "周末";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < WEEK_DAYS.length; i++) {
            if ((mode & (1 << i)) != 0) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(WEEK_DAYS[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "AlarmBean{index=" + index + ", name='" + name + "', " + hour + ":" + min
                + ", repeatMode=" + repeatMode + ", open=" + open + "}";
    }
}
