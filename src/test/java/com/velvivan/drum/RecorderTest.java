/*
 * Checks recording and playback on the drum screen. The record button starts, pauses and resumes a
 * recording into an electronic-drum folder while a timer counts seconds, stop saves it, and play
 * plays the saved file with pause, resume and completion. Back stops both recording and playback,
 * and the equalizer button ends playback and the timer.
 */
package com.velvivan.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.velvivan.drum.fragment.DrumFragment;
import com.velvivan.drum.fragment.SettingFragment;
import com.velvivan.drum.utils.AMRAudioRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class RecorderTest extends DrumAppTest {
    private TextView time;

    @Before
    public void openDrumScreenWithTwoSecondClips() {
        // Runs after the base class's @Before and replaces its 500 ms clips with 2000 ms ones
        // before any drum screen player is made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        openDrumScreen();
        time = activity.findViewById(R.id.txt_time);
    }

    /** Lets the given time pass, and a little more, so that ticks due at its end have run. */
    private void wait(int millis) {
        // The extra 100 ms lets a tick due exactly at the end run, so waiting 2000 ms after
        // starting shows 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
    }

    private MediaPlayer recordStopAndPlay() {
        click(R.id.imv_records);
        wait(1600);
        click(R.id.imv_stop_records);
        click(R.id.imv_play_records);
        // Play made the newest player, the one reading the saved file.
        return players.get(players.size() - 1);
    }

    @Test
    public void recordCountsPausesAndResumes() {
        click(R.id.imv_records);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "electronic-drum").isDirectory());
        assertEquals(R.mipmap.record_on_button, shownImage(R.id.imv_records));
        assertEquals("00:00", time.getText().toString());
        wait(2000);
        assertEquals("00:02", time.getText().toString());
        click(R.id.imv_records);
        assertEquals("Audio recording pause.", ShadowToast.getTextOfLatestToast());
        wait(2000);
        // While paused, the timer stays at 00:02; after resuming, one more second gives 00:03.
        assertEquals("00:02", time.getText().toString());
        click(R.id.imv_records);
        assertEquals("Audio recording resume.", ShadowToast.getTextOfLatestToast());
        wait(1000);
        assertEquals("00:03", time.getText().toString());
    }

    @Test
    public void stopSavesTheRecordingOnlyAfterOne() {
        // With nothing recorded, stop only shows a toast.
        click(R.id.imv_stop_records);
        assertEquals("please record Audio.", ShadowToast.getTextOfLatestToast());
        click(R.id.imv_records);
        wait(800);
        click(R.id.imv_stop_records);
        assertEquals("Audio recording save successfully.", ShadowToast.getTextOfLatestToast());
        // Saving resets the timer.
        assertEquals("00:00", time.getText().toString());
    }

    @Test
    public void playPlaysTheSavedRecordingPausesAndCompletes() throws Exception {
        click(R.id.imv_play_records);
        assertEquals("Please Record and Save.", ShadowToast.getTextOfLatestToast());
        MediaPlayer player = recordStopAndPlay();
        // The path is held in DataSource's private dataSource field, which is read by reflection.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        String path = (String) source.get(shadowOf(player).getDataSource());
        assertTrue(path, path.contains("/electronic-drum/") && path.endsWith(".amr"));
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.play_on_button, shownImage(R.id.imv_play_records));
        wait(1000);
        assertEquals("00:01", time.getText().toString());
        click(R.id.imv_play_records);
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.play_off_button, shownImage(R.id.imv_play_records));
        click(R.id.imv_play_records);
        assertTrue(player.isPlaying());
        // The 2000 ms clip has less than a second left, so waiting 2000 ms runs it to completion,
        // which shows a toast and resets the timer.
        wait(2000);
        assertEquals("complete song", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", time.getText().toString());
    }

    @Test
    public void stopDuringPlaybackEndsIt() {
        MediaPlayer player = recordStopAndPlay();
        // As on a device, a call that the player's state doesn't allow fails.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(R.id.imv_stop_records);
        // Stop releases the playing player and shows a toast, and the screen can still open the
        // equalizer afterwards.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("please play Audio.", ShadowToast.getTextOfLatestToast());
        click(R.id.imv_setting);
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void backStopsTheRecordingAndThePlayback() throws Exception {
        click(R.id.imv_records);
        // The recorder is private to DrumFragment, so it is read by reflection.
        Field field = DrumFragment.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        AMRAudioRecorder recorder = (AMRAudioRecorder) field.get(shown());
        activity.onBackPressed();
        idle();
        // Back stopped the recording, and 1.6 s later the timer still reads 00:00, so its ticks no
        // longer run.
        assertFalse(recorder.isRecording());
        wait(1600);
        assertEquals("00:00", time.getText().toString());
        // Back led home, so start opens the drum screen again before a new recording is played.
        click(R.id.imv_start);
        MediaPlayer player = recordStopAndPlay();
        activity.onBackPressed();
        idle();
        // Back also releases the playback player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void settingsStopsPlaybackAndTimerAndOpensTheEqualizer() {
        MediaPlayer player = recordStopAndPlay();
        click(R.id.imv_setting);
        // Opening the equalizer releases the player and leaves the timer at 00:00.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        wait(1600);
        assertEquals("00:00", time.getText().toString());
        assertTrue(shown() instanceof SettingFragment);
    }
}
