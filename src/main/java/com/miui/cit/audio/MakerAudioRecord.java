/*
 * Looks the method up on every call and logs a warning when lookup or invocation fails; an
 * exception thrown inside the method arrives wrapped as a ReflectiveOperationException and is
 * caught the same way.
 */
package com.miui.cit.audio;

import android.media.AudioRecord;
import android.util.Log;

/**
 * Reaches the maker's AudioRecord.setParameters(String) (absent from AOSP) by reflection; on a
 * device without it the call does nothing, as the mic then stays on its default routing.
 */
final class MakerAudioRecord {
    private MakerAudioRecord() {
    }

    static void setParameters(AudioRecord record, String keyValue) {
        try {
            AudioRecord.class.getMethod("setParameters", String.class).invoke(record, keyValue);
        } catch (ReflectiveOperationException e) {
            Log.w("CitAudioRecord", "AudioRecord.setParameters unavailable: " + keyValue);
        }
    }
}
