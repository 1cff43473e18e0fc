/*
 * Base for each test screen. onCreate sets the content view and calls initResources; with the
 * default layout, that inflates the subclass panel, shows the summary and wires the pass and fail
 * buttons. Pass and fail, from the buttons or the options menu, record the result in
 * CitLauncherActivity under getClassName. Pass tries to start the next test and opens the launcher
 * only when none starts. Fail always opens the launcher. Both paths finish this activity.
 */
package com.miui.cit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

public abstract class CitBaseActivity extends Activity {

    private TextView mSummaryTextView;
    private ViewStub mTestPanelStub;
    private Button mPassButton;
    private Button mFailButton;
    /**
     * Non-null only when the default layout and default panel are both in use, because the panel
     * root is then cast to TextView; otherwise it stays null.
     */
    protected TextView mTestPanelTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initResources();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on each prepare, so clearing it first keeps items from stacking up.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.layout.cit_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean needLaunchActivity = false;
        switch (item.getItemId()) {
        case R.id.cit_test_pass:
            CitLauncherActivity.setPassed(getClassName());
            // A false return means no next test was started, so the launcher list is opened
            // instead.
            if (!CitLauncherActivity.launchNextTest(this, getClassName())) {
                needLaunchActivity = true;
            }
            break;
        case R.id.cit_test_fail:
            CitLauncherActivity.setFailed(getClassName());
            needLaunchActivity = true;
            break;
        default:
            // Other items are reported as handled, without recording a result or finishing.
            return true;
        }
        if (needLaunchActivity) {
            Intent intent = new Intent(CitBaseActivity.this, CitLauncherActivity.class);
            startActivity(intent);
        }
        finish();
        return true;
    }

    protected int getContentView() {
        return R.layout.cit_default_layout;
    }

    protected int getTestPanelView() {
        return R.layout.cit_default_panel;
    }

    abstract public String getClassName();

    protected void initResources() {
        // A subclass that returns another content view skips all of this wiring and must find and
        // set up its own views.
        if (getContentView() == R.layout.cit_default_layout) {
            mSummaryTextView = (TextView) findViewById(R.id.cit_summary);
            mTestPanelStub = (ViewStub) findViewById(R.id.cit_test_panel_stub);
            mPassButton = (Button) findViewById(R.id.cit_btn_pass);
            mFailButton = (Button) findViewById(R.id.cit_btn_fail);

            // The stub's layout must be set before inflate, which replaces the stub with that
            // layout and returns its root.
            mTestPanelStub.setLayoutResource(getTestPanelView());
            if (getTestPanelView() == R.layout.cit_default_panel) {
                mTestPanelTextView = (TextView) mTestPanelStub.inflate();
            } else {
                mTestPanelTextView = null;
                mTestPanelStub.inflate();
            }
            // getSummary is called twice; the shown text gets a trailing newline, and a null
            // summary leaves the view as inflated.
            if (getSummary(this) != null) {
                mSummaryTextView.setText(getSummary(this) + "\n");
            }
            mPassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CitLauncherActivity.setPassed(getClassName());
                    if (!CitLauncherActivity.launchNextTest(CitBaseActivity.this, getClassName())) {
                        Intent intent = new Intent(CitBaseActivity.this, CitLauncherActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            mFailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CitLauncherActivity.setFailed(getClassName());
                    Intent intent = new Intent(CitBaseActivity.this, CitLauncherActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    protected String getSummary(Context context) {
        return null;
    }

}
