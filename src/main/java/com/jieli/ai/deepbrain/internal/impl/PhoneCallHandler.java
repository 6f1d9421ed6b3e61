/*
 * Places a phone call to a contact named in the command. The constructor preloads the shared
 * ContactsManager only when both the contacts and call-log read permissions are granted. onHandler
 * then searches those contacts by name, takes the first match and calls its number. The call goes
 * straight out when the call permission is granted; otherwise the dialer opens with the number
 * filled in.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.component.phone.ContactBean;
import com.jieli.component.phone.ContactsManager;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CommonUtil;
import com.jieli.jlAI.util.Debug;

import java.util.List;

/**
 * 打电话：按名字（或拼音字母，如 zs）在通讯录中找联系人并拨出
 */
public class PhoneCallHandler implements INluHandler<DomainResult> {
    private static final String tag = "PhoneCallHandler";

    public PhoneCallHandler() {
        //加载联系人和通话记录（读取需要这两个权限，没有时不加载）
        if (isGranted(Manifest.permission.READ_CONTACTS) && isGranted(Manifest.permission.READ_CALL_LOG)) {
            ContactsManager.getInstance(CommonUtil.getContext()).init();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(CommonUtil.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String name = commandData.getParam("name");
        if (TextUtils.isEmpty(name)) {
            listener.onResult(HandlerUtil.fail("你要打电话给谁呢"));
            return;
        }
        ContactsManager contactsManager = ContactsManager.getInstance(CommonUtil.getContext());
        // Permissions are checked only when no contacts are loaded. If both permissions are
        // granted but contacts are still null, the search is skipped and the reply says the name
        // was not found.
        if (contactsManager.getContacts() == null
                && !(isGranted(Manifest.permission.READ_CONTACTS) && isGranted(Manifest.permission.READ_CALL_LOG))) {
            listener.onResult(HandlerUtil.fail("请先允许读取通讯录和通话记录"));
            return;
        }
        List<ContactBean> contacts = contactsManager.getContacts() == null ? null : contactsManager.searchByName(name);
        if (contacts == null || contacts.isEmpty()) {
            listener.onResult(HandlerUtil.fail("通讯录中没有找到" + name));
            return;
        }
        // With several matches, the first one returned by searchByName is called and no choice is
        // offered.
        ContactBean contact = contacts.get(0);
        Debug.i(tag, "call " + contact.getName() + " " + contact.getNumber());
        call(contact.getNumber());
        listener.onResult(HandlerUtil.success("正在呼叫" + contact.getName(), -1, null));
    }

    /**
     * 有拨号权限时直接拨出，否则打开拨号界面
     */
    private void call(String number) {
        Context context = CommonUtil.getContext();
        // ACTION_CALL needs CALL_PHONE at runtime; ACTION_DIAL needs no permission and leaves the
        // final tap to the user.
        String action = isGranted(Manifest.permission.CALL_PHONE) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
        Intent intent = new Intent(action, Uri.parse("tel:" + number));
        // NEW_TASK is needed for startActivity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
