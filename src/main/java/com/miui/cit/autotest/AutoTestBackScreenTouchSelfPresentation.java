/*
 * Shows the touch self-check prompt full screen on the display it is created for. Once started, it
 * schedules the back-screen check on the owning activity's async handler. The owner creates it for
 * a target Display, calls setCallBack with an AutoTestTouchCallback, and then calls show. Showing
 * leads to onStart, which runs check.
 */
package com.miui.cit.autotest;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.cit.R;

public class AutoTestBackScreenTouchSelfPresentation extends Presentation {
    private static final String TAG = AutoTestBackScreenTouchSelfPresentation.class
            .getSimpleName();
    private TextView mTextView;
    /**
     * Stored by setCallBack and read only in check, which needs the concrete AutoTestTouchCallback
     * to reach its activity.
     */
    private ITouchSelfPresentationCallBack iTouchSelfPresentationCallBack;


    private Context mContext;

    public AutoTestBackScreenTouchSelfPresentation(Context outerContext,
                                                   Display display) {
        super(outerContext, display);
        mContext = outerContext;
        l0.c_2.logDebug(TAG, "AutoTestBackScreenTouchSelfPresentation(Context outerContext, " +
                "Display display)");
    }

    private void check() {
        l0.c_2.logDebug(TAG, "callBackScreennTouchCheck");
        // The callback set through setCallBack is cast to AutoTestTouchCallback here; it must be
        // set before onStart, or check fails.
        AutoTestTouchCallback callBack = (AutoTestTouchCallback) iTouchSelfPresentationCallBack;
        l0.c_2.logDebug(AutoTestTouchSelfCheckActivity.TAG, "calling callBackScreennTouchCheck interface ");
        // Posts to the activity's mAsyncHandler with a 1000 ms delay rather than running on this
        // dialog's thread. Each onStart posts one more check, so showing the presentation again
        // schedules another.
        callBack.mActivity.mAsyncHandler.postDelayed(callBack::checkBackScreen, 1000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        l0.c_2.logDebug(TAG, " onCreate ");
        // Window features and flags are set before super.onCreate and setContentView, since a
        // window feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Short-edge cutout mode lets the content extend into a display cutout on the short edges,
        // so the prompt can cover the whole panel.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.autotest_touch_self_check);
        mTextView = (TextView) findViewById(R.id.touch_self_textview);
        // The prompt text is read through the outer context passed to the constructor.
        mTextView.setText(mContext.getString(R.string.mmi_touch_self_check_toast));
    }

    @Override
    public void onDisplayChanged() {
        super.onDisplayChanged();
        l0.c_2.logDebug(TAG,"onDisplayChanged");
    }

    @Override
    public void onDisplayRemoved() {
        super.onDisplayRemoved();
        l0.c_2.logDebug(TAG,"onDisplayRemoved");
    }

    @Override
    public void onStart() {
        super.onStart();
        l0.c_2.logDebug(TAG, "onStart()");
        check();
    }

    @Override
    public void onStop() {
        super.onStop();
        l0.c_2.logDebug(TAG, "onStop()");
    }

    public void setCallBack(ITouchSelfPresentationCallBack mCallBack) {
        iTouchSelfPresentationCallBack = mCallBack;
    }

    @Override
    public void show() {
        super.show();
        l0.c_2.logDebug(TAG,"show()");
    }
}
