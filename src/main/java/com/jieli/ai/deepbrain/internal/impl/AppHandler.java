/*
 * Launches an installed app named in the command. It scans installed applications by label,
 * prefers a case-insensitive exact label match over the first label that merely contains the name,
 * and reports the chosen label.
 */
package com.jieli.ai.deepbrain.internal.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jieli.ai.deepbrain.internal.json.meta.response.CommandData;
import com.jieli.jlAI.bean.DomainResult;
import com.jieli.jlAI.interfaces.INluHandler;
import com.jieli.jlAI.util.CommonUtil;

/**
 * 打开应用：按应用名称找到已安装的应用并启动
 */
public class AppHandler implements INluHandler<DomainResult> {

    @Override
    public void onHandler(DomainResult domainResult, HandlerResultListener listener) {
        CommandData commandData = HandlerUtil.getCommandData(domainResult);
        String name = commandData.getParam("name");
        if (TextUtils.isEmpty(name)) {
            listener.onResult(HandlerUtil.fail("你要打开哪个应用呢"));
            return;
        }
        Context context = CommonUtil.getContext();
        PackageManager pm = context.getPackageManager();
        Intent launch = null;
        String label = null;
        // Only apps that have a launch intent count, and contains is case-sensitive. Example for
        // the name Notes: "Notes Pro" matches by contains first and is kept; a later app labelled
        // "notes" matches exactly, replaces it and ends the scan; any further contains matches are
        // ignored once one is kept.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            String appName = String.valueOf(info.loadLabel(pm));
            if (appName.equalsIgnoreCase(name) || (launch == null && appName.contains(name))) {
                Intent intent = pm.getLaunchIntentForPackage(info.packageName);
                if (intent != null) {
                    launch = intent;
                    label = appName;
                    if (appName.equalsIgnoreCase(name)) {
                        break;
                    }
                }
            }
        }
        if (launch == null) {
            listener.onResult(HandlerUtil.fail("没有找到应用" + name));
            return;
        }
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
        listener.onResult(HandlerUtil.success("正在打开" + label, -1, null));
    }
}
