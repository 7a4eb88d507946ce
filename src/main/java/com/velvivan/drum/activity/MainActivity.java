/*
 * Shows one screen at a time in R.id.container, starting with the home screen. When the drum or
 * equalizer screen is shown, Back goes to that screen's onBack; any other screen gets the default
 * Back, which closes the activity.
 */
package com.velvivan.drum.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.velvivan.drum.R;
import com.velvivan.drum.fragment.DrumFragment;
import com.velvivan.drum.fragment.MainFragment;
import com.velvivan.drum.fragment.SettingFragment;

/**
 * Hosts the home, drum and equalizer screens in one container and routes Back to the shown
 * screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown screen itself, so the home screen
        // is put in only on a first start.
        if (savedInstanceState == null) {
            setFragment(new MainFragment(), "MainFragment");
        }
    }

    public void setFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown instanceof DrumFragment) {
            ((DrumFragment) shown).onBack();
        } else if (shown instanceof SettingFragment) {
            ((SettingFragment) shown).onBack();
        } else {
            super.onBackPressed();
        }
    }
}
