/*
 * Screen with four image buttons: start swaps in a DrumFragment through the hosting MainActivity,
 * while share, rate and more hand off to Utils helpers. Opening the view also starts loading a
 * full-screen interstitial ad. The showWhenLoaded flag makes the listener show the first ad that
 * finishes loading, and after each close the listener loads a replacement that stays hidden. The
 * host must be a MainActivity, because onViewCreated casts to it.
 */
package com.velvivan.drum.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velvivan.drum.R;
import com.velvivan.drum.activity.MainActivity;
import com.velvivan.drum.app.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private ImageView imv_start, imv_share, imv_rate, imv_more;
    private View view;

    private AdView mAdView;
    /**
     * Created on the first showInterstitial call and kept for the fragment's lifetime; later calls
     * reuse it and only issue a new load.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Armed by onViewCreated and cleared by onAdLoaded just before showing, so at most one ad is
     * shown per arming.
     */
    private boolean showWhenLoaded;
    /**
     * Starts a load rather than showing anything, since showing happens in the listener. Each call
     * installs a fresh AdListener, replacing the previous one.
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
                // Preloads the next ad; with showWhenLoaded already false it is kept ready but not
                // displayed.
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }
    public MainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated( @NonNull View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host is any other activity; onClick needs this
        // reference for the start button.
        activity = (MainActivity) getActivity();

        // The load has only just started, so the ad is shown from onAdLoaded.
        showInterstitial();

        showWhenLoaded = true;

        init();
    }

    private void init() {
        // getView() is non-null here because init is only called from onViewCreated, after
        // onCreateView returned the inflated layout.
        imv_start = getView().findViewById(R.id.imv_start);
        imv_share = getView().findViewById(R.id.imv_share);
        imv_rate = getView().findViewById(R.id.imv_rate);
        imv_more = getView().findViewById(R.id.imv_more);

        imv_start.setOnClickListener(this);
        imv_share.setOnClickListener(this);
        imv_rate.setOnClickListener(this);
        imv_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.imv_start:
                activity.setFragment(new DrumFragment(), "DrumFragment");
                break;
            case R.id.imv_share:
                Utils.share(getActivity(), getString(R.string.app_name));
                break;
            case R.id.imv_rate:
                Utils.rateThisApp(getActivity());
                break;
            case R.id.imv_more:
                Utils.moreapps(getActivity(), "SampleDev");
                break;
        }
    }

}
