package com.miui.cit.interactive;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.miui.cit.CitApplication;
import com.miui.cit.R;

import com.miui.cit.manager.Configuration;
import com.miui.cit.manager.Value;

/**
 * 副屏TP测试 entity
 * SCREEN_CHANGE_SENSOR_ID needs be redefined at the corresponding board
 */
@Configuration(value = "sub_touch_panel_test")
public class CitSubScreenTouchPanelCheckActivity extends CitTouchpanelCheckActivity {
    private static final String TAG = "CitSubScreenTouchPanelCheckActivity";
    private CitMultiScreenTracker mCitMultiScreenChangedListener;
    @Value(def = "0", key = "screen_change_sensor_id")
    private int SCREEN_CHANGE_SENSOR_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created from the sensor id in the config, and disable() in onDestroy must
        // pair with this enable().
        mCitMultiScreenChangedListener = new CitMultiScreenTracker(SCREEN_CHANGE_SENSOR_ID);
        mCitMultiScreenChangedListener.enable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only an exact SUB_SCREEN lets touches reach the touch panel test; otherwise the whole
        // event is consumed here.
        if (mCitMultiScreenChangedListener.mCurScreenId == CitMultiScreenChangedListener.SUB_SCREEN) {
            return super.dispatchTouchEvent(ev);
        } else {
            // The hint shows once per gesture, on ACTION_DOWN, rather than on every move event.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                Toast.makeText(this, R.string.sub_screen_test_info, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    @Override
    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.touchpanel_test_sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCitMultiScreenChangedListener.disable();
    }
}
