/*
 * Runs an interactive touch-screen check: a full-screen custom view divides the display into a 9
 * by 13 grid and marks three rows, three columns and two diagonals as targets. The test passes
 * once every target has been traced. Touch events flow from TouchPanelView.onTouchEvent through
 * processEvent into the TouchGrid and the two TouchLine objects held on the activity. Each change
 * triggers a redraw and a completion check in testFinished. When the pencil option is configured,
 * the pattern must be traced twice: first with tool type 1, then with tool type 2. In auto-test
 * mode, a delayed timeout message or the delayed finish message decides the result code returned
 * to the caller.
 */
package com.miui.cit.interactive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import java.util.ArrayList;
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

public class CitTouchpanelCheckActivity extends CitBaseActivity {
   private static final String TAG = "CitTouchpanelCheckActivity";
   private static final int GRID_ROW_NUM = 13;
   private static final int GRID_COL_NUM = 9;
   private static final int DIAGONAL_LINE_RADIUS = 100;
   private static final int VIBRATOR_PERIOD_TOUCHED = 100;
   private static final int VIBRATOR_PERIOD_FINISH = 400;
   private static WeakReference activityReference;
   protected TouchPanelView mTouchPanelView;
   TouchGrid mGrid;
   TouchLine mLine1;
   TouchLine mLine2;
   Vibrator mVibrator;
   IWindowManager mWm;
   float mCellWidth;
   float mCellHight;
   private StatusBarManager mStatusBarManager;
   private Context mContext;
   /**
    * Set on the first touch event of any kind; autoTestTimeOut uses it to tell an untouched screen
    * apart from an unfinished trace.
    */
   boolean isTouched = false;
   /**
    * While true, onTouchEvent and processEvent ignore every event and report it as unhandled.
    */
   boolean mTestResult = false;
   boolean mAutoTestMode = false;
   boolean mAutoTestResult = false;
   /**
    * Round counter for pencil mode: 1 during the first trace and 2 after the first full trace.
    * Without pencil mode it stays 1.
    */
   int testCount = 1;
   boolean isSupportPencilCheckTouchPanel = false;

   /**
    * Auto-test timeout in milliseconds. onCreate raises it to 40000 when pencil mode is on, since
    * that mode needs two full rounds; onResume reads it when arming the timer.
    */
   private int TIME_OUT = 35000;

   @Override
   public String getDescription() {
      return CitApplication.getApp().getString(R.string.cit_version_touch_interactive_title);
   }

   public String getItemTitle() {
      // The product name chooses between two title strings; any other name, including null, gets
      // the default title.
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
      // The view's constructor builds the grid and both lines, so mGrid, mLine1 and mLine2 exist
      // once this returns.
      this.mTouchPanelView = new TouchPanelView(this, this);
      // -1 as an ARGB int is opaque white.
      this.mTouchPanelView.setBackgroundColor(-1);
      this.setContentView(this.mTouchPanelView);

      mStatusBarManager = (StatusBarManager) (getApplicationContext()
              .getSystemService(Context.STATUS_BAR_SERVICE));
      // Blocks pulling down the status bar during the test. onPause and onDestroy lift the block
      // with disable(0), and onResume sets it again.
      mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

      this.mVibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Window features and attributes are applied ahead of super.onCreate, because
      // requestWindowFeature must run before any content view is set.
      this.requestWindowFeature(9);
      this.getWindow().addFlags(1024);
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      // Lets the window extend into the cutout on the short edges, so the grid can cover the full
      // real screen size that TouchPanelView measures.
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
      super.onCreate(savedInstanceState);
      this.mAutoTestMode = this.getTestMode();

      // When there is no config entry, pencil mode stays off and the timeout stays at 35000 ms.
      HashMap configDataMap = HomeMenuConfigManager.getInstance().getHomeMenuListConfig("home_touch_panel_test");
      if (configDataMap != null) {
         isSupportPencilCheckTouchPanel = (Boolean) configDataMap.getOrDefault("support_pencil_check", Boolean.FALSE);
         if (isSupportPencilCheckTouchPanel) {
            TIME_OUT = 40000;
         }
      }
      DeviceHelper.logInfo(TAG, "** isSupportPencilCheckTouchPanel: " + isSupportPencilCheckTouchPanel);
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

   /**
    * Reports the auto-test outcome: code 1 when a completed trace set mAutoTestResult, and -1
    * otherwise.
    */
   @Override
   public void autoTestFinish() {
      Intent intent = ResultHelper.createResultIntent(new StringBuilder("******* in autoTestFinish , mAutoTestResult:"), this.mAutoTestResult, "CitTouchpanelCheckActivity", "itemName", "TEST_TOUCHPANEL");
      if (this.mAutoTestResult) {
         this.setResult(1, intent);
      } else {
         this.setResult(-1, intent);
      }

      this.finish();
   }

   @Override
   public void autoTestTimeOut() {
      Intent intent = ResultHelper.createResultIntent(new StringBuilder("******* in autoTestTimeOut , mAutoTestResult:"), this.mAutoTestResult, "CitTouchpanelCheckActivity", "itemName", "TEST_TOUCHPANEL");
      // A screen that was never touched reports code 3, separate from pass (1) and fail (-1), so a
      // timeout with no input is reported apart from a partial trace.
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

   /**
    * Posts message 1003 on the inherited handler after 700 ms instead of finishing at once;
    * testFinished calls this in auto mode after setting mAutoTestResult.
    */
   final void callBaseFinish() {
      this.mHandler.sendEmptyMessageDelayed(1003, 700L);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.mAutoTestMode) {
         // Removing any pending 1004 message first keeps a single timeout armed; otherwise each
         // resume would add another. The countdown restarts from every resume.
         this.mHandler.removeMessages(1004);
         this.mHandler.sendEmptyMessageDelayed(1004, (long)this.TIME_OUT);
      }
      mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND);
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
   }

   /**
    * Full-screen view that builds the target layout, draws progress and routes touches. All the
    * state it changes lives on owner.
    */
   class TouchPanelView extends View {
       final CitTouchpanelCheckActivity owner;
       private int mWidthPixels;
       private int mHeightPixels;
       private String deviceName = "";

       public TouchPanelView(CitTouchpanelCheckActivity activity, Context context) {
           super(context);
           this.owner = activity;
           this.init();
       }

       private void init() {
           DisplayMetrics metrics = new DisplayMetrics();
           // Real metrics include the system bar areas, so the grid spans the whole panel,
           // matching the fullscreen, cutout-enabled window.
           this.owner.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
           this.mWidthPixels = metrics.widthPixels;
           this.mHeightPixels = metrics.heightPixels;
           // The screen is split into GRID_COL_NUM (9) columns by GRID_ROW_NUM (13) rows; a
           // 1080x2400 screen gives cells of 120x184.6 px.
           float cellWidth = (float)this.mWidthPixels / GRID_COL_NUM;
           float cellHeight = (float)this.mHeightPixels / GRID_ROW_NUM;
           this.owner.mCellWidth = cellWidth;
           this.owner.mCellHight = cellHeight;
           this.owner.mGrid = new TouchGrid(this.owner, cellWidth, cellHeight);

           // Rows 0, 6 and 12 across all 9 columns form three horizontal bands, and columns 0, 4
           // and 8 across all 13 rows form three vertical bands. Crossing cells such as (6,4) are
           // added by both loops.
           int index;
           for(index = 0; index < GRID_COL_NUM; ++index) {
               this.owner.mGrid.addCell(0, index);
               this.owner.mGrid.addCell(6, index);
               this.owner.mGrid.addCell(12, index);
           }

           for(index = 0; index < GRID_ROW_NUM; ++index) {
               this.owner.mGrid.addCell(index, 0);
               this.owner.mGrid.addCell(index, 4);
               this.owner.mGrid.addCell(index, 8);
           }

           // The two lines take the same height but swapped x arguments, 0 and the width.
           this.owner.mLine1 = new TouchLine(this.owner, 0.0F, (float)this.mWidthPixels, (float)this.mHeightPixels);
           this.owner.mLine2 = new TouchLine(this.owner, (float)this.mWidthPixels, 0.0F, (float)this.mHeightPixels);
       }

       private boolean processEvent(MotionEvent event) {
           LogFactory.getLogger("CitTouchpanelCheckActivity").debug("processEvent()");
           boolean changed = false;
           float x = event.getX();
           float y = event.getY();
           if (this.owner.mTestResult) {
               return false;
           } else {
               boolean redraw;
               // Action codes follow MotionEvent: 0 is down, 1 is up, 2 is move and 3 is cancel.
               // Any other action, such as a second pointer going down, is reported as unhandled.
               switch(event.getAction()) {
                   case 0:
                       redraw = changed | this.owner.mGrid.touchDown(x, y);
                       // The non-short-circuit | makes every target receive the event even when an
                       // earlier one already reported a change. With ||, a cell and a diagonal
                       // under the same point could not both be updated by one event.
                       redraw |= this.owner.mLine1.onTouchDown(x, y) | this.owner.mLine2.onTouchDown(x, y);
                       if (redraw) {
                           this.invalidate();
                           // Completion is checked only after some target changed, so unchanged
                           // moves cost no check.
                           this.testFinished();
                       }

                       return true;
                   case 1:
                   case 3:
                       // Up and cancel call touchUp on all three targets, again with | so none is
                       // skipped, and redraw only if one reports a change. No completion check
                       // runs here.
                       if (this.owner.mGrid.touchUp() | this.owner.mLine1.touchUp() | this.owner.mLine2.touchUp()) {
                           this.invalidate();
                       }

                       return true;
                   case 2:
                       redraw = changed | this.owner.mGrid.touchMove(x, y);

                       if (this.owner.mLine1.onTouchMove(x, y) | redraw | this.owner.mLine2.onTouchMove(x, y)) {
                           this.invalidate();
                           this.testFinished();
                       }

                       return true;
                   default:
                       return false;
               }
           }
       }

       /**
        * Finishes the test once the grid and both diagonals are complete. In pencil mode, the
        * first completion in round 1 clears every target, moves to round 2 and shows a reminder
        * toast, and completion in round 2 ends the test. Without pencil mode, the first completion
        * ends it. Ending sets mAutoTestResult and schedules the delayed finish in auto mode; in
        * manual mode it reports code 1 and finishes at once.
        */
       private void testFinished() {
           if (this.owner.isSupportPencilCheckTouchPanel) {
               if (this.owner.mGrid.isComplete() && this.owner.mLine1.isComplete() && this.owner.mLine2.isComplete() && this.owner.testCount == 1) {
                   this.invalidate();
                   this.owner.testCount = 2;
                   this.owner.mGrid.reset();
                   this.owner.mLine1.reset();
                   this.owner.mLine2.reset();
                   Toast.makeText(this.owner, this.owner.getString(R.string.cit_version_touch_remind), Toast.LENGTH_SHORT).show();
                   return;
               }

               if (this.owner.mGrid.isComplete() && this.owner.mLine1.isComplete() && this.owner.mLine2.isComplete() && this.owner.testCount == 2) {
                   DeviceHelper.logInfo("CitTouchpanelCheckActivity", "touch panel test finished");
                   if (this.owner.mAutoTestMode) {
                       this.owner.mAutoTestResult = true;
                       this.owner.callBaseFinish();
                   } else {
                       Intent intent = new Intent();
                       this.owner.setTestResult(1, intent);
                       this.owner.finish();
                   }
               }
           } else if (this.owner.mGrid.isComplete() && this.owner.mLine1.isComplete() && this.owner.mLine2.isComplete()) {
               DeviceHelper.logInfo("CitTouchpanelCheckActivity", "***touch panel test finished");
               if (this.owner.mAutoTestMode) {
                   this.owner.mAutoTestResult = true;
                   this.owner.callBaseFinish();
               } else {
                   Intent intent = new Intent();
                   this.owner.setTestResult(1, intent);
                   this.owner.finish();
               }
           }
       }

       public void drawBg(Canvas canvas) {
           TouchGrid grid = this.owner.mGrid;
           // Passed cells are filled first, then the path and any completed diagonal. The borders
           // of every cell come last, so they stay visible on top of the fills.
           ArrayList cells = grid.cells;
           int count = cells.size();

           int index;
           for(index = 0; index < count; ++index) {
               TouchCell cell = (TouchCell)cells.get(index);
               float cellWidth = cell.grid.cellWidth;
               // A cell's rectangle is its column and row times the cell size. On a 1080x2400
               // screen, cell (6,4) spans x 480 to 600 and y about 1107.7 to 1292.3.
               float left = (float)cell.column * cellWidth;
               float cellHeight = cell.grid.cellHeight;
               float top = (float)cell.row * cellHeight;
               if (cell.passed()) {
                   canvas.drawRect(left, top, left + cellWidth, top + cellHeight, cell.grid.fillPaint);
               }
           }

           canvas.drawPath(grid.path, grid.pathPaint);
           TouchLine line;
           if (this.owner.mLine1.isComplete()) {
               line = this.owner.mLine1;
               canvas.drawLine(line.startX, line.startY, line.endX, line.endY, line.linePaint);
           }

           if (this.owner.mLine2.isComplete()) {
               line = this.owner.mLine2;
               canvas.drawLine(line.startX, line.startY, line.endX, line.endY, line.linePaint);
           }

           grid = this.owner.mGrid;
           cells = grid.cells;
           count = cells.size();

           for(index = 0; index < count; ++index) {
               TouchCell cell = (TouchCell)cells.get(index);
               float cellWidth = cell.grid.cellWidth;
               float left = (float)cell.column * cellWidth;
               float cellHeight = cell.grid.cellHeight;
               float top = (float)cell.row * cellHeight;
               float right = left + cellWidth;
               float bottom = top + cellHeight;
               Paint borderPaint = cell.grid.linePaint;
               canvas.drawLine(left, top, left, bottom, borderPaint);
               canvas.drawLine(left, top, right, top, borderPaint);
               canvas.drawLine(left, bottom, right, bottom, borderPaint);
               canvas.drawLine(right, top, right, bottom, borderPaint);
           }

           canvas.drawPath(grid.path, grid.pathPaint);
           // Each line draws its own trail, and its trail path is then drawn again with
           // trailPaint.
           this.owner.mLine1.drawTrail(canvas);
           this.owner.mLine2.drawTrail(canvas);
           TouchLine trailLine = this.owner.mLine1;
           canvas.drawPath(trailLine.trail, trailLine.trailPaint);
           trailLine = this.owner.mLine2;
           canvas.drawPath(trailLine.trail, trailLine.trailPaint);
       }

       @Override
       public void onDraw(Canvas canvas) {
           super.onDraw(canvas);
           LogFactory.getLogger("CitTouchpanelCheckActivity").debug("onDraw()");
           this.drawBg(canvas);
       }

       @Override
       public boolean onTouchEvent(MotionEvent event) {
           // isTouched is set for every event, including ones rejected below, so autoTestTimeOut
           // counts a rejected touch as a touch.
           if (!this.owner.isTouched) {
               LogFactory.getLogger("CitTouchpanelCheckActivity").warn("isTouched = true");
               this.owner.isTouched = true;
           }

           this.deviceName = event.getDevice().getName();
           DeviceHelper.logDebug("CitTouchpanelCheckActivity", "on touch event,,, isTouched---> " + this.owner.isTouched + " , deviceName--->" + this.deviceName + " , testCount ---> " + this.owner.testCount);
           if (this.owner.mTestResult) {
               return false;
           } else {
               // The tool type read here decides, in pencil mode, which round may use the event.
               int toolType = event.getToolType((event.getActionMasked() & '\uff00') >> 8);
               ResultHelper.logInt("onTouchEvent: toolType--->", toolType, "CitTouchpanelCheckActivity");
               if (this.owner.isSupportPencilCheckTouchPanel) {
                   // Returning false for a rejected ACTION_DOWN also stops Android from sending
                   // the rest of that gesture to this view. As a result, round 1 accepts only tool
                   // type 1 and round 2 only tool type 2.
                   if (this.owner.testCount == 1 && toolType != 1) {
                       DeviceHelper.logInfo("CitTouchpanelCheckActivity", "testcount1:return false");
                       return false;
                   }

                   if (this.owner.testCount == 2 && toolType != 2) {
                       DeviceHelper.logInfo("CitTouchpanelCheckActivity", "testcount2:return false");
                       return false;
                   }
               }

               return !this.processEvent(event) ? false : true;
           }
       }
   }
}
