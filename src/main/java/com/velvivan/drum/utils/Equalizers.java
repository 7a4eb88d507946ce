package com.velvivan.drum.utils;

import android.media.audiofx.Equalizer;

import java.util.HashMap;
import java.util.Map;

/**
 * One equalizer at a time, tied to the audio session of the latest player. The band levels kept
 * by savePrefs are applied to every new equalizer.
 */
public class Equalizers {
    private static Equalizer equalizer;
    private static final Map<Short, Short> savedLevels = new HashMap<>();

    public static void initEq(int audioSessionId) {
        if (equalizer != null) {
            equalizer.release();
        }
        equalizer = new Equalizer(0, audioSessionId);
        for (Map.Entry<Short, Short> level : savedLevels.entrySet()) {
            equalizer.setBandLevel(level.getKey(), level.getValue());
        }
    }

    /**
     * The equalizer screen's form of initEq; its sliders are set up by the screen itself.
     */
    public static void initEqb(VerticalSeekBar seekBar, int audioSessionId) {
        initEq(audioSessionId);
    }

    public static void savePrefs(short band, short level) {
        savedLevels.put(band, level);
    }

    public static void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
    }

    public static short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    public static short[] getBandLevelRange() {
        return equalizer.getBandLevelRange();
    }

    public static short getBandLevel(short band) {
        return equalizer.getBandLevel(band);
    }

    public static void setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
    }
}
