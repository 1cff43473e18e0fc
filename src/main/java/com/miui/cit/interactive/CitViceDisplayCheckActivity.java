/*
 * Shows a check pattern on a second display through CitViceDisplayCheckPresentation. Meanwhile the
 * main screen shows a tip whose last five characters form a tappable blue span. The presentation
 * is created only when more than one display exists, and onDestroy closes it.
 */
package com.miui.cit.interactive;

import android.content.Context;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Display;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.view.CitBaseActivity;

public class CitViceDisplayCheckActivity extends CitBaseActivity {
   private static final String TAG;
   private DisplayManager displayManager;
   private CitViceDisplayCheckPresentation citViceDisplayCheckPresentation;

   public CitViceDisplayCheckActivity() {
   }

   @Override
   public String getDescription() {
      return CitApplication.getApp().getString(R.string.cit_vice_display_test_title);
   }

   public String getItemTitle() {
      return CitApplication.getApp().getString(R.string.cit_vice_display_test_title);
   }

   @Override
   public String getClassName() {
      return CitViceDisplayCheckActivity.class.getName();
   }

   @Override
   public String getSummary(Context context) {
      return context.getString(R.string.detect_vice_display_hint_title);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.displayManager = (DisplayManager)this.getSystemService(DISPLAY_SERVICE);
      Display[] presentationDisplays = this.displayManager.getDisplays();
      ResultHelper.logBuilderInt(new StringBuilder("**presentationDisplays.length: "), presentationDisplays.length, TAG);
      // index 0 is the default display, the vice display follows it
      if (presentationDisplays.length > 1) {
         Display secondaryDisplay = presentationDisplays[1];
         // The presentation is built on the display at index 1 and shown before the pass callback
         // is attached.
         this.citViceDisplayCheckPresentation = new CitViceDisplayCheckPresentation(this, secondaryDisplay);
         this.citViceDisplayCheckPresentation.show();
         this.citViceDisplayCheckPresentation.setCallBackPass(new PassCallbackAdapter(7, this));
      }
      // The pass button starts disabled whether or not a second display was found.
      this.setPassButtonEnable(false);
      setTipText();
   }

   private void setTipText() {
      mTestPanelTextView.setClickable(true);
      String tip = CitApplication.getApp().getString(R.string.cit_vice_display_test_tip);
      SpannableStringBuilder spannable = new SpannableStringBuilder();
      spannable.append(tip);
      // Both spans cover the last five characters of the tip, so the tip needs at least five
      // characters or setSpan throws. For a 20-character tip, the spans cover indices 15 to 19.
      spannable.setSpan(new ActionSpan(this, 0), tip.length() - 5, tip.length(), 33);
      spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), tip.length() - 5, tip.length(), 33);
      // LinkMovementMethod routes taps on the text to the ActionSpan; without it the span would
      // not react.
      mTestPanelTextView.setMovementMethod(LinkMovementMethod.getInstance());
      mTestPanelTextView.setText(spannable);
    }

   @Override
   public void onDestroy() {
      // This is null when only one display was found, since the presentation is then never
      // created.
      if (this.citViceDisplayCheckPresentation != null) {
         this.citViceDisplayCheckPresentation.cancel();
      }
      super.onDestroy();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   static {
      TAG = CitViceDisplayCheckActivity.class.getSimpleName();
   }
}
