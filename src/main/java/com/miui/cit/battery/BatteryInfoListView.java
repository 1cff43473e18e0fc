/*
 * Provides a ListView that owns a private adapter and draws each BatteryInfo as a row holding a
 * name and a value. Callers pass a list with setData and then call notifyData so the list redraws
 * from it. Rows are inflated once and reused through a ViewHolder kept in the row's tag.
 */
package com.miui.cit.battery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.cit.R;

import java.util.List;

public class BatteryInfoListView extends ListView {
    private Context mContext;
    private MyAdapter mAdapter;
    public BatteryInfoListView(Context context) {
        this(context, null);
    }
    public BatteryInfoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAdapter = new MyAdapter();
        setAdapter(mAdapter);
    }
    /**
     * Only stores the reference, with no notification, so a new list appears after notifyData.
     */
    public void setData(List<BatteryInfo> datas) {
        if (mAdapter != null)
            mAdapter.setData(datas);
    }
    public void notifyData() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
    private class MyAdapter extends BaseAdapter {
        private List<BatteryInfo> mDatas;
        public void setData(List<BatteryInfo> datas) {
            mDatas = datas;
        }
        @Override
        public int getCount() {
            // Before the first setData the list is null, which yields zero rows, so the list
            // starts empty instead of failing.
            return mDatas == null ? 0 : mDatas.size();
        }
        @Override
        public Object getItem(int i) {
            return mDatas == null ? null : mDatas.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means no recycled row, so one is inflated and its two TextViews are
            // cached in a holder set as the tag. Recycled rows read the holder back instead of
            // searching the layout again.
            if (view == null) {
                viewHolder = new ViewHolder();
                view =  LayoutInflater.from(mContext).inflate(R.layout.battery_info_item_layout, null);
                viewHolder.name = (TextView) view.findViewById(R.id.battery_info_name);
                viewHolder.value = (TextView) view.findViewById(R.id.battery_info_value);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BatteryInfo info = (BatteryInfo) getItem(i);
            // getItem gives null only when no list is set; the row then keeps whatever text it
            // already had.
            if (info != null) {
                viewHolder.name.setText(info.getName());
                viewHolder.value.setText(info.getValue());
            }
            return view;
        }
        class ViewHolder {
            TextView name;
            TextView value;
        }
    }
}
