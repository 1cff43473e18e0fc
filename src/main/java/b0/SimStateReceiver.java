/*
 * Every broadcast received, whatever its action, calls checkBtnsState on the screen; the receiver
 * keeps no state of its own.
 */
package b0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.cit.hardware.SateliteComHardwareForO1.CitSateliteCommunicationSIMCheckActivity;

/**
 * On each SIM state change the satellite SIM check screen re-checks which slot buttons to offer.
 */
public class SimStateReceiver extends BroadcastReceiver {
    private final CitSateliteCommunicationSIMCheckActivity mActivity;

    public SimStateReceiver(CitSateliteCommunicationSIMCheckActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.checkBtnsState();
    }
}
