/*
 * Decodes an OEM hook response by the what code of the stored message. A get reply is read as four
 * native-order ints, kept in the activity's static fields, and each turned into text through the
 * activity's lookup arrays. A set reply is read as a result int and an error int and only logged.
 * Any other code is just logged with the type given at construction.
 */
package com.miui.cit.auxiliary;

import android.os.Message;
import android.util.Log;

import com.miui.cit.modem.CitRfAntMainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import r0.OemHookCallback;

/**
 * Reply of the modem RF antenna screen's ASDIV requests, decoded by the what code of the Message
 * it was built with (5 get status, 6 set status); results go to the screen's static fields and
 * text views.
 */
public class QcRilCallback extends OemHookCallback {
    private static final String LOG_TAG = "CitRfAntMainActivity";
    private final CitRfAntMainActivity mActivity;
    /**
     * Public and mutable. The switch reads it on every response, so replacing it changes how later
     * replies are decoded.
     */
    public Message mMsg;
    private final int mType;

    public QcRilCallback(CitRfAntMainActivity activity, Message msg, int type) {
        super(msg);
        mActivity = activity;
        mMsg = msg;
        mType = type;
    }

    @Override
    public void onOemHookResponse(byte[] response, int phoneId) {
        switch (mMsg.what) {
            case 5:
                // The reply needs at least 16 bytes, read in native order as tech, carrier,
                // antenna config and band, or getInt throws. A null response throws when it is
                // wrapped.
                ByteBuffer byteBuf = ByteBuffer.wrap(response);
                byteBuf.order(ByteOrder.nativeOrder());
                // These are static fields, so each reply overwrites the values any earlier reply
                // left for every reader.
                CitRfAntMainActivity.tech_id = byteBuf.getInt();
                CitRfAntMainActivity.carrier_id = byteBuf.getInt();
                CitRfAntMainActivity.ant_config = byteBuf.getInt();
                CitRfAntMainActivity.band_id = byteBuf.getInt();
                // Local copies keep the range checks below working on the values just read.
                int techId = CitRfAntMainActivity.tech_id;
                int bandId = CitRfAntMainActivity.band_id;
                int carrierId = CitRfAntMainActivity.carrier_id;
                switch (CitRfAntMainActivity.ant_config) {
                    case 0:
                        mActivity.AntennaGetResult.setText("asdiv disabled");
                        break;
                    case 1:
                        mActivity.AntennaGetResult.setText("asdiv enabled");
                        break;
                    case 2:
                        mActivity.AntennaGetResult.setText("pos 0");
                        break;
                    case 3:
                        mActivity.AntennaGetResult.setText("pos 1");
                        break;
                    default:
                        mActivity.AntennaGetResult.setText("not valid result");
                        break;
                }
                // Tech ids 0 to 10 index the tech names directly, and anything else shows not
                // valid result.
                if (techId >= 0 && techId <= 10)
                    mActivity.AntennaGetTechResult.setText(CitRfAntMainActivity.mAsdivTech[techId]);
                else
                    mActivity.AntennaGetTechResult.setText("not valid result");
                // Band ids fall into fixed ranges, and each range maps to its own table after its
                // start is subtracted. For example, 125 lies in 120 to 169 and shows
                // mAsdivLteBand[5], and 178 shows mAsdiv5gBand[2]. Ids in the gaps, such as 30 or
                // 100, show not valid result.
                if (bandId >= 0 && bandId <= 19)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivCdmaBand[bandId]);
                else if (bandId >= 40 && bandId <= 48)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivGsmBand[bandId - 40]);
                else if (bandId >= 80 && bandId <= 90)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivWcdmaBand[bandId - 80]);
                else if (bandId >= 110 && bandId <= 119)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivWlanBand[bandId - 110]);
                else if (bandId >= 120 && bandId <= 169)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivLteBand[bandId - 120]);
                else if (bandId >= 170 && bandId <= 175)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdivTdsBand[bandId - 170]);
                else if (bandId >= 176 && bandId <= 179)
                    mActivity.AntennaGetBandResult.setText(CitRfAntMainActivity.mAsdiv5gBand[bandId - 176]);
                else
                    mActivity.AntennaGetBandResult.setText("not valid result");
                // Carrier ids 0 to 32 index the carrier names directly.
                if (carrierId >= 0 && carrierId <= 32)
                    mActivity.AntennaGetCarrierResult.setText(CitRfAntMainActivity.mAsdivCarrier[carrierId]);
                else
                    mActivity.AntennaGetCarrierResult.setText("not valid result");
                Log.d(LOG_TAG, "asdiv get result current tech is :" + techId + "current carrir is:"
                        + carrierId + "current ant pos is:" + CitRfAntMainActivity.ant_config
                        + "current band is :" + bandId);
                // The sub shown is 0 for tech ids 0 to 5 and 1 for 6 to 10; for example, tech 7
                // shows 1. Ids outside 0 to 10 show not valid result.
                if (techId >= 0 && techId <= 5)
                    mActivity.AntennaGetSubResult.setText("0");
                else if (techId > 5 && techId <= 10)
                    mActivity.AntennaGetSubResult.setText("1");
                else
                    mActivity.AntennaGetSubResult.setText("not valid result");
                break;
            case 6:
                // A set reply needs at least two native-order ints, the result and the error. They
                // go to static fields and the log, and no view is updated.
                ByteBuffer byteBuf1 = ByteBuffer.wrap(response);
                byteBuf1.order(ByteOrder.nativeOrder());
                CitRfAntMainActivity.SetReqResult = byteBuf1.getInt();
                CitRfAntMainActivity.SetReqError = byteBuf1.getInt();
                Log.d(LOG_TAG, "set asdiv state result is" + CitRfAntMainActivity.SetReqResult
                        + ", error is : " + CitRfAntMainActivity.SetReqError);
                break;
            default:
                // Other what codes only log the code and the type given at construction.
                Log.d(LOG_TAG, "return msg id is" + mMsg.what + " (" + mType + ")");
                break;
        }
    }
}
