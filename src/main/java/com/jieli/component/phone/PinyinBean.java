/*
 * Carries three forms of a contact's name, each set independently through its own setter. Only
 * pinyinName has a getter; the other two are read only by toString.
 */
package com.jieli.component.phone;

/**
 * 名字的拼音：全拼、模糊音全拼、首字母
 */
public class PinyinBean {
    private String pinyinName;
    private String pinyinNameWithNoMatch;
    private String letterName;

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }

    public void setPinyinNameWithNoMatch(String pinyinNameWithNoMatch) {
        this.pinyinNameWithNoMatch = pinyinNameWithNoMatch;
    }

    public void setLetterName(String letterName) {
        this.letterName = letterName;
    }

    /**
     * This output appears inside ContactBean.toString whenever a contact is printed.
     */
    @Override
    public String toString() {
        return "PinyinBean{pinyinName='" + pinyinName + "', pinyinNameWithNoMatch='" + pinyinNameWithNoMatch
                + "', letterName='" + letterName + "'}";
    }
}
