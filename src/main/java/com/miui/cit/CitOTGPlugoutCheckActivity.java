/*
 * Reuses the inherited OTG polling but flips the pass rule, so the pass button is enabled only
 * when the device string is empty and isUsbOTGAvailable reports false. Each run of updateOTGState
 * rebuilds the panel text from scratch and schedules mOTGStateUpdater again one second later,
 * until mStopUpdate is set.
 */
package com.miui.cit;

import android.content.Context;

public class CitOTGPlugoutCheckActivity extends CitOTGPluginCheckActivity {
    @SuppressWarnings("unused")
    private static final String TAG = "CitOTGPlugoutCheckActivity";

    @Override
    public String getClassName() {
        return CitOTGPlugoutCheckActivity.class.getSimpleName();
    }

    public static String getTitle(Context context) {
        return context.getString(R.string.cit_OTG_plugout_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_OTG_plugout_check_summary);
    }

    @Override
    protected void updateOTGState() {
       // When OTG status is unsupported this returns before rescheduling, so polling ends and the
       // pass button keeps its last state.
       if(!isSupportOTGStatus())
          return ;
       StringBuilder sb = new StringBuilder();
       String s = GetUSBDeives();
	// An empty device string alone does not pass the test; if isUsbOTGAvailable is still true the
	// panel keeps waiting.
	if(s.length() == 0){
		if(isUsbOTGAvailable()){
			sb.append(getString(R.string.cit_OTG_waiting_out));
			sb.append("\n");
			mButtonPass.setEnabled(false);
		}else{
			mButtonPass.setEnabled(true);
			sb.append(getString(R.string.cit_usb_OTG_out));
			sb.append("\n");
		}
	}else{
		sb.append(getString(R.string.cit_OTG_waiting_out));
		sb.append("\n");
		sb.append(s);
		sb.append("\n");
		mButtonPass.setEnabled(false);
	}
      mTestPanelTextView.setText(sb.toString());
      // The 1000 ms re-post turns this method into a one-second polling loop.
      if (!mStopUpdate) {
          mHandler.postDelayed(mOTGStateUpdater, 1000);
      }
    }
}
