/*
 * Shows a prompt dialog with a title, content text and left and right buttons. Their texts and
 * click handlers are collected in a Builder, and build() creates the dialog and links the builder
 * and dialog both ways. onCreateView reads the builder to fill the views and hides any view whose
 * text is empty. Through that link, a later content() call can refresh a dialog that is already
 * showing. isShow follows the show and dismiss calls. If a dialog is recreated without a builder,
 * it closes itself.
 */
package com.jieli.jl_dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jieli.jl_dialog.interfaces.OnViewClickListener;
import com.youjing.aimate.R;

/**
 * 通用提示对话框：标题、内容、左右两个按钮，由Builder构建
 */
public class Jl_Dialog extends DialogFragment {
    /**
     * Set only by Builder.build(). It is null when the fragment is recreated from saved state, and
     * onCreateView then dismisses the dialog.
     */
    private Builder mBuilder;
    /**
     * Set in show() and cleared in dismiss() and onDismiss(), so it follows both button dismissals
     * and user cancels.
     */
    private boolean isShow = false;
    /**
     * Kept so Builder.content() can update a visible dialog. It is cleared in onDestroyView so a
     * later content() call doesn't write into a destroyed view.
     */
    private TextView tvContent;

    public static Builder builder() {
        return new Builder();
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The flag is set before super.show so it is already true while the fragment transaction
        // is still pending.
        isShow = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        isShow = false;
        // 在onStop等状态保存后也能关闭
        if (getFragmentManager() != null) {
            // dismissAllowingStateLoss is used so a dismiss after state saving doesn't throw. The
            // manager check skips a dialog that was never added, but the flag is cleared either
            // way.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // A back press or an outside touch also arrives here, so the flag is cleared for cancels
        // as well.
        isShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // requestWindowFeature has to come before the dialog's content is set, which
            // DialogFragment does with the view returned from this method.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.jl_dialog_layout, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_jl_dialog_title);
        tvContent = view.findViewById(R.id.tv_jl_dialog_content);
        TextView tvLeft = view.findViewById(R.id.tv_jl_dialog_left);
        TextView tvRight = view.findViewById(R.id.tv_jl_dialog_right);
        if (mBuilder == null) {
            // 重建时没有Builder，直接关闭
            dismiss();
            return view;
        }
        setText(tvTitle, mBuilder.title);
        setText(tvContent, mBuilder.content);
        setText(tvLeft, mBuilder.left);
        setText(tvRight, mBuilder.right);
        // Without a listener a button just dismisses. With one, closing the dialog is left to the
        // listener, which receives this dialog as its second argument.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.leftClickListener != null) {
                    mBuilder.leftClickListener.onClick(v, Jl_Dialog.this);
                } else {
                    dismiss();
                }
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.rightClickListener != null) {
                    mBuilder.rightClickListener.onClick(v, Jl_Dialog.this);
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        tvContent = null;
        super.onDestroyView();
    }

    /**
     * Null or empty text sets the view to GONE, so a dialog with no title or only one button label
     * collapses that part.
     */
    private static void setText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Collects the dialog settings. Any text left unset stays null, and its view is hidden.
     */
    public static class Builder {
        private String title;
        private String content;
        private String left;
        private String right;
        private OnViewClickListener leftClickListener;
        private OnViewClickListener rightClickListener;
        /**
         * Points to the last dialog built, which is the one content() refreshes.
         */
        private Jl_Dialog dialog;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * 对话框显示中修改内容时同时刷新界面
         */
        public Builder content(String content) {
            this.content = content;
            // The refresh applies only while the dialog's view exists. Before that, onCreateView
            // picks up the stored content.
            if (dialog != null && dialog.tvContent != null) {
                setText(dialog.tvContent, content);
            }
            return this;
        }

        public Builder left(String left) {
            this.left = left;
            return this;
        }

        public Builder right(String right) {
            this.right = right;
            return this;
        }

        public Builder leftClickListener(OnViewClickListener listener) {
            this.leftClickListener = listener;
            return this;
        }

        public Builder rightClickListener(OnViewClickListener listener) {
            this.rightClickListener = listener;
            return this;
        }

        /**
         * Each call creates a new dialog and repoints the builder to it, so only the latest dialog
         * gets live content updates.
         */
        public Jl_Dialog build() {
            dialog = new Jl_Dialog();
            dialog.mBuilder = this;
            return dialog;
        }
    }
}
