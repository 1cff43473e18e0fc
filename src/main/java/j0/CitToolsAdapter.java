/*
 * ArrayAdapter over string resource ids: getView reuses the recycled row or inflates the item
 * layout, then sets that row's name view to the activity's text for the item at that position.
 */
package j0;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.cit.R;

/**
 * Rows of a tool list: each item is a string resource id, shown as its text.
 */
public class CitToolsAdapter extends ArrayAdapter<Integer> {
    private final Activity mActivity;

    public CitToolsAdapter(Context context, Activity activity, Integer[] objects) {
        super(context, R.layout.cit_tool_list_item, objects);
        mActivity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds the name view, so only a null convertView needs inflating.
        if (row == null) {
            row = LayoutInflater.from(mActivity).inflate(R.layout.cit_tool_list_item, null);
        }
        TextView name = (TextView) row.findViewById(R.id.cit_tool_name);
        // getItem gives an Integer id, which is unboxed for getString; a null item would throw.
        name.setText(mActivity.getString(getItem(position)));
        return row;
    }
}
