/*
 * Plain data holder for one list or grid entry: title, sample text, an image resource id, a layout
 * type and a numeric value. SkillAdapter lays out type 0 as a vertical grid cell and any other
 * type as a horizontal row. MineAdapter shows the value as a count.
 */
package com.jieli.jl_aimate.bean;

/**
 * 列表/宫格项：标题、示例内容、图标、类型(0 宫格/菜单, 1 列表)、数值
 */
public class ItemBean {
    private String title;
    private String content;
    private int resId;
    private int type;
    private int value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
