/*
 * Builds the audio test menu from a fixed list of test screen class names, changed for one
 * product. getMenuList copies the names and swaps the headset button check when the product name
 * contains "raphael". It then wraps the names into menu items, keeps them in mResultList and
 * returns them.
 */
package com.miui.cit.home;

import android.os.SystemProperties;
import android.util.Log;

import com.miui.cit.audio.BackMicActivity;
import com.miui.cit.audio.CitAudioCaliSelfFastTestActivity;
import com.miui.cit.audio.CitAudioLBBackMicToSpeakerActivity;
import com.miui.cit.audio.CitAudioLBFrontMicToSpeakerActivity;
import com.miui.cit.audio.CitAudioLBMainMicToEarpieceActivity;
import com.miui.cit.audio.CitAudioLBMainMicToSpeakerActivity;
import com.miui.cit.audio.CitAudioLBPhonecallActivity;
import com.miui.cit.audio.CitAudioLBTopMicToSpeakerActivity;
import com.miui.cit.audio.CitBottomSpeakerActivity;
import com.miui.cit.audio.CitHeadsetButton2CheckActivity;
import com.miui.cit.audio.CitHeadsetButtonCheckActivity;
import com.miui.cit.audio.CitHeadsetLoopbackCheckActivity;
import com.miui.cit.audio.CitHeadsetPlugDetectActivity;
import com.miui.cit.audio.CitHeadsetPullDetectActivity;
import com.miui.cit.audio.CitTopSpeakerActivity;
import com.miui.cit.audio.FrontMicActivity;
import com.miui.cit.audio.HeadsetActivity;
import com.miui.cit.audio.MainMicActivity;
import com.miui.cit.audio.ReceiverActivity;
import com.miui.cit.audio.SpeakerActivity;
import com.miui.cit.audio.TopMicActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioMenuList extends MenuList {
    private static final String TAG = AudioMenuList.class.getSimpleName();
    private static String[] mMenuArray = null;

    static {
        // Fully qualified class names, 20 in all, in the order they are passed to wrappMenuList.
        mMenuArray = new String[] {
                CitAudioLBBackMicToSpeakerActivity.class.getName(),
                CitAudioLBFrontMicToSpeakerActivity.class.getName(),
                CitAudioLBMainMicToEarpieceActivity.class.getName(),
                CitAudioLBMainMicToSpeakerActivity.class.getName(),
                CitAudioLBTopMicToSpeakerActivity.class.getName(),
                CitAudioLBPhonecallActivity.class.getName(),

                CitHeadsetLoopbackCheckActivity.class.getName(),
                CitHeadsetPlugDetectActivity.class.getName(),
                CitHeadsetPullDetectActivity.class.getName(),

                ReceiverActivity.class.getName(),
                SpeakerActivity.class.getName(),
                MainMicActivity.class.getName(),
                TopMicActivity.class.getName(),
                FrontMicActivity.class.getName(),
                BackMicActivity.class.getName(),
                HeadsetActivity.class.getName(),
                CitHeadsetButton2CheckActivity.class.getName(),

                CitAudioCaliSelfFastTestActivity.class.getName(),
                CitTopSpeakerActivity.class.getName(),
                CitBottomSpeakerActivity.class.getName(),
        };
    }
    @Override
    public List<HomeMenuItem> getMenuList() {
        // The superclass call runs first and its return value is ignored; the returned list comes
        // only from the wrap below.
        super.getMenuList();

        // A new mutable copy on each call, so the swap below never changes the shared static
        // array.
        List<String> tempMenuList = new ArrayList<String>();
        for(String audioItem:mMenuArray){
            tempMenuList.add(audioItem);
        }
        
        // Read on every call; an unset property comes back as an empty string, which matches no
        // product.
        String productName =
                SystemProperties.get("ro.product.name");
        Log.d(TAG, "The phone product name is: "+productName);
        if(productName.contains("raphael")){
            // The swap keeps the count at 20 but moves the button check from 17th place to 20th,
            // after the bottom speaker test, because the replacement is appended.
            tempMenuList.remove(CitHeadsetButton2CheckActivity.class.getName());
            tempMenuList.add(CitHeadsetButtonCheckActivity.class.getName());
        }

        // Stored as well as returned, so the field holds the list from the latest call.
        mResultList = wrappMenuList(tempMenuList);
        return mResultList;
    }
}
