/*
 * Shows the home test menu and records the outcome of each test screen started from it. onCreate
 * runs a root command, calls CitUtils.setupTestEnv, takes the shared HomeMenuListManager and fills
 * the HomeListView from the subclass's getMenuList. Results come back through onActivityResult,
 * which maps the request code to a row of the manager's current-mode list and passes an updated
 * item to the manager. Back asks for confirmation. On OK the activity finishes and sets mIsExit,
 * so onDestroy tears down the environment, releases the manager unless the mode is FP_TEST, and
 * then exits the application.
 */
package com.miui.cit.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.CitLauncherActivity;
import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.activity.CitHistoryTestResultActivity;
import com.miui.cit.activity.CitToolListActivity;
import com.miui.cit.db.CitSetting;
import com.miui.cit.manager.HomeMenuListManager;
import com.miui.cit.utils.CitUtils;
import com.miui.cit.utils.DipPixelUtil;
import com.miui.cit.view.BaseActivity;
import com.miui.cit.view.CitAlerDialog;
import com.miui.cit.view.CommonToolbar;

import java.io.IOException;
import java.util.List;

/**
    Base class of homeActivity,parsing all menu list data and display in to the view.
 */
public abstract class AbHomeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AbHomeActivity.class.getSimpleName();
    /**
     * Test mode in which the shared menu manager is kept rather than released, both on a confirmed
     * back press and in onDestroy.
     */
    private static final String FP_TEST = "com.miui.cit.action.FP_TEST";
    private CitAlerDialog mBackDialog;//a dialog appearance when press back key.To ask the user if stop and leave the test
    protected HomeListView mHomeListView;//total menu showing list view
    public HomeMenuListManager mHomeMeunMgr; //manager of the menu data
    /**
     * Set only by the back dialog's OK handler. finish() only schedules destruction, so the flag
     * is already true when onDestroy reads it and exits the whole application.
     */
    private boolean mIsExit;
    private CommonToolbar mCommBar;

    /**
     * Created on the first option click and reused afterwards; both of its entries send their
     * clicks back to onClick.
     */
    private PopupWindow mPopuWindow;
    private TextView mPopuTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // The root command runs before any view lookup; a failure is only printed, so setup goes
        // on either way.
        init();
        mHomeListView = (HomeListView) findViewById(R.id.home_list);
        CitUtils.setupTestEnv(this);
        mHomeMeunMgr = HomeMenuListManager.getInstance();

        mCommBar = (CommonToolbar) findViewById(R.id.comm_bar);
        mCommBar.setOptionClickListener(this);
        mCommBar.setNavigationViewClickable(false);

        // Runs last, so the list view and the manager reference are already assigned when the
        // subclass builds its rows.
        setHomeMenuList();
    }

    public void setHomeMenuList() {
        // Public, so it can be called at any time; it does nothing until onCreate has found the
        // list view.
        if(null != mHomeListView){
            mHomeListView.setMenuList(getMenuList());
        }
    }

    /**
        Runs the ls command through the root executor
     */
    private void init() {
        try {
            // IOException and InterruptedException are both printed and swallowed; nothing is
            // retried and no result is checked.
            CitUtils.rootExecProgram(CitLauncherActivity.class.getSimpleName(), new String[]{"ls"}, false);
        }catch (IOException e) {
            e.printStackTrace();
        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CitUtils.teardownTestEnv(this);
        CitLog.i(TAG, "onDestroy");
        HomeMenuListManager mhomeListManager = HomeMenuListManager.getInstance();
        // Same FP_TEST rule as the back dialog's OK handler, applied to the instance from
        // getInstance rather than the mHomeMeunMgr field.
        if (!mhomeListManager.getTestMode().equals(FP_TEST)) {
            mhomeListManager.release();
        }
        // Cleared before exiting so the flag does not carry over.
        if (mIsExit) {
            mIsExit = false;
            CitApplication.exitApplication();
        }
    }

    @Override
    public void onBackPressed() {
        showBackTipDialog();
    }

    /**
        Display an alertdialog to ask if user leave the current test
     */
    private void showBackTipDialog() {
        // The dialog is built once, but its texts and listeners are set again on every back press.
        if (mBackDialog == null) {
            mBackDialog = new CitAlerDialog(this);
        }
        mBackDialog.setTitleString(R.string.cit_exit_test_title);
        mBackDialog.setContentString(R.string.cit_exit_test_summary);
        mBackDialog.setCancelBtnString(getString(android.R.string.cancel));
        mBackDialog.setFinishBtnString(getString(android.R.string.ok));
        mBackDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackDialog.dismiss();
            }
        });

        mBackDialog.setOnFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBackDialog.dismiss();
                CitSetting.get().setIsCollectLog(false);
                // finish() comes before the release and the flag, but onDestroy only runs after
                // this handler returns, so it still sees mIsExit as true.
                finish();
                HomeMenuListManager mhomeListManager = HomeMenuListManager.getInstance();
                CitLog.i(TAG, "TestMode:" + mhomeListManager.getTestMode());
                if (!mhomeListManager.getTestMode().equals(FP_TEST)) {
                    mhomeListManager.release();
                }
                mIsExit = true;
            }
        });
        mBackDialog.showDialog();
    }

    private void showWindow(View view){

        if (mPopuWindow == null){
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view2 = mLayoutInflater.inflate(R.layout.popup_window_item_layout,null);
            view2.findViewById(R.id.tools_tv).setOnClickListener(this);
            view2.findViewById(R.id.result_tv).setOnClickListener(this);

            // 100 by 80 dp, converted to pixels for the current display density.
            mPopuWindow = new PopupWindow(view2, DipPixelUtil.dip2px(this, 100), DipPixelUtil.dip2px(this, 80));
        }

        // 使其聚集
        mPopuWindow.setFocusable(true);
        // 设置允许在外点击消失
        mPopuWindow.setOutsideTouchable(true);

        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        mPopuWindow.setBackgroundDrawable(new BitmapDrawable());

        // Anchored below the clicked view with no offset.
        mPopuWindow.showAsDropDown(view,0,0);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.ct_option_1_rl:
                // Opens the popup menu below whichever view carries this id.
                showWindow(v);
                break;
            case R.id.tools_tv:
                // Each popup entry starts its screen first and then closes the popup if it is
                // still showing.
                Intent intent = new Intent(AbHomeActivity.this,CitToolListActivity.class);
                startActivity(intent);
                if (null != mPopuWindow && mPopuWindow.isShowing()){
                    mPopuWindow.dismiss();
                }
                break;
            case R.id.result_tv:
                Intent intent2 = new Intent(AbHomeActivity.this,CitHistoryTestResultActivity.class);
                startActivity(intent2);
                if (null != mPopuWindow && mPopuWindow.isShowing()){
                    mPopuWindow.dismiss();
                }
                break;
        }
    }

    /**
     * Records the Pass (1) or Fail (0) of the row's screen, also of one that ends with its own
     * setResult and finish. The request code is the row's place in the list; a screen that ends
     * without a result (no data, RESULT_CANCELED) records nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<HomeMenuItem> rows = mHomeMeunMgr.getCurrentModeMenuList();
        // A pass counts with or without returned data, a fail only with data; the size check keeps
        // an out-of-range request code from indexing past the current list.
        if ((resultCode == MenuItem.RESULT_PASS || (data != null && resultCode == MenuItem.RESULT_FAIL))
                && requestCode < rows.size()) {
            // A new item carries only the class name and the result to the manager.
            HomeMenuItem item = new HomeMenuItem();
            item.className = rows.get(requestCode).className;
            item.result = resultCode;
            mHomeMeunMgr.updateMenuList(item);
        }
    }

    /**
     * Supplies the rows for the list view, read in onCreate and again on every setHomeMenuList
     * call.
     */
    protected abstract List<HomeMenuItem> getMenuList();
    protected abstract String getToolTitle();
}
