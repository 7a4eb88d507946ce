/*
 * Checks the equalizer screen's sliders. Each slider maps progress 0..3000 onto band levels
 * -1500..1500, keeps its progress in shared preferences, gets it back when the screen reopens, and
 * passes the levels to the pads through Equalizers. ThreeBandEqualizer reports three bands but
 * keeps DeviceEqualizer's range and levels, to stand for a device with fewer bands than sliders.
 */
package com.velvivan.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;

import com.velvivan.drum.fragment.DrumFragment;
import com.velvivan.drum.fragment.SettingFragment;
import com.velvivan.drum.utils.Equalizers;
import com.velvivan.drum.utils.VerticalSeekBar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

public class EqualizerTest extends DrumAppTest {
    /**
     * SLIDERS and KEYS are both indexed by band, from 0 to 4.
     */
    private static final int[] SLIDERS = {R.id.verticalSeekbar12, R.id.verticalSeekbar1, R.id.verticalSeekbar2,
            R.id.verticalSeekbar3, R.id.verticalSeekbar4};
    private static final String[] KEYS = {"saveprogressbarfirst", "saveprogressbarsecond", "saveprogressbarthirds",
            "saveprogressbarfourth", "saveprogressbarfive"};

    @Implements(Equalizer.class)
    public static class ThreeBandEqualizer extends DeviceEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            if (parameter.order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_NUM_BANDS) {
                // A two-byte reply holding the short 3; rewind puts the position back at 0.
                ByteBuffer value = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort((short) 3);
                value.rewind();
                return Optional.of(value);
            }
            return super.getDefaultParameter(parameter);
        }
    }

    private VerticalSeekBar slider(int band) {
        return activity.findViewById(SLIDERS[band]);
    }

    @Test
    public void slidersSetKeepAndRestoreTheBandsThatReachThePads() {
        openDrumScreen();
        click(R.id.imv_setting);
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        for (short band = 0; band < 5; band++) {
            // The range -1500..1500 spans 3000, which is the slider's max.
            assertEquals(3000, slider(band).getMax());
            slider(band).setProgress(1000 + 100 * band);
            // The level is the progress minus 1500: band 2 at 1200 gives -300.
            assertEquals(-500 + 100 * band, Equalizers.getBandLevel(band));
            assertEquals(1000 + 100 * band, prefs.getInt(KEYS[band], -1));
        }
        // Back from the equalizer screen leads to the drum screen.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof DrumFragment);
        click(R.id.imv_setting);
        for (short band = 0; band < 5; band++) {
            assertEquals(1000 + 100 * band, slider(band).getProgress());
        }
        activity.onBackPressed();
        idle();
        // A pad tap makes a new equalizer for its player, so the levels read below must come from
        // what the screen saved.
        click(R.id.imv_first);
        for (short band = 0; band < 5; band++) {
            assertEquals(-500 + 100 * band, Equalizers.getBandLevel(band));
        }
    }

    @Test
    public void draggingASliderUpwardRaisesIt() {
        openDrumScreen();
        click(R.id.imv_setting);
        VerticalSeekBar bar = slider(1);
        // Gives the bar a size of 40 by 300, so each pixel of height is worth 10 of progress.
        bar.layout(0, 0, 40, 300);
        // At the bottom edge, y 300, progress is 0; at y 225 it is 3000 - 2250 = 750; at y 0 it is
        // the full 3000.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 300, 0));
        assertEquals(0, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 225, 0));
        assertEquals(750, bar.getProgress());
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 0, 0));
        assertEquals(3000, bar.getProgress());
    }

    @Test
    @Config(shadows = ThreeBandEqualizer.class)
    public void anEqualizerWithThreeBandsGetsThreeWorkingSliders() {
        openDrumScreen();
        click(R.id.imv_setting);
        assertTrue(shown() instanceof SettingFragment);
        // Slider 2 still maps to the third band, the last one this equalizer has.
        slider(2).setProgress(1000);
        assertEquals(-500, Equalizers.getBandLevel((short) 2));
    }
}
