package com.miui.cit.hardware;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

/**
 * Activity for the external keyboard check. It logs key events, and the pass button is enabled
 * once a key from the keyboard arrives.
 */
public class CitExternalKeyboardTestActivity extends CitBaseActivity {
    final String TAG = CitExternalKeyboardTestActivity.class.getSimpleName();
    EditText mKeyBoardInput;

    @Override
    public int getSubContentView() {
        return R.layout.cit_keyboard_external_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Pass starts disabled, until a key from the keyboard arrives.
        setPassButtonEnable(false);
        updatePassFailBtnsLocation(200);
        mKeyBoardInput = findViewById(R.id.et_input);
        // Returning false lets the EditText still handle the key, so typed characters appear. The
        // listener logs the key code and event number and enables Pass.
        mKeyBoardInput.setOnKeyListener((v, keyCode, event) -> {
            Log.i(TAG, "keyCode = " + keyCode);
            Log.i(TAG, "event.getNumber() =" + event.getNumber());
            setPassButtonEnable(true);
            return false;
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String getItemTitle() {
        return CitApplication.getApp().getString(R.string.external_keyboard_test);
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.external_keyboard_test);
    }

    @Override
    public String getClassName() {
        return CitExternalKeyboardTestActivity.class.getName();
    }

    @Override
    public String getSummary(Context context) {
        return context.getString(R.string.external_keyboard_des);
    }
}
