/*
 * Runs a full-screen LCD check that shows a ScreenTestView and lets the volume keys step through
 * its backgrounds: volume down goes forward and volume up goes back. When the view reports that
 * the sequence is done, destroy returns a result Intent whose "screen" extra holds the view's
 * point list as a string. The result code is RESULT_OK whenever that point list is not empty;
 * otherwise it is the code the caller passes in. In automatic mode, mPassTask is posted on
 * mAutoHandler to run 30000 ms later.
 */
package com.miui.cit.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miui.cit.Automatic;
import com.miui.cit.view.CitBaseActivity;

public class CitLcdCheckActivity extends CitBaseActivity implements  Automatic {

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static CitLcdCheckActivity S_ACTIVITY = null;
    public static boolean isPressed = false;
    ScreenTestView mScreenTestView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        S_ACTIVITY = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mScreenTestView = new ScreenTestView(this);
        setContentView(mScreenTestView);
        // Returning true consumes every long press on the test view, so no further long-click
        // handling runs.
        mScreenTestView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    protected void postDelayedAutoTask() {
        mAutoHandler.postDelayed(mPassTask, 30000);
    }


    /**
     * Volume down moves to the next background, volume up moves back.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Despite its name, this holds the key code; the press direction is read separately
        // through getAction.
        int action = event.getKeyCode();
        switch (action) {
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // Only ACTION_DOWN triggers a step, so the matching key-up does not step a second
                // time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    isPressed = true;
                    changeBackAndFinish(true);
                }
            }
            break;
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    isPressed = true;
                    changeBackAndFinish(false);
                }

            }
            break;
        }


        // Every key event is consumed, including keys other than volume, so none reach the default
        // handling.
        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are set again on each focus gain, so the bars stay hidden after
        // focus returns to the window.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                            // hide status and nav bar

                            | View.SYSTEM_UI_FLAG_FULLSCREEN

                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void changeBackAndFinish(boolean isNext) {

        // The activity finishes only when the view's changeBackAndFinish returns true. An empty
        // point list passes RESULT_FIRST_USER, and a non-empty one passes RESULT_OK.
        if (mScreenTestView.changeBackAndFinish(isNext)) {
            if (mScreenTestView.isEmpty()) {
                destroy(Activity.RESULT_FIRST_USER);

            } else {
                destroy(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public String getClassName() {
        return CitLcdCheckActivity.class.getName();
    }

    @Override
    public String description() {
        return CitLcdCheckActivity.class.getSimpleName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void autoTestFinish() {

        // destroy uses the code 3 only when the point list is empty; otherwise it still reports
        // RESULT_OK.
        destroy(3);
    }

    private void destroy(int res) {

        Intent intent = new Intent();
        intent.putExtra("screen", mScreenTestView.getPointListToString());
        // A non-empty point list overrides res. For example, destroy(3) with points present sets
        // RESULT_OK, and with no points it sets 3.
        if (!mScreenTestView.isEmpty()) {
            setResult(Activity.RESULT_OK, intent);

        } else {

            setResult(res, intent);
        }
        finish();
    }
}
