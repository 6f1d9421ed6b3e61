/*
 * Reads contacts and call-log rows from the Android content providers and turns each cursor row
 * into a ContactBean or CallHistory. The public helpers only fill in a selection and then delegate
 * to quertCallHistory or quertContacts, and quertContacts can in turn call quertCallHistory once
 * per contact row to attach that contact's two most recent calls. Both query methods return null
 * rather than an empty list when nothing matches, and quertCallHistory throws when the call-log
 * permission is not granted, so callers must handle both.
 */
package com.jieli.component.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.jieli.component.Logcat;
import com.jieli.component.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactsUtil {
    private static String tag = "ContactsUtil";

    /**
     * 获取指定类型的通话记录
     * @param context 上下文信息
     * @param type 通话历史类型
     * {@link CallLog.Calls#INCOMING_TYPE} 来电历史
     * {@link CallLog.Calls#OUTGOING_TYPE} 拨出记录
     * {@link CallLog.Calls#MISSED_TYPE} 未接来电
     * @return 通话记录集
     */
    public static List<CallHistory> getCallHistory(Context context, int type) {
        // Filters on the call type column with the type passed as text, e.g. INCOMING_TYPE; a
        // limit of 0 asks for every matching row.
        String selection = CallLog.Calls.TYPE + "=?";
        String selectArgs[] = {"" + type};
        return quertCallHistory(context, selection, selectArgs, 0);
    }

    /**
     * 读取手机联系人同时获取关联的历史联系记录，把历史记录放到 {@link ContactBean#histories}
     * @param context 上下文信息
     * @return 联系人集合，可能是null
     */
    public static List<ContactBean> readContactWithCallHistory(Context context) {
        // No selection, so every phone row is read, and each one also triggers its own call-log
        // query.
        return quertContacts(context, null, null, true);
    }

    /**
     * 读取手机的联系人信息，不带通话记录
     * @param context 上下文信息
     * @return 联系人集合，可能是null
     */
    public static List<ContactBean> readContact(Context context) {
        return quertContacts(context, null, null, false);
    }

    /**
     * 去通话记录数据库读通话记录
     * @param context 上下文
     * @param selecttion 想要读取的记录特征
     * @param selectargs 想要读取的记录参数
     * @param limit 读取的入库最大，如果不大于0，则全部读取
     * @return 通话记录集，可能是null
     */
    public static List<CallHistory> quertCallHistory(Context context, String selecttion, String selectargs[], int limit) {
        long start = new Date().getTime();
        String[] projection = new String[]{
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.NEW,
                CallLog.Calls.VIA_NUMBER


        };
        // Checked before querying: without READ_CALL_LOG this throws an unchecked exception, which
        // also ends any quertContacts run that asked for call history.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("请检查是否开启读取通话记录权限");
        }
        String order = CallLog.Calls.DEFAULT_SORT_ORDER;
        // The limit rides on the sort order, which is newest first; e.g. limit 2 yields
        // DEFAULT_SORT_ORDER followed by " limit 2", so only the two latest rows come back.
        if (limit > 0) {
            order += " limit " + limit;
        }
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                selecttion, selectargs, order);
        // No cursor or no rows gives null, not an empty list, and the cursor is closed on both
        // paths.
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)
                cursor.close();
            return null;
        }
        cursor.moveToFirst();


        List<CallHistory> callHistories = new ArrayList<>();

        // A do-while fits here because moveToFirst has already placed the cursor on a row, and the
        // count check guarantees that row exists.
        do {
            int phoneType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
            String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
            int duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
            int news = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.NEW));
            int via = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.VIA_NUMBER));

            Logcat.d(tag, "phoneType=" + phoneType
                    + "\tname=" + name
                    + "\tnumber=" + number
                    + "\tdate=" + date
                    + "\tduration=" + duration
                    + "\tnews=" + news
                    + "\tvia=" + via);
            CallHistory callHistory = new CallHistory();
            callHistory.setType(phoneType);
            callHistory.setName(name);
            callHistory.setDate(date);
            callHistory.setDuration(duration);
            callHistory.setNumber(number);
            callHistory.setNews(news);
            callHistory.setVia(via);

            callHistories.add(callHistory);
        } while (cursor.moveToNext());
        Logcat.i(tag, " getCallHistory count  " + cursor.getCount() + "\ttake time " + (new Date().getTime() - start));
        if (cursor != null)
            cursor.close();
        return callHistories;

    }

    /**
     * 去联系人数据库查询联系人
     * @param context 上下文信息
     * @param selection 查询条件
     * @param selectargs 查询条件参数
     * @param withCallHistory 如果为true，则会把对应联系人最近的两条通话记录也查询出来
     * @return 联系人集合，可能是null
     */
    public static List<ContactBean> quertContacts(Context context, String selection, String selectargs[], boolean withCallHistory) {
        long start = new Date().getTime();
        // Reads phone data rows, so a contact with several numbers becomes several beans, one per
        // number, ordered by sort key.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI
        };

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                selection, selectargs, "sort_key ASC");
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)
                cursor.close();
            return null;
        }
        cursor.moveToFirst();

        List<ContactBean> contacts = new ArrayList<>();

        do {
            ContactBean contactBean = new ContactBean();
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String phoneUrl = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            String keySort = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
            contactBean.setName(name);
            contactBean.setNumber(number);
            contactBean.setPhoneUrl(phoneUrl);
            contactBean.setKeySort(keySort);
            // Marks are removed before the pinyin conversion, so the pinyin and the searchable
            // name contain no punctuation or spaces. The call log keeps the display name as it is.
            if (!TextUtils.isEmpty(contactBean.getName()))
                contactBean.setName(StringUtil.removeAllMark(contactBean.getName()));
            // Pinyin is built from the mark-free name; an empty or null name still yields a
            // PinyinBean, with empty strings.
            PinyinBean pinyinBean = PinyinUtil.getPinYin(contactBean.getName());
            contactBean.setPinyinBean(pinyinBean);

            if (withCallHistory) {
                //找出联系人最近的两条通话记录
                String queryHistoryContion = CallLog.Calls.NUMBER + " = ? ";
                String args[];

                // With a name, a call must match both the number and the cached name, and the name
                // argument is the raw cursor value rather than the stripped name; without a name
                // only the number is matched.
                if (!TextUtils.isEmpty(contactBean.getName())) {
                    queryHistoryContion += " AND " + CallLog.Calls.CACHED_NAME + "=?";
                    args = new String[]{contactBean.getNumber(), name};
                } else {
                    args = new String[]{contactBean.getNumber()};
                }
                // Each contact row costs one extra call-log query capped at two rows, and the
                // histories are null when the contact has no matching calls.
                contactBean.setHistories(quertCallHistory(context, queryHistoryContion, args, 2));
            }

            contacts.add(contactBean);
            Logcat.d(tag, contactBean.toString());

        } while (cursor.moveToNext());

        Logcat.d(tag, "readContact count  " + cursor.getCount() + "\ttake time " + (new Date().getTime() - start));
        cursor.close();
        return contacts;

    }

    /**
     * 根据名字找联系人
     * @param context 上下文信息
     * @param name 名字关键字
     * @return 联系人集合，可能是null
     */
    public static List<ContactBean> searchContactByName(Context context, String name) {
        String selection = "";
        // LIKE with the keyword wrapped in %, so it matches anywhere in the display name; a % or _
        // inside name also acts as a wildcard.
        selection += ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";
        String selectargs[] = {
                "%" + name + "%"
        };

        // Results carry call history, so this needs the call-log permission whenever any contact
        // matches.
        List<ContactBean> contactList = quertContacts(context, selection, selectargs, true);

        printContact(contactList);


        return contactList;

    }

    public static void printContact(List<ContactBean> contact) {
        // Only logs: null and an empty list each get their own message, and otherwise every bean
        // is written out.
        if (contact == null) {
            Logcat.e(tag, "printContact list is null");
            return;
        }
        if (contact.size() == 0) {
            Logcat.e(tag, "printContact list is empty");
            return;
        }
        for (ContactBean bean :
                contact) {
            Logcat.e(tag, bean.toString());
        }

    }
}
