/*
 * Supplies a wheel with one centred, bold, black TextView per integer from minValue to maxValue
 * inclusive. Each view's text is minValue plus the item's index, and any view passed back in is
 * reused.
 */
package com.velrevo.number.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevo.Constant;

/**
 * Numeric wheel adapter: the numbers from min to max, each as a TextView.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;
    private DataSetObservable observable = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range: min 1 and max 10 give 10 items, with index 0 showing 1 and index 9
        // showing 10.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent, int vertical) {
        // A cached view is cast to TextView, so only views this adapter created may be passed
        // back.
        TextView textView = cachedView != null ? (TextView) cachedView : createTextView();
        textView.setText(String.valueOf(minValue + index));
        return textView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView textView = cachedView != null ? (TextView) cachedView : createTextView();
        textView.setText("");
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    private TextView createTextView() {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // TextView.setTextSize(float) takes scaled pixels, so 24 follows the user's font size
        // setting.
        textView.setTextSize(24);
        textView.setTypeface(Constant.font, Typeface.BOLD);
        return textView;
    }
}
