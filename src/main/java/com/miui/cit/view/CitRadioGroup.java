/*
 * A vertical RadioGroup that builds its buttons from RadioItem data. setRadioData adds one button
 * per item after the title view, links each item back to this group and checks any item flagged as
 * checked. On a click it rewrites every item's checked flag so only the clicked one is true, then
 * notifies the listener.
 */
package com.miui.cit.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miui.cit.hardware.RadioItem;

import java.util.List;

/**
 * A titled list of radio buttons, one per RadioItem; a click checks the item and reports it to the
 * listener. The title is the first child, then one RadioButton per item.
 */
public class CitRadioGroup extends RadioGroup {
    private final TextView mTitleView;
    private OnRadioItemClickListener mListener;

    public CitRadioGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mTitleView = new TextView(context);
        addView(mTitleView);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleTextSize(float size) {
        mTitleView.setTextSize(size);
    }

    public void setOnRadioItemClickListener(OnRadioItemClickListener listener) {
        mListener = listener;
    }

    public void setRadioData(List<RadioItem> items) {
        for (final RadioItem item : items) {
            RadioButton button = new RadioButton(getContext());
            // Generated ids let check() find the button, because RadioGroup tracks the checked
            // button by id.
            button.setId(View.generateViewId());
            button.setText(item.text);
            item.radioGroup = this;
            addView(button);
            // If several items start checked, each check() replaces the previous one, so the last
            // checked item wins.
            if (item.checked) {
                check(button.getId());
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the item flags in step with the UI: the clicked item becomes true and
                    // all others false.
                    for (RadioItem other : items) {
                        other.checked = other == item;
                    }
                    if (mListener != null) {
                        mListener.onRadioItemClick(item);
                    }
                }
            });
        }
    }
}
