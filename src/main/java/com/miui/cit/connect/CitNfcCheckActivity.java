/*
 * Runs an NFC tag test screen. A button click calls initNfc, which gets the default adapter,
 * builds the pending intent and filters, records whether NFC was on, and switches it on if needed.
 * It then posts MSG_INIT_NFC_FUNC, immediately or after 2 s. The handler runs initNFCFunc, which
 * shows a failure tip if NFC is still off and starts foreground dispatch. A matching tag then
 * arrives in onNewIntent, which lists the tag's technologies and enables the pass button. onPause
 * and onResume park and repost a queued init message, and onDestroy turns NFC back off if it was
 * off when initNfc ran.
 */
package com.miui.cit.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miui.cit.CitApplication;
import com.miui.cit.R;
import com.miui.cit.utils.CitLog;
import com.miui.cit.view.CitBaseActivity;

@Deprecated
public class CitNfcCheckActivity extends CitBaseActivity implements View.OnClickListener {
    private static final String TAG = CitNfcCheckActivity.class.getSimpleName();
    /**
     * Handler message that triggers initNFCFunc. It is posted from initNfc and reposted from
     * onResume.
     */
    private final int MSG_INIT_NFC_FUNC = 1001;
    protected TextView mTestPanelTextView;
    private Handler handler;
    private Button mBtInitNFC;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter ndef;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    /**
     * Set by onNewIntent once a tag is read, and cleared in onDestroy; initNFCFunc checks it so a
     * later init does not overwrite the tag listing with the tip text.
     */
    private boolean mIsPass;
    // Record NFC status when on start
    private boolean nfcOriginalState = false;
    // Set when a pending init message was removed at pause, so resume can post it again.
    private boolean mInitPending = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CitLog.d(TAG, "**** onCreate event ****");
        // The pass button stays disabled until onNewIntent reads a tag.
        setPassButtonEnable(false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTestPanelTextView = (TextView) findViewById(R.id.cit_nfc_tips);
        mTestPanelTextView.setText(getItemTitle());

        mBtInitNFC = (Button) findViewById(R.id.cit_bt_init_nfc);
        mBtInitNFC.setOnClickListener(this);

        // A Handler built without a Looper binds to the creating thread's looper, here the main
        // thread, so initNFCFunc runs on the UI thread and may update views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INIT_NFC_FUNC) {
                    initNFCFunc();
                }
            }
        };
    }



    /**
     * Returns false when there is no adapter, either because the device has no NFC or because
     * initNfc has not run yet; otherwise returns the adapter's enabled state.
     */
    private Boolean isNfcUse() {
        if (nfcAdapter == null) {
            return false;
        }
        return nfcAdapter.isEnabled();
    }

    protected void initNfc() {
        CitLog.d(TAG, "**** in initNfc func ****");
        // getDefaultAdapter returns null on devices without NFC, which is why every later use of
        // nfcAdapter is null-checked.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes a tag intent reach this running instance through
        // onNewIntent instead of starting a new activity; FLAG_MUTABLE lets the system fill in the
        // tag extras.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        ndef.addCategory("*/*");

        mFilters = new IntentFilter[]{ndef,};
        // Each inner array is one alternative list, so a tag supporting any one of NfcA, NfcF,
        // NfcB or NfcV is dispatched here as ACTION_TECH_DISCOVERED.
        mTechLists = new String[][]{new String[]{NfcA.class.getName()},
                new String[]{NfcF.class.getName()},
                new String[]{NfcB.class.getName()}, new String[]{NfcV.class.getName()},};
        // Recorded before any enable call so onDestroy knows whether to switch NFC back off; a
        // missing adapter counts as off.
        nfcOriginalState = isNfcUse();
        if (!nfcOriginalState) {
            CitLog.d(TAG, "*** NFC is disable ,now will enable ***");
            if (nfcAdapter != null) {
                nfcAdapter.enable();
            }
            // The 2 s delay gives the adapter time to come up before initNFCFunc checks isNfcUse;
            // if it is still off at that point, the test is reported as failed.
            handler.sendEmptyMessageDelayed(MSG_INIT_NFC_FUNC, 2*1000);
        } else {
            handler.sendEmptyMessage(MSG_INIT_NFC_FUNC);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        CitLog.d(TAG, "**** onResume ****");
        // The flag is cleared before reposting, so each pause with a queued message leads to
        // exactly one repost.
        if (mInitPending) {
            mInitPending = false;
            handler.sendEmptyMessage(MSG_INIT_NFC_FUNC);
        }
    }

    private void initNFCFunc() {
        boolean isOpen = isNfcUse();
        if (!isOpen) {
            CitLog.e(TAG, "NFC IS NO USE");
            mTestPanelTextView.setText(R.string.nfc_disable_tip);
            mIsPass = false;
            nfcCheckFail();
        } else {
            // After a pass, the tag listing is kept on screen instead of being replaced by the
            // tip.
            if (!mIsPass) {
                mTestPanelTextView.setText(R.string.cit_nfc_check_tip);
            }
        }

        // Dispatch is requested even after the disabled branch above; only a missing adapter skips
        // it.
        if (nfcAdapter != null) {
            // The NFC adapter will give us a tag as soon as it's discovered.
            // When that happens we'll send the intent to our onNewIntent() method below.
            CitLog.d(TAG, "** check nfcAdapter != null,will enableForegroundDispatch ***");
            // Android requires foreground dispatch to be enabled on the main thread while the
            // activity is in the foreground, so this runs from the handler message.
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                    mFilters, mTechLists);
        } else {
            CitLog.e(TAG, "** check nfcAdapter == null ***");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CitLog.d(TAG, "**** onPause event ****");
        // A message still queued at pause is dropped so dispatch is not started while paused, and
        // mInitPending tells onResume to post it again.
        if (handler.hasMessages(MSG_INIT_NFC_FUNC)) {
            handler.removeMessages(MSG_INIT_NFC_FUNC);
            mInitPending = true;
        }
        if (nfcAdapter != null) {
            CitLog.d(TAG, "**** will exec disableForegroundDispatch ****");
            // Foreground dispatch must be released while the activity is paused; onResume enables
            // it again only when the init message was still pending.
            nfcAdapter.disableForegroundDispatch(this);
        }

    }

    @Override
    public String getClassName() {
        return CitNfcCheckActivity.class.getName();
    }

    @Override
    public String getDescription() {
        return CitApplication.getApp().getString(R.string.cit_nfc_check_title);
    }

    /**
     * Returns the same string resource as getDescription, shown as the initial panel text.
     */
    public String  getItemTitle(){
        return CitApplication.getApp().getString(R.string.cit_nfc_check_title);
    }

    @Override
    protected String getSummary(Context context) {
        return context.getString(R.string.cit_nfc_check_summary);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cit_bt_init_nfc:
                CitLog.d(TAG, "**** click nfc test init button ****");
                // The button is hidden right after, so initNfc runs at most once per activity
                // instance.
                initNfc();
                mTestPanelTextView.setText(R.string.cit_nfc_check_tip);
                mBtInitNFC.setVisibility(View.GONE);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * Read NFC content
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only NDEF and tech discovery intents count as a read; any other new intent is logged and
        // ignored.
        if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            CitLog.e(TAG, "**** onNewIntent event,action is not ACTION_NDEF_DISCOVERED or ACTION_TECH_DISCOVERED****");
            return;
        }
        CitLog.d(TAG, "**** onNewIntent event,get NFC info ****");
        mIsPass = true;
        // Each entry of getTechList is a full class name. For an NfcA tag, for example, the panel
        // reads "NFC test PASS:", then "found card:", then "android.nfc.tech.NfcA", each on its
        // own line.
        Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        StringBuilder sb = new StringBuilder();
        sb.append("NFC test PASS:\n");
        sb.append("found card:" + "\n");
        String[] techList = detectedTag.getTechList();
        for (String str : techList) {
            sb.append(str + "\n");
            CitLog.d(TAG, "\t\t\t\t\t\t\tfound:" + str);
        }

        setPassButtonEnable(true);
        mTestPanelTextView.setText(sb.toString());
        nfcCheckSucess();
    }

    /**
     * Empty hooks: onNewIntent calls this one after a tag is read, and initNFCFunc calls
     * nfcCheckFail when NFC is off; subclasses can override them to act on the result.
     */
    protected void nfcCheckSucess() {
    }

    protected void nfcCheckFail() {
    }

    @Override
    protected int getSubContentView() {
        return R.layout.cit_nfc_check;
    }

    @Override
    protected void onDestroy() {
        CitLog.d(TAG, "**** onDestroy event ****");
        mIsPass = false;
        super.onDestroy();
        // NFC is turned off only if it was off when initNfc ran. If the button was never clicked,
        // nfcOriginalState is still false but nfcAdapter is null, so nothing is disabled.
        if (!nfcOriginalState) {
            CitLog.d(TAG, "*** on the start, NFC is disable ,now will disable ***");
            if (nfcAdapter != null) {
                nfcAdapter.disable();
            }
        }
    }
}
