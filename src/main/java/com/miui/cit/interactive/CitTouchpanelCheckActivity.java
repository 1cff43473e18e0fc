package com.miui.cit.interactive;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.IWindowManager;
import android.view.WindowManager;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.manager.HomeMenuConfigManager;
import com.miui.cit.view.CitBaseActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Touch panel check: the user fills a fixed pattern of grid cells plus both screen diagonals; in
 * auto test mode a timeout reports the result instead.
 */
public class CitTouchpanelCheckActivity extends CitBaseActivity {
   private static final String TAG = "CitTouchpanelCheckActivity";
   private static final int GRID_ROW_NUM = 13;
   private static final int GRID_COL_NUM = 9;
   private static final int DIAGONAL_LINE_RADIUS = 100;
   private static final int VIBRATOR_PERIOD_TOUCHED = 100;
   private static final int VIBRATOR_PERIOD_FINISH = 400;
   private static WeakReference activityReference;
   protected CitTouchpanelCheckActivity$TouchPanelView mTouchPanelView;
   TouchGrid mGrid;
   TouchLine mLine1;
   TouchLine mLine2;
   Vibrator mVibrator;
   IWindowManager mWm;
   float mCellWidth;
   float mCellHight;
   private StatusBarManager mStatusBarManager;
   private Context mContext;
   boolean isTouched = false;
   boolean mTestResult = false;
   boolean mAutoTestMode = false;
   boolean mAutoTestResult = false;
   int testCount = 1;
   boolean isSupportPencilCheckTouchPanel = false;

   /**
    * Auto test timeout in milliseconds; raised to 40000 in onCreate when the pencil check is
    * configured, since that check runs the pattern twice.
    */
   private int TIME_OUT = 35000;

   @Override
   public String getDescription() {
      return CitApplication.getApp().getString(R.string.cit_version_touch_interactive_title);
   }

   public String getItemTitle() {
      // Only the product named "ruyi" gets the alternate title; every other device uses the same
      // string as getDescription.
      return "ruyi".equals(DeviceHelper.getProductName()) ? CitApplication.getApp().getString(R.string.cit_version_touch_interactive_title_ipad) : CitApplication.getApp().getString(R.string.cit_version_touch_interactive_title);
   }

   @Override
   public String getClassName() {
      return CitTouchpanelCheckActivity.class.getName();
   }

   @Override
   public void initResources() {
      super.initResources();
      this.mContext = this.getApplicationContext();
      this.mTouchPanelView = new CitTouchpanelCheckActivity$TouchPanelView(this, this);
      this.mTouchPanelView.setBackgroundColor(-1);
      this.setContentView(this.mTouchPanelView);

      mStatusBarManager = (StatusBarManager) (getApplicationContext()
              .getSystemService(Context.STATUS_BAR_SERVICE));
      // Blocks pulling down the status bar so edge swipes count as touches on the panel; onPause
      // and onDestroy clear it with disable(0) and onResume sets it again.
      mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

      this.mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Window features and flags must be set before super.onCreate, which may inflate content;
      // requesting a feature after content is set throws.
      this.requestWindowFeature(9);
      this.getWindow().addFlags(1024);
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // Lets the view extend under a display cutout on the short edges, so the grid covers the
      // whole physical screen measured with getRealMetrics.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
      super.onCreate(savedInstanceState);
      this.mAutoTestMode = this.getTestMode();

      HashMap configDataMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_touch_panel_test");
      if (configDataMap != null) {
         // A missing key falls back to FALSE; a value present but not a Boolean would throw
         // ClassCastException on this cast.
         isSupportPencilCheckTouchPanel = (Boolean) configDataMap.getOrDefault("support_pencil_check", Boolean.FALSE);
         if (isSupportPencilCheckTouchPanel) {
            TIME_OUT = 40000;
         }
      }
      DeviceHelper.logInfo(TAG, "** isSupportPencilCheckTouchPanel: " + isSupportPencilCheckTouchPanel);

      // Stored weakly in a static field so the class holds no strong reference to a finished
      // activity.
      activityReference = new WeakReference(this);
      DeviceHelper.setCurrentActivity((Activity) activityReference.get());
   }

   @Override
   public void onDestroy() {
     mStatusBarManager.disable(0);
     super.onDestroy();
   }

   @Override
   public void onPause() {
     super.onPause();
     mStatusBarManager.disable(0);
   }

   @Override
   public void autoTestFinish() {
      Intent intent = ResultHelper.createResultIntent(new StringBuilder("******* in autoTestFinish , mAutoTestResult:"), this.mAutoTestResult, "CitTouchpanelCheckActivity", "itemName", "TEST_TOUCHPANEL");
      if (this.mAutoTestResult) {
         // Result code 1 reports a pass and -1 a fail.
         this.setResult(1, intent);
      } else {
         this.setResult(-1, intent);
      }

      this.finish();
   }

   @Override
   public void autoTestTimeOut() {
      Intent intent = ResultHelper.createResultIntent(new StringBuilder("******* in autoTestTimeOut , mAutoTestResult:"), this.mAutoTestResult, "CitTouchpanelCheckActivity", "itemName", "TEST_TOUCHPANEL");
      // If the screen was never touched the result is 3, which is kept separate from a plain fail.
      if (isTouched) {
         if (this.mAutoTestResult) {
            this.setResult(1, intent);
         } else {
            this.setResult(-1, intent);
         }
      } else {
         this.setResult(3, intent);
      }

      this.finish();
   }

   final void callBaseFinish() {
      // Delays message 1003 by 700 ms, leaving time for the last invalidate to draw before the
      // base class finishes.
      this.mHandler.sendEmptyMessageDelayed(1003, 700L);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.mAutoTestMode) {
         // Removing any pending timeout first keeps pause and resume cycles from stacking
         // timeouts; each resume restarts the full TIME_OUT window.
         this.mHandler.removeMessages(1004);
         this.mHandler.sendEmptyMessageDelayed(1004, (long)this.TIME_OUT);
      }
      mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
   }
 }
