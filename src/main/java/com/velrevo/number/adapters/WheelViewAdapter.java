package com.velrevo.number.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a view for an item at specified position
     * @param index the item position in adapter
     * @param cachedView a cached view
     * @param parent the wheel view parent
     * @return the wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent,int vertical);

    /**
     * Gets a view for an empty item
     * @param cachedView a cached view
     * @param parent the wheel view parent
     * @return the empty item view
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
