/*
 * Shows the intent's "extra" string as a long toast when resumed, then finishes right after the
 * resume completes, so the activity only serves to display that message.
 */
package com.miui.cit.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.miui.cit.view.BaseActivity;

public class CitForToastActivity extends BaseActivity{
    private static final String TAG = "CitForToastActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate, so it is set before the base
        // class can add any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        String toast = getIntent().getStringExtra("extra");
        Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        finish();
    }

    @Override
    public String getClassName() {
        return (CitForToastActivity.class.getName());
    }

    @Override
    public String description() {
        return (CitForToastActivity.class.getName());
    }
}
