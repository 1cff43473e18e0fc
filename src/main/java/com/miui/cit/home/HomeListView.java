/*
 * Menu list that binds HomeMenuItem rows to the home_list_item layout and dispatches taps.
 * setMenuList hands the list to the base view, and getItemView fills each row from that data.
 * onItemClick picks a runner by mConfigType: a valid config type sends the tap through its
 * ConfigManager with the row position, and anything else goes through HomeMenuListManager.
 */
package com.miui.cit.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.R;
import com.miui.cit.manager.ConfigManager;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.view.CitBaseListView;

import java.util.List;

/**
 * List of menu rows, each the item's title and its result. A tap runs the item: through the home
 * menu manager, or, once setConfigType names a config menu, through that menu's ConfigManager.
 */
public class HomeListView extends CitBaseListView {
    /**
     * Starts as the unknown type, so taps go to HomeMenuListManager until setConfigType gives a
     * valid one.
     */
    private int mConfigType = ConfigManager.CONFIG_TYPE_UNKNOWN_TEST;

    public HomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuList(List<HomeMenuItem> menuList) {
        setData(menuList);
    }

    public void setConfigType(int configType) {
        mConfigType = configType;
    }

    @Override
    public View getItemView(int position, View convertView) {
        // Reuses convertView when the list passes one and inflates a new row only otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.home_list_item, this, false);
        HomeMenuItem item = (HomeMenuItem) mData.get(position);
        ((TextView) view.findViewById(R.id.item_title)).setText(item.title);
        TextView result = (TextView) view.findViewById(R.id.item_result);
        if (item.result == MenuItem.RESULT_PASS) {
            result.setText(R.string.home_result_pass);
            result.setTextColor(Color.rgb(0, 128, 0));
        } else if (item.result == MenuItem.RESULT_FAIL) {
            result.setText(R.string.home_result_fail);
            result.setTextColor(Color.RED);
        } else {
            // Any result other than pass or fail, such as -1 for untested, shows empty text.
            result.setText("");
        }
        return view;
    }

    @Override
    public void onItemClick(View view, int position) {
        HomeMenuItem item = (HomeMenuItem) mData.get(position);
        if (ConfigManager.isManagerTypeValid(mConfigType)) {
            ConfigManager manager = ConfigManager.getManager(mConfigType);
            // The row position is stored on the manager before runTest is called.
            manager.setCurTestPos(position);
            manager.runTest(getContext(), (MenuItem) item);
        } else {
            HomeMenuListManager.exectueTest(getContext(), item);
        }
    }
}
