/*
 * Inflates a shared toolbar layout into itself and wires the back arrow to the host activity's
 * back handling. Callers set the title text and control the visibility and clicks of the
 * navigation and option-menu views.
 */
package com.miui.cit.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.cit.R;

/**
 * Title bar of the screens: a back arrow, the title on the left and an option menu button on the
 * right.
 */
public class CommonToolbar extends LinearLayout {
    private final View mNavigationView;
    private final TextView mLeftText;
    private final View mOptionMenu;

    public CommonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the inflated views children of this layout, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.common_toolbar, this, true);
        mNavigationView = findViewById(R.id.ct_navigation);
        mLeftText = (TextView) findViewById(R.id.ct_left_text);
        mOptionMenu = findViewById(R.id.ct_option_1_rl);
        mNavigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context may be a wrapper rather than the Activity itself; in that case the
                // arrow does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftText(int resId) {
        mLeftText.setText(resId);
    }

    public void setNavigationViewClickable(boolean clickable) {
        mNavigationView.setClickable(clickable);
        // GONE rather than INVISIBLE, so a hidden arrow also stops taking layout space.
        mNavigationView.setVisibility(clickable ? View.VISIBLE : View.GONE);
    }

    public void setOptionMenuVisible(boolean visible) {
        mOptionMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionClickListener(View.OnClickListener listener) {
        mOptionMenu.setOnClickListener(listener);
    }
}
