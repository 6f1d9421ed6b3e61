/*
 * Shows a full-screen, half-transparent popup below an anchor view and plays an animated GIF in it
 * through Glide. showView first tears down any previous display via dismissView, then shows the
 * popup and starts loadGif. If that load fails, a handler message triggers one more attempt
 * through loadGif2, whose own failure is ignored. The loaded GifDrawable is kept in a field so
 * that dismissView can stop it, and dismissView also drops any pending retry message.
 */
package com.jieli.jl_aimate.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.youjing.aimate.R;

public class RadioAnimView {
    private String TAG = "RadioAnimView";
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ImageView ivAnim;
    private GifDrawable gifDrawable;

    /**
     * Builds the popup once and makes it non-focusable, so it does not take key input focus from
     * the window beneath it.
     */
    public RadioAnimView(Context context) {
        this.mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_radio_anim, null);
        ivAnim = rootView.findViewById(R.id.radio_anim);
        mPopupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(false);
        int backgroundColor = mContext.getResources().getColor(R.color.bg_half_transparent);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    /**
     * Uses the Looper of the thread that constructs this object, so it must be built on a thread
     * that has one; it delivers the retry message posted by loadGif's failure listener.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg == null) return false;
            switch (msg.what) {
                case MSG_LOAD_ANIM_TWO:
                    loadGif2();
                    break;
            }
            return false;
        }
    });
    private static final int MSG_LOAD_ANIM_TWO = 0x234;

    /**
     * Both listener methods return false, so Glide still puts the result or error drawable into
     * ivAnim itself; on success the drawable restarts from its first frame and loops forever.
     */
    public void loadGif() {
        Glide.with(mContext).asGif()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .load(R.mipmap.gif_new_speech_anim)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        if (mHandler != null) {
                            // Failure posts the retry rather than calling loadGif2 here, so a
                            // dismissView that runs before the message is handled can remove it.
                            mHandler.sendEmptyMessage(MSG_LOAD_ANIM_TWO);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        gifDrawable = resource;
                        resource.startFromFirstFrame();
                        resource.setLoopCount(GifDrawable.LOOP_FOREVER);
                        return false;
                    }
                }).into(ivAnim);
    }

    /**
     * Second load of the same resource; it only records the drawable so stopAnim can stop it, and
     * a failure here triggers nothing further.
     */
    public void loadGif2() {
        Glide.with(mContext).asGif()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
                .load(R.mipmap.gif_new_speech_anim)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        gifDrawable = resource;
                        return false;
                    }
                }).into(ivAnim);
    }

    /**
     * Stopping is best effort: any exception is printed and the field is cleared in every case, so
     * a second call does nothing.
     */
    private void stopAnim() {
        if (gifDrawable != null) {
            try {
                gifDrawable.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                gifDrawable = null;
            }
        }
    }

    /**
     * Dismissing first keeps repeated calls from leaving an old animation or a stale retry behind;
     * with a null anchor the view simply stays dismissed.
     */
    public void showView(View view) {
        dismissView();
        if (view == null || mPopupWindow == null) return;
        int[] location_of_parent = new int[2];
        view.getLocationOnScreen(location_of_parent);
        mPopupWindow.showAsDropDown(view);
        loadGif();
    }

    /**
     * A null token removes every pending message and callback on the handler, including a queued
     * retry, before the animation is stopped.
     */
    public void dismissView() {
        if (mPopupWindow != null) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            stopAnim();
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
    }
}
