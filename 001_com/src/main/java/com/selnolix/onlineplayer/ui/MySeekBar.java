/*
 * A custom-drawn seek bar that shows playback progress. While fast-seeking it also highlights the
 * span being skipped and draws a thumb and a popup showing the target time. onLayout sets the
 * track rectangle. updateData converts the total, current and fast-seek times into pixel
 * rectangles and bitmap positions, then invalidates, and draw paints only what updateData
 * computed. setCurrentTime and setFastTime recompute at once, but setTotalTime and setIsFasting
 * only store their value and take effect on the next recompute.
 */
package com.selnolix.onlineplayer.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.selnolix.mediaSharePlayer.R;

public class MySeekBar extends View {

    /**
     * Layout values in dp; dpToPx converts them before use.
     */
    private static final int SIZE_OF_GAP_TO_LEFTORRIGHT = 52;
    private static final int TOP_OF_SEEKBAR = 70;
    private static final int TOP_OF_POP = -10;
    private static final int TOP_OF_THUMB = 60;
    private static final int X_OF_POP_TEXT = 42;
    private static final int Y_OF_POP_TEXT = 10;
    private static final int FAST_TEXT_SIZE = 25;
    private static final int POP_MIN_LEFT_POS = 0;

    private boolean isFasting = false;
    private long mFastTime = 0;
    private long mTotalTime = 0;
    private long mCurrentTime = 0;
    private int mPopLeftPos = 0;
    private int mPopMaxLeftPos = 0;
    private int mThumbLeftPos = 0;

    private DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    private Rect mRectSeekBar = new Rect();
    private Rect mRectProgressBar = new Rect();
    private Rect mRectFastBar = new Rect();
    private Rect mRectFastTextBounds = new Rect();
    private Paint mPaintSeekBar = new Paint();
    private Paint mPaintProgressBar;
    private Paint mPaintFastBar;
    private Paint mPaintFastText;
    private Bitmap mBmpPop;
    private Bitmap mBmpThumb;

    public MySeekBar(Context context) {
        super(context);
        mPaintSeekBar.setColor(0xff404040);
        mPaintProgressBar = new Paint();
        mPaintProgressBar.setColor(0xff057cf5);
        mPaintFastBar = new Paint();
        mPaintFastBar.setColor(0xff60f923);

        mPaintFastText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFastText.setColor(0xffffffff);
        mPaintFastText.setTextSize(dpToPx(FAST_TEXT_SIZE));
        mPaintFastText.setTextAlign(Paint.Align.CENTER);
        // Measures the widest hours-minutes-seconds text once, and that size positions every popup
        // label, including shorter minutes-seconds ones.
        mPaintFastText.getTextBounds("00:00:00", 0, 8, mRectFastTextBounds);

        mBmpPop = BitmapFactory.decodeResource(getResources(), R.drawable.on_fasting_pop);
        mBmpThumb = BitmapFactory.decodeResource(getResources(), R.drawable.on_fasting_thumb);

        // Rightmost left edge that keeps the popup on screen, computed from the display width
        // rather than the view width.
        mPopMaxLeftPos = metrics.widthPixels - mBmpPop.getWidth();

    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The track spans the view width minus the side gap on each edge and runs from 70 dp down
        // to a fixed 72 dp. At density 1.5 that is 105 to 108 px, so 3 px tall.
        mRectSeekBar.set(dpToPx(SIZE_OF_GAP_TO_LEFTORRIGHT), dpToPx(TOP_OF_SEEKBAR),
                right - left - dpToPx(SIZE_OF_GAP_TO_LEFTORRIGHT), dpToPx(72));
        updateData();
    }

    private void updateData() {
        mRectProgressBar.set(mRectSeekBar);
        mRectFastBar.set(mRectSeekBar);

        // Progress width is track width × time / total. When seeking backwards (mFastTime < 0) it
        // ends at the target time instead of the current time. Example: width 1000 px, total
        // 100000, current 40000 and fast -10000 give right = left + 300.
        if (mTotalTime > 0) {
            if (mFastTime < 0) {
                mRectProgressBar.right = mRectProgressBar.left + (int) (mRectSeekBar.width() * (mCurrentTime + mFastTime)
                        / mTotalTime);
            } else {
                mRectProgressBar.right = mRectProgressBar.left + (int) (mRectSeekBar.width() * (mCurrentTime) / mTotalTime);
            }
        } else {
            // With no known total, the progress has zero width.
            mRectProgressBar.right = mRectSeekBar.left;
        }

        if (mTotalTime > 0 && isFasting) {
            // The fast span starts where the progress ends and is |mFastTime| wide, so a backward
            // seek highlights the stretch between target and current position; in the example
            // above it covers 300 to 400 px past left.
            mRectFastBar.left = mRectProgressBar.right;

            if (mFastTime < 0) {
                mRectFastBar.right = mRectFastBar.left + (int) (mRectSeekBar.width() * (-mFastTime) / mTotalTime);
            } else {
                mRectFastBar.right = mRectFastBar.left + (int) (mRectSeekBar.width() * (mFastTime) / mTotalTime);
            }
        }

        // Backward seeks centre the thumb and popup on the span's left edge (the target); forward
        // seeks centre them on its right edge.
        if (mFastTime < 0) {
            mPopLeftPos = mRectFastBar.left - mBmpPop.getWidth() / 2;
            mThumbLeftPos = mRectFastBar.left - mBmpThumb.getWidth() / 2;
        } else {
            mPopLeftPos = mRectFastBar.right - mBmpPop.getWidth() / 2;
            mThumbLeftPos = mRectFastBar.right - mBmpThumb.getWidth() / 2;
        }
        // invalidate on every update
        invalidate();
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.drawRect(mRectSeekBar, mPaintSeekBar);
        canvas.drawRect(mRectProgressBar, mPaintProgressBar);
        // Without fasting, only the track and the progress are drawn.
        if (isFasting) {
            canvas.drawRect(mRectFastBar, mPaintFastBar);
            canvas.drawBitmap(mBmpThumb, mThumbLeftPos, dpToPx(TOP_OF_THUMB), null);
            // Clamps the popup between 0 and mPopMaxLeftPos so it stays within the screen width.
            if (mPopLeftPos <= POP_MIN_LEFT_POS) {
                drawFastBmpAndText(canvas, POP_MIN_LEFT_POS);
            } else if (mPopLeftPos >= mPopMaxLeftPos) {
                drawFastBmpAndText(canvas, mPopMaxLeftPos);
            } else {
                drawFastBmpAndText(canvas, mPopLeftPos);
            }
        }
    }

    private void drawFastBmpAndText(Canvas canvas, int leftPos) {
        canvas.drawBitmap(mBmpPop, leftPos, dpToPx(TOP_OF_POP), null);
        // Shows current time plus fast time, centre-aligned at leftPos plus the measured text
        // width minus 42 dp.
        canvas.drawText(transformTimeFormat(mCurrentTime + mFastTime), mRectFastTextBounds.width() + leftPos
                - dpToPx(X_OF_POP_TEXT), mRectFastTextBounds.height() + dpToPx(Y_OF_POP_TEXT),
                mPaintFastText);
    }

    public void setIsFasting(boolean isfast) {
        isFasting = isfast;
    }

    /**
     * Only stored; it shows up after the next setCurrentTime or setFastTime, and setIsFasting
     * behaves the same way.
     */
    public void setTotalTime(int totaltime) {
        mTotalTime = totaltime;
    }

    public void setCurrentTime(int currentTime) {
        mCurrentTime = currentTime;
        updateData();
    }

    public void setFastTime(long fastTime) {
        mFastTime = fastTime;
        updateData();
    }

    public int getSeekbarWidth() {
        return mRectSeekBar.width();
    }

    private String transformTimeFormat(long msec) {
        // Example: 3725000 ms gives 1 h, 2 min, 5 s and prints "01:02:05". Under an hour the hours
        // are dropped, so 65000 prints "01:05".
        int seconds = (int) msec / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        int secondes = seconds % 60;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, secondes)
                : String.format("%02d:%02d", minutes, secondes);
    }

    private int dpToPx(int dpSize) {
        int pxSize = (int) (metrics.density * dpSize);
        // A 1920x1080 screen that reports density 1.0 is scaled by 1.5 instead, so 70 dp gives 105
        // px rather than 70.
        if (metrics.density == 1.0f && metrics.widthPixels == 1920 && metrics.heightPixels == 1080) {
            pxSize = (int) (dpSize * 1.5);
        }
        return pxSize;
    }
}
