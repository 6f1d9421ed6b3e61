package com.jieli.ai_commonlib.ui.base;

import com.jieli.component.base.Jl_BaseActivity;

/**
 * ai_commonlib 页面的基类，返回键处理与切换fragment来自 Jl_BaseActivity
 */
public class CommonActivity extends Jl_BaseActivity {
}
