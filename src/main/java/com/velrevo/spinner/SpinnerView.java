/*
 * Draws a pie of equal slices, each with the colour, label and icon of a SpinnerItem. It spins the
 * whole view with a ROTATION animation so a chosen slice ends under the pointer. Each spin reduces
 * the rotation below 360, then adds mRoundOfNumber full turns plus the clockwise remainder needed
 * to reach the target slice. mSpinning blocks a new spin until the animation ends and the listener
 * is told.
 */
package com.velrevo.spinner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velrevo.Constant;
import com.velrevo.spinner.model.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

/*
 * Lucky wheel: draws the SpinnerItem slices clockwise from the top, slice 0 first.
 * The pointer is the top of the view (12 o'clock). */
public class SpinnerView extends View {

    private static final long SPIN_DURATION = 5000;

    private List<SpinnerItem> mLuckyItemList = new ArrayList<>();
    /**
     * Extra full turns per spin; at the default 0 the wheel turns only the clockwise distance to
     * the target, under one turn.
     */
    private int mRoundOfNumber;
    private LuckyRoundItemSelectedListener mLuckyRoundItemSelectedListener;
    private boolean mSpinning;

    private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRange = new RectF();

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Constant.font);
    }

    public void setData(List<SpinnerItem> luckyItemList) {
        mLuckyItemList = luckyItemList;
        invalidate();
    }

    public void setRound(int round) {
        mRoundOfNumber = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        mLuckyRoundItemSelectedListener = listener;
    }

    /*
     * Turns the wheel mRoundOfNumber full turns and stops with slice `index` (an index into the
     * data list, as SpinnerActivity picks it) under the pointer. The listener gets index + 1, the
     * 1-based position that SpinnerActivity reads back as data.get(index - 1). A start while the
     * wheel still turns is ignored. */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (mSpinning) return;
        mSpinning = true;
        float sweep = 360f / mLuckyItemList.size();
        float start = getRotation() % 360;
        // Slice index has its middle (index + 0.5) * sweep clockwise from the top, so rotating to
        // 360 minus that brings it to the pointer: with 8 slices, sweep is 45 and index 2 gives
        // stop 247.5.
        float stop = 360 - (index + 0.5f) * sweep;
        // The double modulo gives the clockwise distance in [0, 360). From rotation 0 with 5
        // rounds, target is 1800 + 247.5 = 2047.5. A next spin to index 0 starts at 247.5, stop is
        // 337.5, and target is 247.5 + 1800 + 90 = 2137.5.
        float target = start + mRoundOfNumber * 360 + ((stop - start) % 360 + 360) % 360;

        // Starting from the rotation reduced modulo 360 keeps values from growing across spins
        // without changing what is shown.
        setRotation(start);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ROTATION, start, target);
        animator.setDuration(SPIN_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSpinning = false;
                if (mLuckyRoundItemSelectedListener != null)
                    mLuckyRoundItemSelectedListener.LuckyRoundItemSelected(index + 1);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the shorter side, so the wheel fits: a 400 by 600 view gives radius 200, text size
        // 25 and icons 40 pixels square.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mRange.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mTextPaint.setTextSize(radius / 8);
        int iconSize = (int) (radius / 5);

        float sweep = 360f / mLuckyItemList.size();
        for (int i = 0; i < mLuckyItemList.size(); i++) {
            SpinnerItem item = mLuckyItemList.get(i);
            // Canvas angles run clockwise from 3 o'clock, so -90 puts slice 0's start at the top.
            float startAngle = -90 + i * sweep;

            mArcPaint.setColor(item.color);
            // useCenter true closes each arc to the centre as a pie slice.
            canvas.drawArc(mRange, startAngle, sweep, true, mArcPaint);

            // turn the canvas so that "up" runs through the middle of the slice
            canvas.save();
            canvas.rotate(startAngle + sweep / 2 + 90, cx, cy);
            canvas.drawText(item.text, cx, cy - radius * 0.75f, mTextPaint);
            Drawable icon = ContextCompat.getDrawable(getContext(), item.icon);
            // The icon spans from 0.6 to 0.4 of the radius out from the centre, inward of the
            // label baseline at 0.75.
            int top = (int) (cy - radius * 0.6f);
            icon.setBounds((int) cx - iconSize / 2, top, (int) cx + iconSize / 2, top + iconSize);
            icon.draw(canvas);
            canvas.restore();
        }
    }
}
