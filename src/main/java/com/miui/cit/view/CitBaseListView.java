/*
 * Abstract ListView whose rows come from a plain list held by the view. An internal adapter reads
 * mData for the row count and items, and asks the subclass for each row view. A click on the list
 * is turned into the subclass's two-argument onItemClick. setData swaps the list and refreshes the
 * rows.
 */
package com.miui.cit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class CitBaseListView extends ListView implements
        android.widget.AdapterView.OnItemClickListener {
    protected Context mContext;
    protected List mData;
    /**
     * Field initializers run before the constructor body, so the adapter already exists when
     * setAdapter is called.
     */
    private BaseAdapter mAdapter = new ItemAdapter(this);

    public CitBaseListView(Context context) {
        // Delegates to the two-argument constructor, which attaches the adapter and click
        // listener.
        this(context, null);
    }

    public abstract View getItemView(int position, View convertView);

    public abstract void onItemClick(View view, int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Passes on only the row view and position; parent and id are dropped.
        onItemClick(view, position);
    }

    public void setData(List data) {
        mData = data;
        // Only the reference is stored; null gives zero rows through getCount.
        mAdapter.notifyDataSetChanged();
    }

    public CitBaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    /**
     * Rows come from mData; each row's view is made by the list's getItemView.
     */
    private static class ItemAdapter extends BaseAdapter {
        private final CitBaseListView mList;

        ItemAdapter(CitBaseListView list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.mData == null ? 0 : mList.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they are not stable when the data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            return mList.getItemView(position, convertView);
        }
    }
}
