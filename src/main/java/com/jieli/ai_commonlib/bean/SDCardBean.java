/*
 * An immutable value object for a device storage entry, holding its type, display name and the
 * byte index the device uses for it.
 */
package com.jieli.ai_commonlib.bean;

/**
 * 设备存储器：type 0 为SD卡，其他为USB；index 为设备端的存储器序号
 */
public class SDCardBean {
    private int type;
    private String name;
    private byte index;

    public SDCardBean(int type, String name, byte index) {
        this.type = type;
        this.name = name;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public byte getIndex() {
        return index;
    }
}
