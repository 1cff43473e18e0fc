package com.miui.cit;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's AudioManager as a phone's acts: setParameters takes any "k=v;k=v" string, with or
 * without the trailing ';' (a phone's HAL ignores what it does not know), and getParameters
 * answers "k=v" for a key set before and "" for an unknown one, where Robolectric's rejects the
 * first and answers null. Registered for every test in robolectric.properties.
 */
@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {
    @Implementation
    @Override
    protected void setParameters(String keyValuePairs) {
        for (String pair : keyValuePairs.split(";")) {
            if (pair.split("=", -1).length == 2) {
                super.setParameters(pair + ";");
            }
        }
    }

    @Implementation
    @Override
    protected String getParameters(String keys) {
        List<String> known = new ArrayList<>();
        for (String key : keys.split(";")) {
            if (getParameter(key) != null) {
                known.add(key + "=" + getParameter(key));
            }
        }
        return String.join(";", known);
    }
}
