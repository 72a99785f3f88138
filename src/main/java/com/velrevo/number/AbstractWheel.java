/*
 * Holds what a wheel view draws from: an adapter of items, the current item index, a cyclic flag
 * and a fractional scroll offset. scroll animates the offset from 0 to the requested number of
 * items, redrawing on each frame. When the animation ends, it folds the offset into the index
 * (wrapping when cyclic, clamping otherwise) and resets the offset to 0. Listeners hear
 * onScrollingStarted before the animation starts and onScrollingFinished after the index is
 * settled.
 */
package com.velrevo.number;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.velrevo.number.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel state shared by the wheel views: adapter, current item, cyclic flag,
 * scrolling listeners and the scroll animation.
 */
public abstract class AbstractWheel extends View {

    protected WheelViewAdapter mViewAdapter;
    /**
     * Stored by setCurrentItem as given, with no range check; only the end of scroll wraps or
     * clamps it.
     */
    protected int mCurrentItemIdx = 0;
    protected boolean mIsCyclic = false;
    /**
     * When null, scroll leaves the ValueAnimator's default interpolator in place.
     */
    private Interpolator mInterpolator;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Offset of the shown position from the current item, in items, while scrolling */
    protected float mScrollOffset = 0;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        invalidate();
    }

    public void setCurrentItem(int index) {
        mCurrentItemIdx = index;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Scrolls the wheel by the given number of items over the given time.
     * @param itemsToScroll items to scroll (negative scrolls back)
     * @param time scrolling duration in milliseconds
     */
    public void scroll(final int itemsToScroll, int time) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, itemsToScroll);
        animator.setDuration(time);
        if (mInterpolator != null)
            animator.setInterpolator(mInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The adapter must be set by now. In cyclic mode it must also have at least one
                // item, because count is a divisor below.
                int count = mViewAdapter.getItemsCount();
                int item = mCurrentItemIdx + itemsToScroll;
                // The double modulo keeps negative sums in range: with 10 items, current 1 and a
                // scroll of -4, item is -3, -3 % 10 is -3, and (-3 + 10) % 10 gives 7. Without
                // cycling, 8 + 5 with 10 items clamps to 9.
                if (mIsCyclic)
                    item = (item % count + count) % count;
                else
                    item = Math.max(0, Math.min(count - 1, item));
                mCurrentItemIdx = item;
                // The offset ended at itemsToScroll, so zeroing it as the index absorbs the move
                // leaves the drawn position unchanged, unless clamping cut the move short.
                mScrollOffset = 0;
                invalidate();
                for (OnWheelScrollListener listener : scrollingListeners)
                    listener.onScrollingFinished(AbstractWheel.this);
            }
        });
        for (OnWheelScrollListener listener : scrollingListeners)
            listener.onScrollingStarted(this);
        animator.start();
    }
}
