/*
 * Reads three rule blocks (audio, fingerprint and mic) from the rules XML resource using one
 * shared parser, and can dump each block to the log. Each parser continues from where the previous
 * one stopped, so a block is found only if it appears after the blocks read before it. Only the
 * audio list has a getter.
 */
package com.miui.cit.xmlconfig;

import com.miui.cit.CitLog;
import com.miui.cit.R;
import com.miui.cit.xmlconfig.model.AudioRuleItem;
import com.miui.cit.xmlconfig.parse.AudioParse;
import com.miui.cit.xmlconfig.parse.FpParse;
import com.miui.cit.xmlconfig.parse.MicParse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RulesConfig extends AbXmlConfig {

    private static final String TAG = RulesConfig.class.getSimpleName();

    private List<AudioRuleItem> mAudioList;
    private List<AudioRuleItem> mFpList;
    private List<AudioRuleItem> mMicList;

    @Override
    protected int getXmlName() {
        return R.xml.rules;
    }


    @Override
    protected void parseXml(XmlPullParser xmlPullParser) {

        // AudioParse returns while the parser sits on the start tag of the next rule, and FpParse
        // reads that tag as its first event. If the audio block is missing or comes last, the
        // parser is already at the end of the document and the later lists stay null.
        mAudioList = new AudioParse().parse(xmlPullParser);
        mFpList = new FpParse().parse(xmlPullParser);
        mMicList = new MicParse().parse(xmlPullParser);
    }

    @Override
    public String description() {
        return "rules_config_xml";
    }


    @Override
    public void toStringXml() {
        // Each list is null when its block was not found, hence these checks.
        if (mAudioList != null){
            CitLog.i(TAG, AudioParse.AUDIO_TAG_ATTR_VALUE);
            for (AudioRuleItem item : mAudioList) {
                // micArray is never null for audio items because AudioParse substitutes an empty
                // list.
                CitLog.d(TAG, "type:" + item.type + ",,,productName:" + item.aliasName
                        + ",,,calibrate_type:" + item.calibrateType + ",,,product_name:" + item.productName + ",,,mic_array:" + item.micArray.toString());
            }
        }
        if (mFpList != null){
            CitLog.i(TAG, FpParse.FP_TAG_ATTR_VALUE);
            for (AudioRuleItem item : mFpList) {
                CitLog.d(TAG, "type:" + item.type + ",,,productName:" + item.productName + ",,,calibrate_type:" + item.calibrateType);
            }
        }
        if (mMicList != null){
            CitLog.i(TAG, MicParse.MIC_TAG_ATTR_VALUE);
            for (AudioRuleItem item : mMicList) {
                CitLog.d(TAG, "type:" + item.type + ",,,productName:" + item.productName + ",,,calibrate_type:" + item.calibrateType);
            }
        }
    }

    public List<AudioRuleItem> getAudioList() {
        return mAudioList;
    }
}
