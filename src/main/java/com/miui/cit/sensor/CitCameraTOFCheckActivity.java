/*
 * Runs a TOF camera check by reusing the picture-taking camera activity with a fixed setup.
 * onCreate writes the camera id, button and mode options and the title into the launching intent
 * before calling the parent, then shows the message text and pass/fail buttons with pass disabled.
 * A worker HandlerThread hosts a TofHandler, which receives message 1001 half a second after
 * creation; onDestroy clears that handler and stops the thread.
 */
package com.miui.cit.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.camera.CitTakePicActivity;
import com.miui.cit.view.PassFailButtonView;

public class CitCameraTOFCheckActivity extends CitTakePicActivity {
    static final String TAG = CitCameraTOFCheckActivity.class.getSimpleName();
    Handler mHandler;
    public PassFailButtonView passFailButtonView;
    private HandlerThread mHandlerThread;
    public TextView textView;

    @Override
    public String getClassName() {
        return CitCameraTOFCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(2131690020);
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(2131690020);
    }

    @Override
    public String getSummary(Context arg0) {
        return arg0.getString(2131690019);
    }

    @Override
    public void initResources() {
        super.initResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras must be on the intent before super.onCreate so they are already present when
        // the parent's setup runs.
        Intent intent = getIntent();
        intent.putExtra("cameraId", "0");
        intent.putExtra("showCatchBtn", false);
        intent.putExtra("NeedSetExtendedSceneMode", false);
        intent.putExtra("cameraTestTitle",
                CitApplication.getApp().getString(2131690020));
        super.onCreate(savedInstanceState);

        // UI
        setPassFailBtnVisiblity(true);
        textView = (TextView) findViewById(R.id.message);
        textView.setVisibility(View.VISIBLE);
        passFailButtonView = (PassFailButtonView) findViewById(com.miui.cit.R.id.passfailbtnview);
        passFailButtonView.setVisibility(View.VISIBLE);
        // Pass starts disabled; the listener receives this activity and the value 3.
        passFailButtonView.setPassBtnEnable(false);
        passFailButtonView.setOnPassFailClickListener(new PassFailListener(this, 3));
        // check msg
        mHandlerThread = new HandlerThread("worker thread");
        mHandlerThread.start();
        // The handler's looper belongs to the worker thread, so its messages are processed off the
        // main thread.
        mHandler = new TofHandler(this, mHandlerThread.getLooper(), 0);
        mHandler.sendEmptyMessageDelayed(1001, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages first keeps message 1001 and any later ones from running
        // during teardown; quitSafely then stops the looper.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
