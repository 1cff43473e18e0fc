/*
 * Touch self-check screen built on BaseTouchSelfCheckActivity. It supplies the title and summary
 * strings and disables the pass button on creation. When the base class reports completion through
 * execFinish, the pass button is enabled only if the result is true, and a success or failure
 * message is shown in mTestPanelTextView.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.os.Bundle;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLog;
import com.miui.cit.R;

public class CitTouchSelfCheckActivity extends BaseTouchSelfCheckActivity{
    private static final String TAG = CitTouchSelfCheckActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pass button is enabled once the test finishes successfully
        setPassButtonEnable(false);
        mTestPanelTextView.setText(R.string.touch_self);
    }

	@Override
	public String getClassName() {
		return CitTouchSelfCheckActivity.class.getName();
	}

	@Override
	public String description() {
		return CitApplication.getApp().getString(R.string.tp_rawdate);
	}

	@Override
    protected int getSubContentView() {
		return super.getSubContentView();
	}

    public static String getTitle(Context context) {
        return context.getString(R.string.tp_rawdate);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.tp_rawdate_summery);
    }

    @Override
    protected void execFinish(boolean result) {
        CitLog.i(TAG,TAG + " ececute finish result:" + result);
        // The result drives both the button and the message: false keeps pass disabled and shows
        // the failure text.
        setPassButtonEnable(result);
        if (result) {
            mTestPanelTextView.setText(R.string.touch_self_suc);
        } else {
            mTestPanelTextView.setText(R.string.touch_sefl_fail);
        }
    }
}
