/*
 * Picks audio resource ids and label string ids for the two test voices. The choice depends on the
 * parity of a random number and on whether the compat object from CompateMgr reports a global
 * version.
 */
package com.miui.cit.audio;

import com.miui.cit.R;
import com.miui.cit.compate.Compate;
import com.miui.cit.manager.CompateMgr;
import com.miui.cit.utils.CitUtils;
import com.orhanobut.logger.Logger;

public class AudioHelper {

  private static final String TAG = AudioHelper.class.getSimpleName();

  /**
   * Returns -1 when the random number is zero or negative. Otherwise an even number such as 4
   * takes the voice 2 id and an odd number such as 7 takes the voice 3 id.
   */
  public static int getAudioFileId() {
    int fileId = -1;
    int number = CitUtils.getRandomNumber();
    if (number <= 0) {
      return fileId;
    }

    if (number % 2 == 0) {
      fileId = getVoice2DefVoiceId();
      Logger.t(TAG).i("voice_boy");
    } else {
      fileId = getVoice3DefVoiceId();
      Logger.t(TAG).i("voice_gril_chinese");
    }

    return fileId;

  }

  public static int getVoice2DefVoiceId() {
    return 0;
  }

  public static int getVoice3DefVoiceId() {
    Compate compate = CompateMgr.getCompate("compate_type");
    boolean isGlobal = compate.isGlobalVersion();
    return isGlobal ? 0 : 0;
  }

  /**
   * Global builds get radio_gril and all others get radio_english.
   */
  public static int getVoice2StringId() {
    Compate compate = CompateMgr.getCompate("compate_type");
    boolean isGlobal = compate.isGlobalVersion();
    return isGlobal ? (R.string.radio_gril) : (R.string.radio_english);
  }

  public static int getVoice3StringId() {
    Compate compate = CompateMgr.getCompate("compate_type");
    boolean isGlobal = compate.isGlobalVersion();
    return isGlobal ? (R.string.radio_boy) : (R.string.radio_chinese);
  }
}
