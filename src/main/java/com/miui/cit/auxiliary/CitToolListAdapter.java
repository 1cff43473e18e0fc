/*
 * Array adapter over string resource ids. Each row is inflated from a single layout, or reused
 * when the list supplies a recycled view, and its name text is set from the id at that position.
 */
package com.miui.cit.auxiliary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miui.cit.R;

/** Rows of a tool list: each row shows the string resource given for its position. */
class CitToolListAdapter extends ArrayAdapter<Integer> {
    CitToolListAdapter(Context context, Activity activity, Integer[] items) {
        super(context, R.layout.cit_tool_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView avoids inflating a new row on every scroll. Inflating with the
        // parent but attach set to false applies the layout params without adding the row twice.
        // The Integer item unboxes to setText(int), so it is read as a resource id.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.cit_tool_list_item, parent, false);
        ((TextView) row.findViewById(R.id.cit_tool_name)).setText(getItem(position));
        return row;
    }
}
