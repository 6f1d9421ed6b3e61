/*
 * Draws a flat horizontal seek bar as three rectangles: a grey track, a coloured progress bar and
 * a coloured thumb. Progress is changed either by setProgress or by touch. A touch maps its x
 * position to a progress value and reports it to an OnProgressChange listener as start, change and
 * stop. onDraw recomputes the pixel position from mProgress and mMax on every frame, so
 * mCurrentPos written elsewhere holds only until the next draw.
 */
package com.jieli.ai_commonlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jieli.ai_commonlib.R;
import com.jieli.component.utils.ValueUtil;

public class DefaultMusicSeekBar extends View {

    /**
     * init sets this to 100 again, and it is the divisor whenever progress is turned into a pixel
     * position.
     */
    private int mMax = 100;
    private int mProgress;
    private int mCurrentPos = 0;
    private Paint mPaint;
    private Paint mBgPaint;
    /**
     * This is 4 dp, used both as the thumb's width and as the height of the track and progress
     * bar.
     */
    private int thumbWidth;
    private Rect thumbItem;
    private Rect progressItem;
    private Rect background;
    private OnProgressChange onProgressChange;
    /**
     * When false, the touch listener returns false and neither progress nor the listener is
     * touched.
     */
    private boolean touchable = true;

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public int getMax() {
        return mMax;
    }

    public int getProgress() {
        return mProgress;
    }


    public void setProgress(int progress) {
        this.mProgress = progress;
        // Position is scaled by the width. For example, width 400, progress 25 and max 100 give
        // 100 px. onDraw recomputes it anyway.
        this.mCurrentPos = (int) (getWidth() * (progress * 1.0f / mMax));
        invalidate();
    }

    public void setMax(int max) {
        // A negative max is ignored and the old max kept. Progress is not clamped here; onDraw
        // resets it to 0 if it now exceeds the max.
        if (max < 0) {
            return;
        }
        this.mMax = max;
        invalidate();
    }

    /**
     * onStartMove is sent on ACTION_DOWN, onChange on each ACTION_MOVE, and onStopMove on
     * ACTION_UP or ACTION_CANCEL, each with the clamped progress.
     */
    public interface OnProgressChange {
        void onChange(int progress);

        void onStartMove(int progress);

        void onStopMove(int progress);
    }

    public DefaultMusicSeekBar(Context context) {
        this(context, null);
    }

    public DefaultMusicSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs once for each instance however the view is
     * inflated.
     */
    public DefaultMusicSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mCurrentPos = 0;
        mMax = 100;
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.default_music_seek_bar));

        mBgPaint = new Paint();
        mBgPaint.setColor(Color.GRAY);

        thumbWidth = ValueUtil.dp2px(context, 4);
        thumbItem = new Rect(0, 0, 0, 0);
        progressItem = new Rect(0, 0, 0, 0);
        background = new Rect(0, 0, 0, 0);

        // The view listens to its own touches through the field below, which is set before this
        // constructor body runs.
        setOnTouchListener(onTouchListener);
    }

    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isTouchable()) {
                return false;
            }
            // x maps linearly to progress: x 200 with width 400 and max 100 gives 50. A touch
            // beyond an edge gives 0 or mMax.
            mCurrentPos = (int) event.getX();
            mProgress = Math.max(0, Math.min(mMax, (int) (event.getX() / getWidth() * mMax)));
            // Any other action returns false without redrawing, after mProgress has already been
            // set from its x.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onProgressChange != null) {
                    onProgressChange.onStartMove(mProgress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (onProgressChange != null) {
                    onProgressChange.onChange(mProgress);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (onProgressChange != null) {
                    onProgressChange.onStopMove(mProgress);
                }
            } else {
                return false;
            }
            invalidate();
            return true;
        }
    };


    @Override
    public void onDraw(Canvas canvas) {
        // Progress above max drops to 0 rather than to max. For example, progress 80 after
        // setMax(50) draws an empty bar.
        if (mProgress > mMax) {
            mProgress = 0;
        }
        mCurrentPos = (int) (getWidth() * (mProgress * 1.0f / mMax));
        // The track and progress bar are only thumbWidth tall at the top of the view, while the
        // thumb spans the full height.
        progressItem.set(0, 0, mCurrentPos, thumbWidth);
        background.set(0, 0, getWidth(), thumbWidth);
        // A view no wider than the thumb keeps the thumb at the left edge.
        if (getWidth() <= thumbWidth) {
            thumbItem.set(0, 0, thumbWidth, getHeight());
        } else {
            // Near the right end the thumb is pinned flush with the edge. With width 400 and thumb
            // 8, any position from 392 gives 392..400. Otherwise it is centred, so position 0
            // gives -4..4 with half the thumb clipped.
            if (mCurrentPos >= getWidth() - thumbWidth) {
                thumbItem.set(getWidth() - thumbWidth, 0, getWidth(), getHeight());
            } else {
                thumbItem.set(mCurrentPos - thumbWidth / 2, 0, mCurrentPos + thumbWidth / 2, getHeight());
            }
        }
        // The track is drawn first, then the progress and thumb over it.
        canvas.drawRect(background, mBgPaint);
        canvas.drawRect(progressItem, mPaint);
        canvas.drawRect(thumbItem, mPaint);
    }


    public void setOnProgressChange(OnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    public OnProgressChange getOnProgressChange() {
        return onProgressChange;
    }
}
