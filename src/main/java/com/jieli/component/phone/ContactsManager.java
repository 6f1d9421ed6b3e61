/*
 * Keeps one shared in-memory copy of the phone's contacts and of its incoming, outgoing and missed
 * call history, loaded through ContactsUtil on a thread started by init. Until that thread sets a
 * list, its getter returns null and searchByName finds nothing, so init must run first and readers
 * must allow for null. searchByName filters the cached contacts either by substring or by a
 * letters-in-order pattern over each contact's pinyin.
 */
package com.jieli.component.phone;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsManager {
    private static String tag = "ContactsManager";
    private static ContactsManager mInstance;
    private Context context;
    /**
     * These four lists are set only by init's thread, and each is null before loading or when its
     * query found no rows.
     */
    private List<ContactBean> contacts;
    private List<CallHistory> comingCallHistory;
    private List<CallHistory> outCallHistory;
    private List<CallHistory> missCallHistory;


    private ContactsManager(Context context) {
        this.context = context;
    }

    public static ContactsManager getInstance(Context context) {
        // Any context passed after the first call is ignored.
        if (mInstance == null) mInstance = new ContactsManager(context);

        return mInstance;
    }

    /**
     * 初始化联系人信息和历史记录信息
     */
    public void init() {
        // Each call starts a new thread that reloads all four lists one after another, so a reader
        // during a reload can see new contacts beside old call history.
        new Thread() {
            @Override
            public void run() {
                super.run();
                long start = new Date().getTime();
                // When the phone has contacts, a missing call-log permission throws inside this
                // call and ends the thread before any list is set.
                contacts = ContactsUtil.readContactWithCallHistory(context);
                comingCallHistory = ContactsUtil.getCallHistory(context, CallLog.Calls.INCOMING_TYPE);
                outCallHistory = ContactsUtil.getCallHistory(context, CallLog.Calls.OUTGOING_TYPE);
                List<CallHistory> missed = ContactsUtil.getCallHistory(context, CallLog.Calls.MISSED_TYPE);
                //未接来电中也包含被拒接的来电
                List<CallHistory> rejectedCallHistory = ContactsUtil.getCallHistory(context, CallLog.Calls.REJECTED_TYPE);
                // Rejected calls are merged into missed calls before the list is published, so a
                // reader never sees it while it changes. Either list may be null when its query
                // found no rows, and missed stays null only when both are.
                if (missed == null) {
                    missed = rejectedCallHistory;
                } else if (rejectedCallHistory != null) {
                    missed.addAll(rejectedCallHistory);
                }
                missCallHistory = missed;
                Logcat.e(tag, "take time:" + (new Date().getTime() - start));
            }
        }.start();

    }

    public List<ContactBean> searchByName(String name) {
        //先过滤掉所有标点符号和空格
        name = StringUtil.removeAllMark(name);
        name = name.toLowerCase();
        Logcat.e(tag, "name after mark=" + name);
        // Before the loading thread has finished, or with no contacts on the phone, nothing matches.
        if (contacts == null)
            return new ArrayList<ContactBean>();
        // An empty query, including one made only of marks, returns a new list holding every
        // contact.
        if (TextUtils.isEmpty(name))
            return new ArrayList<ContactBean>(contacts);

        List<ContactBean> result = new ArrayList<>();

        //判断是不是英文
        if (!StringUtil.isAllLetterAndNum(name)) {
            //不是英文，直接按名字匹配
            for (ContactBean contact : contacts) {
                if (!TextUtils.isEmpty(name) && contact.getName().toLowerCase().contains(name))
                    result.add(contact);
            }

        } else {
            //英文，按拼音模糊匹配
            char[] chars = name.toCharArray();
            StringBuilder builder = new StringBuilder();
            // Puts a run of letters and digits before, between and after the query characters;
            // e.g. zs gives [a-z0-9]*z[a-z0-9]*s[a-z0-9]*, which matches the pinyin zhangsan
            // because z and s appear in that order.
            builder.append("[a-z0-9]*");
            for (char c : chars) {
                builder.append(c).append("[a-z0-9]*");

            }
            String reg = builder.toString();
            Logcat.e(tag, "reg=" + reg);
            Pattern pattern = Pattern.compile(reg);
            for (ContactBean contact : contacts) {
                // matches needs the whole pinyin name to fit the pattern, so a pinyin name holding
                // any character other than a-z or 0-9 is never found this way.
                if (!TextUtils.isEmpty(name)
                        && pattern.matcher(contact.getPinyinBean().getPinyinName()).matches())
                    result.add(contact);
            }
        }

        return result;
    }

    /**
     * 返回所有联系人信息
     */
    public List<ContactBean> getContacts() {
        // Returns the cached list itself, or null before loading.
        return this.contacts;
    }

    /**
     * 获取已接来电
     */
    public List<CallHistory> getComingCallHistory() {
        return comingCallHistory;
    }

    /**
     * 获取未接来电信息
     */
    public List<CallHistory> getMissCallHistory() {
        return missCallHistory;
    }

    /**
     * 获取去电信息
     */
    public List<CallHistory> getOutCallHistory() {
        return outCallHistory;
    }
}
