/*
 * Draws the wheel's items stacked vertically, each a third of the view's height, with the
 * fractional position (current item plus scroll offset) centred and two grey lines bounding the
 * middle slot.
 */
package com.velrevo.number;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical wheel: shows the current item in the middle with its neighbours above and below.
 */
public class WheelVerticalView extends AbstractWheel {

    private static final int VISIBLE_ITEMS = 3;

    /**
     * Two slots beyond the visible three, so a partly scrolled-in item above and below is drawn
     * too; each slot's view is handed back to the adapter for reuse.
     */
    private View[] itemViews = new View[VISIBLE_ITEMS + 2];
    private Paint linePaint = new Paint();

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null)
            return;

        int count = mViewAdapter.getItemsCount();
        int width = getWidth();
        int itemHeight = getHeight() / VISIBLE_ITEMS;
        float centerY = getHeight() / 2f;
        float position = mCurrentItemIdx + mScrollOffset;
        // Starts two items above the whole part of the position, as VISIBLE_ITEMS / 2 is 1 in
        // integer division: at position 4.3, first is 2 and items 2 to 6 are drawn.
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;

        for (int i = 0; i < itemViews.length; i++) {
            int index = first + i;
            if (mIsCyclic)
                index = (index % count + count) % count;
            else if (index < 0 || index >= count)
                continue;

            View view = mViewAdapter.getItem(index, itemViews[i], null, 1);
            itemViews[i] = view;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);

            // At position 4.3, item 4 gets top = centerY - 0.3 * itemHeight - itemHeight / 2, so
            // it sits 0.3 of a slot above the middle.
            float top = centerY + (first + i - position) * itemHeight - itemHeight / 2f;
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }

        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);
    }
}
