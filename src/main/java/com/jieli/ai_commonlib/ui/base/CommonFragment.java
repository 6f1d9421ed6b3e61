/*
 * Shared fragment base that gives each subclass a log tag equal to its runtime simple class name.
 */
package com.jieli.ai_commonlib.ui.base;

import com.jieli.component.base.Jl_BaseFragment;

/**
 * ai_commonlib fragment的基类，子类用 TAG / tag 打印日志
 */
public class CommonFragment extends Jl_BaseFragment {
    protected String TAG = getClass().getSimpleName();
    protected String tag = TAG;
}
