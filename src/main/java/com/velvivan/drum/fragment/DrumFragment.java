/*
 * A landscape drum pad screen: each of eight pad images plays a bundled raw sound through a fresh
 * MediaPlayer, vibrates for vibratetime milliseconds and hands the new audio session to
 * Equalizers, while a seek bar sets the music stream volume. A record, stop and play trio drives
 * an AMRAudioRecorder that writes under external storage and a second MediaPlayer that plays the
 * saved file back. The boolean flags isRecord, isSave, isplay and playbackStarted decide what each
 * of those taps does next. A one-second EasyTimer renders the mm:ss label during recording and
 * playback, and resetRecording zeroes it. onViewCreated must run first, since it binds every
 * control and creates the interstitial ad that onBack and the settings button show before
 * switching fragments.
 */
package com.velvivan.drum.fragment;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivan.drum.R;
import com.velvivan.drum.activity.MainActivity;
import com.velvivan.drum.utils.AMRAudioRecorder;
import com.velvivan.drum.utils.EasyTimer;
import com.velvivan.drum.utils.Equalizers;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DrumFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private View view;
    private TextView txt_time;
    /**
     * Seconds shown on the time label, shared by the recording and playback timers; each tick
     * renders it before adding one, and resetRecording sets it back to 0.
     */
    private int mRecordTimeInterval;
    /**
     * Label timer for the current recording or playback; replaced by each new take and each fresh
     * playback, and null after resetRecording.
     */
    private EasyTimer mAudioTimeLabelUpdater;
    private String saveRecorder;
    /**
     * Resource uri of the most recently tapped pad sound.
     */
    private Uri uri;
    /**
     * State of the record controls: isRecord once a record tap has happened, isSave after stop,
     * playbackStarted once the saved recording has been played, and isplay while a prepared
     * player exists.
     */
    private boolean isplay = false;
    private boolean isRecord = false;
    private boolean isSave = false;
    private boolean playbackStarted = false;
    /**
     * Player for pad sounds, replaced on every pad tap; recmediaPlayer below plays the saved
     * recording.
     */
    private MediaPlayer mediaPlayer;
    private MediaPlayer recmediaPlayer;
    private ImageView imv_first, imv_second, imv_thirds, imv_forth, imv_five, imv_six, imv_seven, imv_eight;
    private ImageView imv_volume, imv_vibrate, imv_setting, imv_records, imv_play_records, imv_stop_records;
    private AMRAudioRecorder mRecorder;
    private Vibrator vib;
    /**
     * Milliseconds passed to vibrate on each pad tap: 0 by default, 90 after the vibrate toggle
     * moves the ringer from normal to vibrate.
     */
    private int vibratetime;
    MainActivity activity;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    private VuMeterView mVuMeterView;
    /**
     * Passed to every VU meter stop and resume call; it is private and never assigned, so it stays
     * false.
     */
    private boolean mEnableAnimation;
    public InterstitialAd mInterstitialAd;
    private boolean isVibrate = false;
    /**
     * True while the volume seek bar is hidden; the volume button flips it.
     */
    private boolean checkValue = false;

    /**
     * Creates the ad object on the first call only and reuses it afterwards, then loads a request;
     * the close listener loads another so the next show has a fresh ad.
     */
    public void showInterstitial() {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullpage_id));
        }
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }

    /**
     * Only inflates the layout; controls are bound later in onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_drum, container, false);
        return view;
    }

    /**
     * Order matters: the permission request goes out, the screen is forced to landscape, controls
     * are bound through the activity, the ad is prepared, and only then is the VU meter looked up
     * and paused until a pad or playback resumes it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestStoragePermission();

        activity = (MainActivity) getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        init();

        showInterstitial();

        mVuMeterView = getActivity().findViewById(R.id.vumeter);
        mVuMeterView.pause();
    }

    /**
     * Sets the seek bar range to the device's maximum music volume and its position to the current
     * one, so progress maps one to one onto volume steps; with a maximum of 15 and a current
     * volume of 7 the bar sits at 7 of 15. Then registers this fragment as click listener on all
     * 14 image controls.
     */
    private void init() {

        volumeSeekbar = getActivity().findViewById(R.id.seekBar);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        volumeSeekbar.setOnSeekBarChangeListener(this);

        imv_first = getActivity().findViewById(R.id.imv_first);
        imv_second = getActivity().findViewById(R.id.imv_second);
        imv_thirds = getActivity().findViewById(R.id.imv_thirds);
        imv_forth = getActivity().findViewById(R.id.imv_forth);
        imv_five = getActivity().findViewById(R.id.imv_five);
        imv_six = getActivity().findViewById(R.id.imv_six);
        imv_seven = getActivity().findViewById(R.id.imv_seven);
        imv_eight = getActivity().findViewById(R.id.imv_eight);
        imv_volume = getActivity().findViewById(R.id.imv_volume);
        imv_vibrate = getActivity().findViewById(R.id.imv_vibrate);
        imv_setting = getActivity().findViewById(R.id.imv_setting);
        imv_records = getActivity().findViewById(R.id.imv_records);
        imv_play_records = getActivity().findViewById(R.id.imv_play_records);
        imv_stop_records = getActivity().findViewById(R.id.imv_stop_records);

        imv_first.setOnClickListener(this);
        imv_second.setOnClickListener(this);
        imv_thirds.setOnClickListener(this);
        imv_forth.setOnClickListener(this);
        imv_five.setOnClickListener(this);
        imv_six.setOnClickListener(this);
        imv_seven.setOnClickListener(this);
        imv_eight.setOnClickListener(this);
        imv_volume.setOnClickListener(this);
        imv_vibrate.setOnClickListener(this);
        imv_setting.setOnClickListener(this);
        imv_records.setOnClickListener(this);
        imv_play_records.setOnClickListener(this);
        imv_stop_records.setOnClickListener(this);
        txt_time = getActivity().findViewById(R.id.txt_time);
    }

    /**
     * On API 23 and up, opens the system notification policy access screen when access is missing;
     * the ringer changes in onClick are only tried once access is granted.
     */
    private void requestNotificationPolicyAccess() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Public entry point for leaving this screen; a stop that throws is ignored and the recorder
     * is dropped either way before MainFragment replaces this fragment.
     */
    public void onBack() {
        // mInterstitialAd is created in onViewCreated, so this must not run before the view
        // exists. The recorder, both players and the label timer end with this screen.
        mInterstitialAd.show();
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder = null;
        }
        if (recmediaPlayer != null) {
            recmediaPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        resetRecording();
        activity.setFragment(new MainFragment(), "MainFragment");
    }

    /**
     * Asks for audio recording and external storage read and write in a single request; setup in
     * onViewCreated goes on without waiting for the answer.
     */
    private void requestStoragePermission() {
        Dexter.withActivity(getActivity())
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // check if all permissions are granted
                if (report.areAllPermissionsGranted()) {
                }

                // check for permanent denial of any permission
                if (report.isAnyPermissionPermanentlyDenied()) {
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing shows the system dialog again without a custom explanation.
                token.continuePermissionRequest();
            }
        }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError error) {
            }
        }).onSameThread().check();
    }

    /**
     * Stops, resets and releases the previous pad player and returns a new unprepared one;
     * playAudio uses it only to dispose of the old player and releases the returned instance at
     * once.
     */
    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return new MediaPlayer();
    }

    /**
     * Dispatches every registered image control by view id; the first eight ids only differ in
     * which raw sound they play.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_first:
                // The last path segment is the sound's raw resource id.
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.kick);
                playAudio(uri);
                break;
            case R.id.imv_second:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.snare);
                playAudio(uri);
                break;
            case R.id.imv_thirds:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.hihat);
                playAudio(uri);
                break;
            case R.id.imv_forth:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.clap);
                playAudio(uri);
                break;
            case R.id.imv_five:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tom_low);
                playAudio(uri);
                break;
            case R.id.imv_six:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.tom_high);
                playAudio(uri);
                break;
            case R.id.imv_seven:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.crash);
                playAudio(uri);
                break;
            case R.id.imv_eight:
                uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.cowbell);
                playAudio(uri);
                break;
            // Showing or hiding the bar changes only the control and its icon, never the stream
            // volume itself.
            case R.id.imv_volume:
                if (checkValue == true) {
                    volumeSeekbar.setVisibility(View.VISIBLE);
                    imv_volume.setImageResource(R.mipmap.speaker);
                    checkValue = false;
                } else {
                    volumeSeekbar.setVisibility(View.INVISIBLE);
                    imv_volume.setImageResource(R.mipmap.volume_off);
                    checkValue = true;
                }
                break;
            case R.id.imv_vibrate:
                // The toggle follows the current ringer mode, not a stored flag: normal becomes
                // vibrate with 90 ms pad vibration, and any other mode, silent included, becomes
                // normal with 0 ms.
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // May send the user to the settings screen first; the check below then reads
                    // whatever access is in force at this moment.
                    requestNotificationPolicyAccess();
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                            imv_vibrate.setImageResource(R.mipmap.vibrate_on_button);
                            am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            vibratetime = 90;
                        } else {
                            imv_vibrate.setImageResource(R.mipmap.vibrate_off_button);
                            vibratetime = 0;
                            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

                        }
                    } else {
                        // Shown when policy access is still missing, so the ringer is left
                        // unchanged.
                        Toast.makeText(activity, "Permission Allow", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //java code for version < MarshMallow :
                    AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                    if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        imv_vibrate.setImageResource(R.mipmap.vibrate_on_button);
                        vibratetime = 90;
                        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    } else {
                        imv_vibrate.setImageResource(R.mipmap.vibrate_off_button);
                        vibratetime = 0;
                        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }
                }
                break;
            case R.id.imv_setting:
                // Leaving for settings tears down the same things onBack does: ad shown, meter
                // stopped, recorder stopped, both players released and the label reset.
                mInterstitialAd.show();
                mVuMeterView.stop(mEnableAnimation);

                if (mRecorder != null) {
                    // A stop right after start fails, as on the stop button.
                    try {
                        if (mRecorder.isRecording()) {
                            mRecorder.stop();
                            mRecorder = null;
                        } else {
                            mRecorder.stop();
                            mRecorder = null;
                        }
                    } catch (RuntimeException e) {
                        mRecorder = null;
                    }
                }

                // Both branches stop and release, so a player is torn down whether or not it is
                // currently playing.
                if (recmediaPlayer != null) {
                    if (recmediaPlayer.isPlaying()) {
                        recmediaPlayer.stop();
                        recmediaPlayer.release();
                    } else {
                        recmediaPlayer.stop();
                        recmediaPlayer.release();
                    }
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    } else {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                }
                resetRecording();
                activity.setFragment(new SettingFragment(), "SettingFragment");
                break;

            case R.id.imv_records:
                // One button does three jobs: start a new take when no recorder is live, otherwise
                // pause or resume the current one.
                stopVuMeterView();
                // After a save the old recorder is dropped, so this tap starts a fresh take
                // instead of resuming the saved one.
                if (isSave == true) {
                    mRecorder = null;
                    isSave = false;
                }

                // After playback the player is stopped and reset and the label zeroed before the
                // new take begins; the old recorder is dropped in the same way.
                if (playbackStarted == true) {
                    if (recmediaPlayer != null) {
                        recmediaPlayer.stop();
                        recmediaPlayer.reset();
                        resetRecording();
                        isplay = false;
                    }
                    mRecorder = null;
                    playbackStarted = false;

                }
                if (mRecorder == null) {
                    resetRecording();
                    // Takes are written to an electronic-drum folder at the root of external
                    // storage; mkdirs creates any missing parents and its result is not checked.
                    String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "electronic-drum" + "/";
                    File file = new File(outputFile);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    mRecorder = new AMRAudioRecorder(outputFile);
                    mRecorder.start();
                    imv_records.setImageResource(R.mipmap.record_on_button);
                    imv_stop_records.setImageResource(R.mipmap.stop_off_button);
                    imv_play_records.setImageResource(R.mipmap.play_off_button);

                    // Ticks are a second apart, and each tick adds one to the counter shown as
                    // mm:ss, so 75 ticks read "01:15".
                    mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                        @Override
                        public void execute() {
                            int minutes = mRecordTimeInterval / 60;
                            int seconds = mRecordTimeInterval % 60;
                            String m = minutes < 10 ? "0" + minutes : "" + minutes;
                            String s = seconds < 10 ? "0" + seconds : "" + seconds;
                            txt_time.setText("" + m + ":" + s);
                            mRecordTimeInterval++;
                        }
                    });
                } else {
                    // The label timer stops together with the recorder, so the label counts only
                    // captured seconds; mRecordTimeInterval is not reset, so after resume the
                    // label continues from the paused count.
                    if (mRecorder.isRecording()) {
                        imv_records.setImageResource(R.mipmap.record_off_button);
                        mAudioTimeLabelUpdater.stop();
                        mRecorder.pause();
                        Toast.makeText(activity, "Audio recording pause.", Toast.LENGTH_SHORT).show();
                    } else {
                        imv_records.setImageResource(R.mipmap.record_on_button);
                        mRecorder.resume();
                        mAudioTimeLabelUpdater.restart();
                        Toast.makeText(activity, "Audio recording resume.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Any record tap marks the take unsaved, so play is refused until stop succeeds.
                isSave = false;
                isRecord = true;
                break;

            case R.id.imv_stop_records:
                // While playback has started, stop ends playback and keeps the saved take;
                // otherwise it ends recording and saves.
                stopVuMeterView();
                if (isRecord == true && mRecorder != null) {
                    // Both branches reset the play icon and tear down the playback player the same
                    // way.
                    if (playbackStarted) {
                        if (recmediaPlayer.isPlaying()) {
                            imv_play_records.setImageResource(R.mipmap.play_off_button);
                            stoprecMediaPlayer();
                        } else {
                            imv_play_records.setImageResource(R.mipmap.play_off_button);
                            stoprecMediaPlayer();
                        }
                    } else {
                        imv_stop_records.setImageResource(R.mipmap.stop_on_button);
                        isRecord = true;
                        isSave = true;
                        if (mRecorder == null) {
                            return;
                        } else {
                            try {
                                // mRecorder is kept so play can read its file path. A stop that
                                // fails, e.g. with nothing captured yet, leaves no file to save.
                                mRecorder.stop();
                            } catch (RuntimeException e) {
                                isSave = false;
                                mRecorder = null;
                            }
                            // Zeroing the label here makes the first playback count from 00:00.
                            resetRecording();
                        }
                        Toast.makeText(activity, isSave ? "Audio recording save successfully." : "Audio recording failed.", Toast.LENGTH_SHORT).show();
                        imv_records.setImageResource(R.mipmap.record_off_button);
                    }
                } else {
                    // Reached when no record tap happened or the recorder was dropped, for example
                    // after a failed stop.
                    Toast.makeText(activity, "please record Audio.", Toast.LENGTH_SHORT).show();
                }
                break;
            // Play needs a saved take; isplay tells whether a prepared player already exists to
            // pause or resume, or whether playRecording must build one from the file.
            case R.id.imv_play_records:
                if (isSave == true) {
                    if (isplay == true) {
                        // Pausing keeps playbackStarted true, so a later stop or record tap still
                        // treats this as playback.
                        if (recmediaPlayer.isPlaying()) {
                            stopVuMeterView();
                            imv_play_records.setImageResource(R.mipmap.play_off_button);
                            recmediaPlayer.pause();
                            mAudioTimeLabelUpdater.stop();
                            playbackStarted = true;
                            isRecord = true;
                        } else {
                            mVuMeterView.resume(mEnableAnimation);
                            imv_play_records.setImageResource(R.mipmap.play_on_button);
                            recmediaPlayer.start();
                            // The label continues from mRecordTimeInterval, which the pause left
                            // unchanged.
                            mAudioTimeLabelUpdater.restart();
                            playbackStarted = true;
                            isRecord = true;
                        }
                    } else {
                        // First play after a save, or after stop or completion cleared isplay.
                        playRecording();
                        playbackStarted = true;
                        imv_stop_records.setImageResource(R.mipmap.stop_off_button);
                        imv_records.setImageResource(R.mipmap.record_off_button);
                        isRecord = true;
                    }
                } else {
                    Toast.makeText(activity, "Please Record and Save.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Each tap replaces the previous pad player, so a new hit cuts off one that is still sounding.
     * The meter is resumed, then a meter stop is posted 500 ms ahead, so it shows activity for
     * half a second per hit. The equalizer is attached to the new player's audio session after it
     * starts.
     */
    private void playAudio(Uri uri) {
        mVuMeterView.resume(mEnableAnimation);
        getMediaPlayer().release();
        mediaPlayer = MediaPlayer.create(getActivity(), uri);
        vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(vibratetime);
        mediaPlayer.start();
        stopVuMeterView();
        Equalizers.initEq(mediaPlayer.getAudioSessionId());
        Equalizers.setEnabled(true);
    }

    /**
     * Releases and clears the playback player and zeroes the label but keeps isSave true, so the
     * next play tap rebuilds a player from the same file through playRecording, since isplay is
     * now false.
     */
    private void stoprecMediaPlayer() {
        recmediaPlayer.stop();
        recmediaPlayer.release();
        recmediaPlayer = null;
        resetRecording();
        isplay = false;
        isSave = true;
        playbackStarted = false;
        Toast.makeText(activity, "please play Audio.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same disposal pattern as getMediaPlayer, applied to the playback player.
     */
    private MediaPlayer getRecMediaPlayer() {
        if (recmediaPlayer != null) {
            recmediaPlayer.stop();
            recmediaPlayer.reset();
            recmediaPlayer.release();
            recmediaPlayer = null;
        }
        return new MediaPlayer();
    }

    /**
     * Sets the recorder's output path as the data source and prepares synchronously. Starting
     * playback, attaching the equalizer, registering the completion callback, creating a fresh
     * label timer and setting isplay are all done in onPrepared. An IOException from the data
     * source or prepare ends in a toast and leaves isplay false.
     */
    private void playRecording() {
        recmediaPlayer = getRecMediaPlayer();
        try {
            // A recorder with no output path yet gets a prompt instead of playback.
            if (mRecorder.getAudioFilePath() != null) {
                recmediaPlayer.setDataSource(getActivity(), Uri.parse(mRecorder.getAudioFilePath()));
                recmediaPlayer.prepare();

                recmediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        Equalizers.initEq(recmediaPlayer.getAudioSessionId());
                        Equalizers.setEnabled(true);
                        recmediaPlayer.setOnCompletionListener(DrumFragment.this);
                        // A new timer per playback; the counter was zeroed at stop, so the label
                        // shows elapsed playback time.
                        mAudioTimeLabelUpdater = new EasyTimer(1000, new EasyTimer.CallBack() {
                            @Override
                            public void execute() {
                                int minutes = mRecordTimeInterval / 60;
                                int seconds = mRecordTimeInterval % 60;
                                String m = minutes < 10 ? "0" + minutes : "" + minutes;
                                String s = seconds < 10 ? "0" + seconds : "" + seconds;
                                txt_time.setText("" + m + ":" + s);
                                mRecordTimeInterval++;
                            }
                        });
                        mVuMeterView.resume(mEnableAnimation);
                        imv_play_records.setImageResource(R.mipmap.play_on_button);
                        isplay = true;
                    }
                });
            } else {
                Toast.makeText(activity, "please record Audio.", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Audio can not be played.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the meter stop 500 ms ahead on a Handler bound to the calling thread's looper; posted
     * stops are never cancelled, so one posted before a resume still runs after it.
     */
    private void stopVuMeterView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mVuMeterView.stop(mEnableAnimation);
            }
        }, 500);
    }

    /**
     * Shared by new takes, stop, playback end and leaving the screen: stops and drops the timer,
     * sets the counter to 0 and shows 00:00.
     */
    private void resetRecording() {
        if (mAudioTimeLabelUpdater != null) {
            mAudioTimeLabelUpdater.stop();
            mAudioTimeLabelUpdater = null;
        }

        mRecordTimeInterval = 0;
        txt_time.setText("00:00");
    }

    /**
     * Registered only on the playback player, in onPrepared. Stop and reset return it to the idle
     * state without releasing it; isplay false sends the next play tap through playRecording,
     * whose getRecMediaPlayer releases it.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        imv_play_records.setImageResource(R.mipmap.play_off_button);
        recmediaPlayer.stop();
        recmediaPlayer.reset();
        resetRecording();
        isplay = false;
        isRecord = true;
        stopVuMeterView();
        Toast.makeText(getActivity(), "complete song", Toast.LENGTH_LONG).show();
    }

    /**
     * Progress is used directly as the volume index because init set the range to the stream
     * maximum; flag 0 shows no system volume UI, and fromUser is ignored.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    /**
     * Required by the listener interface; the volume follows each progress change instead.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


}
