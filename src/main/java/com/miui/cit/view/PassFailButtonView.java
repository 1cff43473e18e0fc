/*
 * Inflates the pass/fail layout into itself and routes both button clicks to a single
 * PassFailClickListener. Callers toggle each button's enabled state, visibility and label. With no
 * listener set, clicks do nothing.
 */
package com.miui.cit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miui.cit.R;

/**
 * The Pass and Fail buttons at the bottom of a test screen; a click goes to the listener.
 */
public class PassFailButtonView extends LinearLayout {
    /**
     * Adds nothing of its own: it offers the same two callbacks under another name, and
     * setOnPassFailClickListener accepts either type.
     */
    public interface OnPassFailClickListener extends PassFailClickListener {
    }

    private final Button mPassBtn;
    private final Button mFailBtn;
    /**
     * Null until set; the click handlers read it at click time, so a listener set later still
     * takes effect.
     */
    private PassFailClickListener mListener;

    public PassFailButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pass_fail_button_view, this, true);
        mPassBtn = (Button) findViewById(R.id.pass_btn);
        mFailBtn = (Button) findViewById(R.id.fail_btn);
        mPassBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPassClickListener();
                }
            }
        });
        mFailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFailClickListener();
                }
            }
        });
    }

    public void setOnPassFailClickListener(PassFailClickListener listener) {
        mListener = listener;
    }

    /**
     * A disabled pass button delivers no clicks, which is how the polling handlers keep pass
     * locked until their check succeeds.
     */
    public void setPassBtnEnable(boolean enable) {
        mPassBtn.setEnabled(enable);
    }

    public void setFailBtnEnable(boolean enable) {
        mFailBtn.setEnabled(enable);
    }

    public void setPassBtnVisiblity(boolean visible) {
        // GONE also frees the button's space in the row.
        mPassBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFailBtnVisiblity(boolean visible) {
        mFailBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPassBtnText(int resId) {
        mPassBtn.setText(resId);
    }

    public void setFailBtnText(int resId) {
        mFailBtn.setText(resId);
    }
}
