/*
 * Robolectric tests drive the drum app's screens through the base test's helpers (openDrumScreen,
 * click, shownImage) and then check the Android services the app touches. Pad taps are checked
 * against the MediaPlayer instances collected in players, the saved equalizer level and the
 * vibrator. The vibrate button's effect depends on whether notification policy access was granted
 * before the screen opens. The start button is checked by replaying the Dexter intent it fires and
 * reading the permissions that screen requests.
 */
package com.velvivan.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.karumi.dexter.DexterActivity;
import com.velvivan.drum.utils.Equalizers;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DrumPadsTest extends DrumAppTest {
    /**
     * PADS and SOUNDS are parallel arrays of eight entries each, so reordering one without the
     * other breaks the first test.
     */
    private static final int[] PADS = {R.id.imv_first, R.id.imv_second, R.id.imv_thirds, R.id.imv_forth,
            R.id.imv_five, R.id.imv_six, R.id.imv_seven, R.id.imv_eight};
    private static final int[] SOUNDS = {R.raw.kick, R.raw.snare, R.raw.hihat, R.raw.clap,
            R.raw.tom_low, R.raw.tom_high, R.raw.crash, R.raw.cowbell};

    /**
     * Returns the duration the shadow recorded for the most recent vibrate call, or 0 if none was
     * recorded.
     */
    private long lastVibration() {
        return shadowOf((Vibrator) application.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void eachPadPlaysItsOwnSoundWithVibrationAndTheSavedEqualizer() {
        openDrumScreen();
        // The level is saved before any tap, so every player's new equalizer has a stored value to
        // load.
        Equalizers.savePrefs((short) 1, (short) 300);
        for (int i = 0; i < PADS.length; i++) {
            // From the second tap on, band 1 is reset to 0 first, so the 300 read after the tap
            // can only come from the saved level being applied again.
            if (i > 0) {
                Equalizers.setBandLevel((short) 1, (short) 0);
            }
            click(PADS[i]);
            // The last entry in players is the player this tap created.
            MediaPlayer player = players.get(players.size() - 1);
            // The expected source is an android.resource URI built from the package and the raw
            // id, for example the kick id for the first pad.
            assertEquals(DataSource.toDataSource("android.resource://com.velvivan.drum/" + SOUNDS[i]),
                    shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
            // Each tap ties a new equalizer with the saved levels to the new player.
            assertEquals(300, Equalizers.getBandLevel((short) 1));
        }
        // Each tap releases every player of the taps before it.
        for (MediaPlayer old : players.subList(0, players.size() - 1)) {
            // Robolectric puts a player in END only after release().
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
        }
        // Vibrate mode was never switched on, so no pad tap vibrated.
        assertEquals(0, lastVibration());
    }

    @Test
    public void volumeButtonHidesAndShowsTheBarThatSetsTheMusicVolume() {
        openDrumScreen();
        SeekBar bar = activity.findViewById(R.id.seekBar);
        // The first tap hides the bar and switches the icon, and the second tap restores both.
        click(R.id.imv_volume);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(R.mipmap.volume_off, shownImage(R.id.imv_volume));
        click(R.id.imv_volume);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.mipmap.speaker, shownImage(R.id.imv_volume));
        AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // setProgress from code still reaches the change listener, so the assert shows the
        // listener applies the music volume without a touch by the user.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void vibrateTogglesRingerAndPadVibrationWithPolicyAccess() {
        // Access is granted before the screen opens, so tapping vibrate may change the ringer
        // mode.
        shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        openDrumScreen();
        click(R.id.imv_vibrate);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(R.mipmap.vibrate_on_button, shownImage(R.id.imv_vibrate));
        // With vibrate mode on, a pad tap vibrates for 90 ms.
        click(R.id.imv_first);
        assertEquals(90, lastVibration());
        click(R.id.imv_vibrate);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(R.mipmap.vibrate_off_button, shownImage(R.id.imv_vibrate));
    }

    @Test
    public void vibrateWithoutPolicyAccessOpensItsSettingsAndLeavesTheRinger() {
        // Policy access is left ungranted here.
        openDrumScreen();
        click(R.id.imv_vibrate);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(application).getNextStartedActivity().getAction());
        assertEquals("Permission Allow", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.RINGER_MODE_NORMAL,
                ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void openingTheDrumScreenAsksForMicrophoneAndStorage() {
        // The start button is tapped on the first screen, before the drum screen exists.
        click(R.id.imv_start);
        Intent dexter = shadowOf(application).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        // setup() runs the lifecycle, which makes Dexter issue its permission request.
        ActivityController<DexterActivity> asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        // The two lists are compared as sets, so request order is ignored but exactly these three
        // permissions must be asked for.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(shadowOf(asking.get()).getLastRequestedPermission().requestedPermissions)));
        // Closing Dexter's screen ends the request, so later tests can ask again.
        asking.destroy();
    }
}
