/*
 * Click callback for a dialog button, given the clicked view and the dialog so the listener can
 * dismiss it.
 */
package com.jieli.jl_dialog.interfaces;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * 对话框按钮点击回调
 */
public interface OnViewClickListener {
    void onClick(View v, DialogFragment fragment);
}
