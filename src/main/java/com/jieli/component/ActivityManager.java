/*
 * Keeps an ordered list of live activities, fed by lifecycle callbacks that init registers on the
 * application, so the last entry is the most recently created or resumed one. Creation appends an
 * activity after dropping any earlier entry for it. Resume moves an activity that is already
 * listed to the end, and destruction removes it. popAllActivity empties the list and finishes the
 * activities from newest to oldest. Every access to the list is synchronized on the list itself.
 */
package com.jieli.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理应用中已创建的activity
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    /**
     * 注册activity生命周期监听
     */
    public static void init(Application application) {
        // Only activities created after this call are tracked, because resume only reorders
        // entries already in the list.
        application.registerActivityLifecycleCallbacks(getInstance().callbacks);
    }

    /**
     * 最后创建且未销毁的activity，没有时为null
     */
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * 关闭所有activity
     */
    public void popAllActivity() {
        List<Activity> list;
        synchronized (activities) {
            // Copies and clears under the lock, then finishes outside it, so lifecycle callbacks
            // that remove entries cannot change the list being walked.
            list = new ArrayList<>(activities);
            activities.clear();
        }
        // Walks from the end so the newest activity is finished first.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                list.get(i).finish();
            }
        }
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Removing first keeps each activity in the list at most once, even if it is
                // created twice.
                activities.remove(activity);
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // 回到前台的activity放到栈顶
            synchronized (activities) {
                // remove returns false for an activity that is not tracked, so that activity is
                // not added here.
                if (activities.remove(activity)) {
                    activities.add(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };
}
