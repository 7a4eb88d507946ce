/*
 * Base for the app's Robolectric tests. Each test starts MainActivity on the home screen, keeps
 * every MediaPlayer created, and gets fixed device-like answers to equalizer parameter queries
 * through the DeviceEqualizer shadow. Subclasses drive the screens with click, which idles the
 * main looper so posted work runs, and read state through shown and shownImage. openDrumScreen
 * grants the drum screen's permissions before it taps start.
 */
package com.velvivan.drum;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.velvivan.drum.activity.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app from MainActivity, with every media source a 500 ms clip and a device-like
 * equalizer (levels -1500..1500, bands at 0 until set).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrumAppTest.DeviceEqualizer.class)
public abstract class DrumAppTest {
    protected Application application;
    protected MainActivity activity;
    /** Every MediaPlayer the app creates, the newest last. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter buffer starts with the parameter id, an int in native byte order.
            int id = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            if (id == Equalizer.PARAM_LEVEL_RANGE || id == Equalizer.PARAM_BAND_LEVEL) {
                ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
                // The band level reply carries only its first short, 0, because the limit below
                // cuts it to 2 bytes; the range reply keeps both shorts, -1500 then 1500.
                value.putShort((short) (id == Equalizer.PARAM_BAND_LEVEL ? 0 : -1500)).putShort((short) 1500);
                // Rewinding sets the position back to 0, so the reader starts at the first short.
                value.rewind();
                value.limit(id == Equalizer.PARAM_BAND_LEVEL ? 2 : 4);
                return Optional.of(value);
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Before
    public void startApp() {
        application = RuntimeEnvironment.getApplication();
        // Every data source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The create listener is set before the activity starts, so players made during startup
        // are kept as well.
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The image resource the ImageView with this id shows. */
    protected int shownImage(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start on the home screen, with the drum screen's permissions granted so Dexter asks no one. */
    protected void openDrumScreen() {
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.imv_start);
    }
}
