/*
 * Keeps a fixed copy of every suggestion and rebuilds the adapter's visible list from it on each
 * filter pass, so narrowing and then widening the typed text brings back rows an earlier pass
 * removed.
 */
package com.miui.cit.activity;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Suggestion list of the MBN name search box: rows use the given layout and text view, and the
 * typed text matches any suggestion that contains it, ignoring case.
 */
public class AutoCompleteTextViewAdapter<T> extends ArrayAdapter<T> {
    private final List<T> mAll;
    private Filter mFilter;

    public AutoCompleteTextViewAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        // The adapter and mAll get separate copies because publishResults clears the adapter's own
        // list, while mAll must survive as the source for every later filter.
        super(context, resource, textViewResourceId, new ArrayList<T>(objects));
        mAll = new ArrayList<T>(objects);
    }

    @Override
    public Filter getFilter() {
        // The filter is built on first request and reused afterwards.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> matches = new ArrayList<T>();
                    // A null constraint is treated as no text typed, so every item matches and the
                    // full list comes back; Locale.ROOT keeps case folding the same whatever the
                    // device language.
                    String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    for (T item : mAll) {
                        // Items are compared by their String.valueOf text, so the match follows
                        // each item's toString.
                        if (String.valueOf(item).toLowerCase(Locale.ROOT).contains(typed)) {
                            matches.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // clear followed by addAll swaps the visible rows for the matches, and
                    // notifyDataSetChanged redraws the dropdown.
                    clear();
                    addAll((List<T>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
