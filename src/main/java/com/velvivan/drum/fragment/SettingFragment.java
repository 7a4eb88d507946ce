/*
 * Equalizer settings screen with up to five vertical seek bars, one per equalizer band.
 * onViewCreated runs a fixed sequence: it starts an interstitial load, creates a MediaPlayer and
 * hands its audio session to Equalizers, binds each available band to its bar, then restores each
 * bar's last position from the shared preferences file. Moving a bar sets its band to the minimum
 * level plus the bar's progress and passes that level to Equalizers.savePrefs. It also stores the
 * raw progress under a per-bar key, so the two stores hold values in different units. onBack
 * releases the player and swaps in a DrumFragment.
 */
package com.velvivan.drum.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velvivan.drum.R;
import com.velvivan.drum.activity.MainActivity;
import com.velvivan.drum.utils.Equalizers;
import com.velvivan.drum.utils.VerticalSeekBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SettingFragment extends Fragment {
    /**
     * Created in init so its audio session id can be given to the equalizer; it is not started in
     * this class and is released in onBack.
     */
    private MediaPlayer mediaPlayer;
    private MainActivity activity;
    private VerticalSeekBar seekBarFirst;
    private VerticalSeekBar seekBarSecond;
    private VerticalSeekBar seekBarThird;
    private VerticalSeekBar seekBarFourth;
    private VerticalSeekBar seekBarFifth;
    /**
     * prefs is read once in onViewCreated; editor is replaced by a fresh one on every progress
     * change.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    /**
     * Names the preferences file used both for restoring bar positions and by the listeners that
     * save them.
     */
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    /**
     * Last progress seen by each bar's listener, in bar units (0 to max minus min), written just
     * before being stored.
     */
    int progressbarfirst;
    int progressbarsecond;
    int progressbarthirds;
    int progressbarfourth;
    int progressbarfive;

    public InterstitialAd mInterstitialAd;
    private boolean showWhenLoaded;
    /**
     * Same scheme as in MainFragment: this only issues a load request and installs a listener.
     * That listener shows the first loaded ad while showWhenLoaded is set and preloads another
     * after each close.
     */
    public void showInterstitial() {

        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(getActivity());
            String adMobId = getResources().getString(R.string.fullpage_id);
            mInterstitialAd.setAdUnitId(adMobId);
        }


        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad that opening this screen asked for, once; later reloads wait.
                if (showWhenLoaded) {
                    showWhenLoaded = false;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settingfirst, container, false);
    }

    @Override
    public void onViewCreated( @NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast fails with ClassCastException unless the host is MainActivity, whose
        // setFragment onBack relies on.
        activity = (MainActivity) getActivity();
        showInterstitial();

        // The load has only just started, so the ad is shown from onAdLoaded.
        showWhenLoaded = true;
        // init must come first so the player's audio session has been handed to Equalizers before
        // setupEqualizerFxAndUI asks it for the band count and level range.
        init();
        setupEqualizerFxAndUI();
        // Restoring runs after the listeners are attached, and SeekBar reports programmatic
        // changes to onProgressChanged with fromUser false. A restored value that differs from the
        // current one is therefore also applied to the band and written back.
        prefs = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            // A key never saved yields 0, the bar's lowest position.
            int savedProgressFirst = prefs.getInt("saveprogressbarfirst", 0);
            int savedProgressSecond = prefs.getInt("saveprogressbarsecond", 0);
            int savedProgressThird = prefs.getInt("saveprogressbarthirds", 0);
            int savedProgressFourth = prefs.getInt("saveprogressbarfourth", 0);
            int savedProgressFifth = prefs.getInt("saveprogressbarfive", 0);
            // A bar whose band the equalizer lacks was never assigned.
            if (seekBarFirst != null) {
                seekBarFirst.setProgress(savedProgressFirst);
            }
            if (seekBarSecond != null) {
                seekBarSecond.setProgress(savedProgressSecond);
            }
            if (seekBarThird != null) {
                seekBarThird.setProgress(savedProgressThird);
            }
            if (seekBarFourth != null) {
                seekBarFourth.setProgress(savedProgressFourth);
            }
            if (seekBarFifth != null) {
                seekBarFifth.setProgress(savedProgressFifth);
            }

        }
    }


    private void init() {
        // The player's audio session id is what ties the equalizer to this sound; the player
        // itself isn't started here.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ride_d);
        Equalizers.initEqb(seekBarFirst, mediaPlayer.getAudioSessionId());
        Equalizers.setEnabled(true);
    }


    /**
     * Releases this screen's player and replaces the screen with a new DrumFragment.
     */
    public void onBack() {
        // Calling this before onViewCreated throws NullPointerException, since mediaPlayer and
        // activity are assigned there.
        mediaPlayer.release();
        activity.setFragment(new DrumFragment(), "MainFragment");
    }

    private void setupEqualizerFxAndUI() {
        // Bands beyond the fifth get no bar, because the switch below handles only cases 0 to 4;
        // with fewer bands the later bars stay null.
        short bands = Equalizers.getNumberOfBands();
        // getBandLevelRange returns the lowest level at index 0 and the highest at index 1; both
        // are final so the listeners can capture them.
        final short minEQLevel = Equalizers.getBandLevelRange()[0];
        final short maxEQLevel = Equalizers.getBandLevelRange()[1];
        for (short i = 0; i < bands; i++) {
            // Copied into a final local because the anonymous listener can't capture the loop
            // variable i, which keeps changing.
            final short band = i;
            switch (i) {
                case 0:
                    seekBarFirst = getActivity().findViewById(R.id.verticalSeekbar12);
                    // The bar spans 0 to max minus min, so progress is an offset from the minimum
                    // level; for a range of -1500 to 1500 the maximum is 3000.
                    seekBarFirst.setMax(maxEQLevel - minEQLevel);
                    seekBarFirst.setProgress(Equalizers.getBandLevel(band));
                    seekBarFirst.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // commit writes synchronously, so every progress step while dragging
                            // performs a disk write on the calling thread.
                            editor = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                            progressbarfirst = progress;
                            // Progress is turned back into an absolute level: with a minimum of
                            // -1500, progress 1200 gives -1500 + 1200 = -300. The cast to short
                            // cannot overflow because progress never exceeds max minus min.
                            Equalizers.setBandLevel(band, (short) (minEQLevel + progress));
                            // Equalizers.savePrefs gets the absolute level while this listener's
                            // editor stores the raw progress, so both must change together if the
                            // mapping changes.
                            Equalizers.savePrefs(band, (short) (minEQLevel + progress));
                            seekBarFirst.setProgress(progress);
                            editor.putInt("saveprogressbarfirst", progressbarfirst);
                            editor.commit();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
                case 1:
                    // The second to fifth cases repeat case 0 for bands 1 to 4, each with its own
                    // view id, progress field and preference key.
                    seekBarSecond = getActivity().findViewById(R.id.verticalSeekbar1);
                    seekBarSecond.setMax(maxEQLevel - minEQLevel);
                    seekBarSecond.setProgress(Equalizers.getBandLevel(band));
                    seekBarSecond.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            editor = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                            progressbarsecond = progress;
                            Equalizers.setBandLevel(band, (short) (minEQLevel + progress));
                            Equalizers.savePrefs(band, (short) (minEQLevel + progress));
                            seekBarSecond.setProgress(progress);
                            editor.putInt("saveprogressbarsecond", progressbarsecond);
                            editor.commit();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
                case 2:
                    seekBarThird = getActivity().findViewById(R.id.verticalSeekbar2);
                    seekBarThird.setMax(maxEQLevel - minEQLevel);
                    seekBarThird.setProgress(Equalizers.getBandLevel(band));
                    seekBarThird.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            editor = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                            progressbarthirds = progress;
                            Equalizers.setBandLevel(band, (short) (minEQLevel + progress));
                            Equalizers.savePrefs(band, (short) (minEQLevel + progress));
                            seekBarThird.setProgress(progress);
                            editor.putInt("saveprogressbarthirds", progressbarthirds);
                            editor.commit();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
                case 3:
                    seekBarFourth = getActivity().findViewById(R.id.verticalSeekbar3);
                    seekBarFourth.setMax(maxEQLevel - minEQLevel);
                    seekBarFourth.setProgress(Equalizers.getBandLevel(band));
                    seekBarFourth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            editor = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                            progressbarfourth = progress;
                            Equalizers.setBandLevel(band, (short) (minEQLevel + progress));
                            Equalizers.savePrefs(band, (short) (minEQLevel + progress));
                            seekBarFourth.setProgress(progress);
                            editor.putInt("saveprogressbarfourth", progressbarfourth);
                            editor.commit();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
                case 4:
                    seekBarFifth = getActivity().findViewById(R.id.verticalSeekbar4);
                    seekBarFifth.setMax(maxEQLevel - minEQLevel);
                    seekBarFifth.setProgress(Equalizers.getBandLevel(band));
                    seekBarFifth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            editor = getActivity().getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                            progressbarfive = progress;
                            Equalizers.setBandLevel(band, (short) (minEQLevel + progress));
                            Equalizers.savePrefs(band, (short) (minEQLevel + progress));
                            seekBarFifth.setProgress(progress);
                            editor.putInt("saveprogressbarfive", progressbarfive);
                            editor.commit();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    break;
            }
        }
    }
}
