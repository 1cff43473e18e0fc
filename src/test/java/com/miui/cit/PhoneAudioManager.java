/*
 * Replaces Robolectric's audio parameter handling with phone-like parsing. It stores into the map
 * the parent shadow keeps, so the values screens set can be read back by tests.
 */
package com.miui.cit;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's AudioManager as a phone's acts: setParameters takes any "k=v;k=v" string, with or
 * without the trailing ';' and with an empty value ("mic_mode="), where Robolectric's rejects
 * both (a phone's HAL ignores what it does not know), and getParameters
 * answers "k=v" for a key set before and "" for an unknown one, where Robolectric's rejects the
 * first and answers null. Registered for every test in robolectric.properties.
 */
@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        // The parent's private map is read by reflection, so getParameter in getParameters sees
        // what is written here.
        Map<String, String> parameters = ReflectionHelpers.getField(this, "parameters");
        // String.split drops trailing empty pieces, so "k=v;" gives just "k=v".
        for (String pair : keyValuePairs.split(";")) {
            // Limit -1 keeps an empty value, so "mic_mode=" splits into "mic_mode" and "". A piece
            // without exactly one '=' is skipped.
            String[] keyValue = pair.split("=", -1);
            if (keyValue.length == 2) {
                parameters.put(keyValue[0], keyValue[1]);
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        List<String> known = new ArrayList<>();
        // Unknown keys are left out. Asking only for unknown keys joins to "", and "a;b" with both
        // set gives "a=1;b=2".
        for (String key : keys.split(";")) {
            if (getParameter(key) != null) {
                known.add(key + "=" + getParameter(key));
            }
        }
        return String.join(";", known);
    }
}
