package com.miui.cit.interactive;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.CitDisplayCheckActivity;
import com.miui.cit.R;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

/**
 * 副屏Display测试 entity
 * SCREEN_CHANGE_SENSOR_ID needs be redefined at the corresponding board
 */
@Configuration(value = "sub_display_test")
public class CitSubDisplayCheckActivity extends CitDisplayCheckActivity {
    private static final String TAG = "CitSubDisplayCheckActivity";
    /**
     * The default 0 applies unless the board config sets screen_change_sensor_id.
     */
    @Value(def = "0", key = "screen_change_sensor_id")
    private int SCREEN_CHANGE_SENSOR_ID;
    private CitMultiScreenTracker mCitMultiScreenChangedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window from going full screen on the sub display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // The listener is started after the config field is filled, and disable() in onDestroy must
        // pair with this enable().
        mCitMultiScreenChangedListener = new CitMultiScreenTracker(SCREEN_CHANGE_SENSOR_ID);
        mCitMultiScreenChangedListener.enable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches pass through only when the listener value is exactly SUB_SCREEN; any other value
        // blocks them.
        if (mCitMultiScreenChangedListener.mCurScreenId == CitMultiScreenChangedListener.SUB_SCREEN) {
            return super.dispatchTouchEvent(ev);
        } else {
            // The toast fires only on ACTION_DOWN so one gesture gives one hint, and returning
            // false drops the rest of it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Toast.makeText(this, R.string.sub_screen_test_info, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.display_test_sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCitMultiScreenChangedListener.disable();
    }
}
