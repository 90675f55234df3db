/*
 * Wraps a ListAdapter and splices text divider rows into its list. Divider labels are kept by
 * combined row index, and each row lookup checks them first. Other rows map back to the wrapped
 * adapter's index by subtracting the dividers above them. Until an adapter is set, the list
 * reports no rows and registers no observers.
 */
package com.valrilix.cashier.android.widget;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valrilix.cashier.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class SectionListAdapter implements WrapperListAdapter {

    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView keeps divider views out of its
     * recycling pool.
     */
    private int VIEW_TYPE_SECTION;

    /**
     * Keyed by row index in the combined list, not in the wrapped adapter.
     */
    private HashMap<Integer,CharSequence> mSplitters;

    private ListAdapter mAdapter;

    public SectionListAdapter(){
        VIEW_TYPE_SECTION = -1;
        mSplitters = new HashMap<Integer,CharSequence>();
    }

    public SectionListAdapter(ListAdapter adapter) {
        this();
        mAdapter = adapter;
    }

    public void setWrappedAdapter(ListAdapter adapter){
        mAdapter = adapter;
    }

    /**
     * The loop's bound grows as it runs, stepping position past each existing divider to reach its
     * combined index. With a divider at 0, addSection(2, "B") moves position to 3, so B sits just
     * before wrapped item 2.
     */
    public void addSection(int position, CharSequence section){
        for (int i = 0; i<position; i++){
            if(mSplitters.containsKey(i)){
                position++;
            }
        }

        // every existing section at or after the new one is shifted down by one, the last first
        for (Integer key : new TreeSet<Integer>(mSplitters.keySet()).descendingSet()){
            if (key >= position){
                mSplitters.put(key + 1, mSplitters.remove(key));
            }
        }
        mSplitters.put(position, section);
    }

    public void clearSections(){
        mSplitters.clear();
    }


    @Override
    public boolean isEnabled(int position) {
        // Dividers are never enabled, and no row is enabled while no adapter is set.
        return !isSectionDivider(position) && mAdapter != null ?
                mAdapter.isEnabled(getPositionForAdapterWithOffset(position)) : false;
    }


    @Override
    public int getCount() {
        return mAdapter == null ? 0 : getCountWithSplitters();
    }

    /**
     * With dividers at 0 and 3, row 4 maps to wrapped item 4 - 2 = 2.
     */
    private int getPositionForAdapterWithOffset(int position) {
        TreeSet<Integer> integers = new TreeSet<Integer>(mSplitters.keySet());
        int newPosition = position;
        for (Integer integer : integers){
            if(integer<position){
                newPosition--;
            }
        }
        return newPosition;
    }


    private boolean isSectionDivider(int position){
        return mSplitters.containsKey(position);
    }

    /**
     * Before each wrapped item, skips every divider in the next combined slot, so dividers after
     * the last item are not counted. Three items with dividers at 0 and 3 give 2 + 3 = 5.
     */
    private int getCountWithSplitters(){
        int newCount = 0;
        for (int i = 0; i<mAdapter.getCount(); i++){
            while (mSplitters.containsKey(i+newCount)){
                newCount++;
            }
        }
        return newCount+mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // A divider's item is its label, which getView shows as the row text.
        return isSectionDivider(position) ? mSplitters.get(position) : mAdapter.getItem(getPositionForAdapterWithOffset(position));
    }

    @Override
    public long getItemId(int position) {
        return isSectionDivider(position) ? 0 : mAdapter.getItemId(getPositionForAdapterWithOffset(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionDivider(position) ? VIEW_TYPE_SECTION : mAdapter.getItemViewType(getPositionForAdapterWithOffset(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionDivider(position)){
            if(convertView==null){
                // The section layout's root must be a TextView for the cast below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section,parent,false);
            }
            ((TextView)convertView).setText((CharSequence)getItem(position));
            return convertView;
        }
        return mAdapter.getView(getPositionForAdapterWithOffset(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return (mAdapter == null ? 0 : mAdapter.getViewTypeCount())+1;
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter != null && mAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter == null ? true : mAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go only to the adapter present now; one set later through setWrappedAdapter
        // gets none of them.
        if(mAdapter!=null){
            mAdapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if(mAdapter!=null){
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Divider rows are disabled, so this cannot be true.
        return false;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}
