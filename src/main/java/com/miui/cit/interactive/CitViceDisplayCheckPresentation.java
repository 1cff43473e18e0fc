/*
 * Runs a picture test on a secondary display: each tap on the image shows the next of three
 * pictures in a fixed rotation. A handler on the main looper is passed to each picture's show
 * call. At creation, the current screen brightness is read along with a neighbouring value one
 * step away. Both are applied only when mCurrentMode is non-zero: the original on show and the
 * neighbour on stop. The owning activity stores its pass callback in mCallBack.
 */
package com.miui.cit.interactive;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.cit.R;

import java.util.LinkedList;

public class CitViceDisplayCheckPresentation extends Presentation implements View.OnClickListener {
   public static final String TAG;
   public PassCallback mCallBack;
   private Handler mHandler;
   public Context mContext;
   private Display mDisplay;
   public ImageView mDisplayIv;
   private TextView mContentTv;
   public int mCurrentMode = 0;
   private int mCurrentColorid;
   public int mPicClickCount;
   final int gMaxClickCount = 10000;
   private int mscreenBrightness;
   public int mscreenBrightness_n;
   /**
    * Rotation queue of the pictures. showNextPicture takes from the front and appends the same
    * item at the back, so the size stays at three and pollFirst never sees an empty list once
    * onCreate has filled it.
    */
   public LinkedList mPictureSet = new LinkedList();

   public CitViceDisplayCheckPresentation(Context outerContext, Display display) {
      super(outerContext, display);
      this.mContext = outerContext;
      this.mDisplay = display;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The handler is built on the main looper of the given context during onCreate, before the
      // click listener is installed, so it exists before any tap reaches showNextPicture.
      this.mHandler = new PresentationHandler(this, this.mContext.getMainLooper(), 5);
      this.mCurrentColorid = -1;
      this.mPicClickCount = 0;
      // Window features are requested here, ahead of the setContentView call below.
      this.requestWindowFeature(9);
      this.getWindow().addFlags(1024);
      WindowManager.LayoutParams lp = this.getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      this.getWindow().setAttributes(lp);
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.cit_vice_display_test_layout);
      this.initPictureSet();
      this.mDisplayIv = (ImageView)this.findViewById(R.id.miuitest_displaycheckiv);
      this.mDisplayIv.setOnClickListener(this);
      this.mContentTv = (TextView)this.findViewById(R.id.miuitest_content_textview);
      this.mContentTv.setText(R.string.detect_screen_tip_2);
      this.mscreenBrightness = DeviceHelper.getScreenBrightness(this.mContext);
      // The neighbour brightness stays within 0 to 255: 255 gives 254, while 100 gives 101.
      if (this.mscreenBrightness < 255) {
         this.mscreenBrightness_n = this.mscreenBrightness + 1;
      } else {
         this.mscreenBrightness_n = this.mscreenBrightness - 1;
      }

   }


   private void initPictureSet() {
      this.mPictureSet.add(new PictureItem(R.drawable.test2_1));
      this.mPictureSet.add(new PictureItem(R.drawable.test1));
      this.mPictureSet.add(new PictureItem(R.drawable.test0));
   }


   @Override
   public void onClick(View v) {
      // Only the image view is handled; any other id falls to the empty default.
      switch(v.getId()) {
      case R.id.miuitest_displaycheckiv:
         this.showNextPicture();
      default:
      }
   }

   public final void showNextPicture() {
      // Taps cycle test2_1, test1, test0, and the fourth tap shows test2_1 again, because the
      // polled item is appended back at the end.
      final PictureItem item = (PictureItem)this.mPictureSet.pollFirst();
      this.mCurrentColorid = item.colorId;
      this.mCurrentMode = 0;
      ++this.mPicClickCount;
      ResultHelper.logBuilderInt(new StringBuilder("showNextPicture: mPicClickCount="), this.mPicClickCount, TAG);
      // The count wraps once it passes 10000: a tap that would store 10001 stores 0 instead.
      if (this.mPicClickCount > 10000) {
         this.mPicClickCount = 0;
      }

      this.mPictureSet.size();
      item.show(this.mDisplayIv, new PictureShownCallback(5, this), this.mHandler);
      this.mPictureSet.addLast(item);
   }

   public void setCallBackPass(PassCallback callBack) {
      this.mCallBack = callBack;
   }

   @Override
   public void show() {
      super.show();
      DeviceHelper.logInfo(TAG, "** show **");
      // showNextPicture resets mCurrentMode to 0, so the brightness is restored here only when
      // other code has set a non-zero mode.
      if (this.mCurrentMode != 0) {
         DeviceHelper.setScreenBrightness(this.mContext, this.mscreenBrightness);
      }

   }

   @Override
   public void onStart() {
      super.onStart();
      DeviceHelper.logInfo(TAG, "** onStart **");
   }

   @Override
   public void onStop() {
      super.onStop();
      DeviceHelper.logInfo(TAG, "** onStop **");
      if (this.mCurrentMode != 0) {
         PictureItem.recycle();
         DeviceHelper.setScreenBrightness(this.mContext, this.mscreenBrightness_n);
      }

   }

   @Override
   public void onDisplayChanged() {
      super.onDisplayChanged();
      DeviceHelper.logInfo(TAG, "** onDisplayChanged **");
   }

   @Override
   public void onDisplayRemoved() {
      super.onDisplayRemoved();
      DeviceHelper.logInfo(TAG, "** onDisplayRemoved **");
   }

   static {
      TAG = "CitDisplayCheckActivity";
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus) {
         // The system UI visibility flags are reapplied every time the window gains focus.
         this.getWindow().getDecorView().setSystemUiVisibility(5894);
      }

   }
}
