/*
 * Checks the home screen's buttons and what they start, the fallback from the store app to the
 * web, the interstitial ads each screen shows, and the Back path from the equalizer to the drums
 * to home and out of the app. Started activities are read from the shadow application's queue, and
 * shown ads are counted from log messages.
 */
package com.velvivan.drum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.velvivan.drum.fragment.DrumFragment;
import com.velvivan.drum.fragment.MainFragment;
import com.velvivan.drum.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NavigationTest extends DrumAppTest {

    private Intent nextStarted() {
        return shadowOf(application).getNextStartedActivity();
    }

    /** Replaces the ad's listener with one that only notes the close, so show() becomes visible. */
    private static boolean[] watchClose(InterstitialAd ad) {
        // A one-element array lets the anonymous listener record the close where the caller can
        // read it.
        final boolean[] closed = {false};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        });
        return closed;
    }

    private static long adsShown() {
        // Counts the log entries tagged Ads whose message marks a shown interstitial.
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.equals("Interstitial shown")).count();
    }

    @Test
    public void startsOnTheHomeScreenWithItsFourButtons() {
        assertTrue(shown() instanceof MainFragment);
        for (int id : new int[]{R.id.imv_start, R.id.imv_share, R.id.imv_rate, R.id.imv_more}) {
            // isShown is true only when the button and every ancestor are visible.
            assertTrue(activity.findViewById(id).isShown());
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void startOpensTheDrumScreenInLandscape() {
        openDrumScreen();
        assertTrue(shown() instanceof DrumFragment);
        // The drum screen requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void shareSendsTheAppNameAndStoreLinkThroughAChooser() {
        click(R.id.imv_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains("details?id=com.velvivan.drum"));
    }

    @Test
    public void rateAndMoreAppsOpenTheStoreApp() {
        click(R.id.imv_rate);
        // Without activity checks, the shadow records the market intent as started, so the store
        // app path is taken.
        assertEquals(Uri.parse("market://details?id=com.velvivan.drum"), nextStarted().getData());
        click(R.id.imv_more);
        Intent more = nextStarted();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(Uri.parse("market://search?q=pub:SampleDev"), more.getData());
    }

    @Test
    public void storePagesFallBackToTheWebWithoutAStoreApp() {
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, which sends openStore to its web fallback.
        shadowOf(application).checkActivities(true);
        for (String page : new String[]{"apps/details?id=com.velvivan.drum", "search?q=pub:SampleDev"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // Only the two web pages get a resolving activity, so the market intents still fail.
            shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + page)), browser);
        }
        click(R.id.imv_rate);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.velvivan.drum"), nextStarted().getData());
        click(R.id.imv_more);
        assertEquals(Uri.parse("https://play.google.com/store/search?q=pub:SampleDev"), nextStarted().getData());
    }

    @Test
    public void eachScreenShowsItsAdAndLoadsAnotherAfterTheClose() {
        MainFragment home = (MainFragment) shown();
        InterstitialAd homeAd = home.mInterstitialAd;
        // Shown on opening once loaded, closed, and loaded again by the listener.
        assertEquals(1, adsShown());
        assertTrue(homeAd.isLoaded());
        home.showInterstitial();
        // The fragment keeps the same ad object after showInterstitial.
        assertSame(homeAd, home.mInterstitialAd);

        openDrumScreen();
        DrumFragment drum = (DrumFragment) shown();
        assertTrue(drum.mInterstitialAd.isLoaded());
        // Opening the drum screen shows no ad, so the count stays at 1.
        assertEquals(1, adsShown());
        boolean[] closed = watchClose(drum.mInterstitialAd);
        // Opening the equalizer from the drum screen shows the drum screen's ad, and this listener
        // catches its close.
        click(R.id.imv_setting);
        assertTrue(closed[0]);
        // The equalizer screen shows its own ad on opening too.
        assertEquals(3, adsShown());
        assertTrue(((SettingFragment) shown()).mInterstitialAd.isLoaded());
    }

    @Test
    public void backLeadsFromEqualizerToDrumsToHomeToOutside() {
        openDrumScreen();
        click(R.id.imv_setting);
        // Back on the equalizer screen goes to its onBack, which returns to the drums.
        activity.onBackPressed();
        idle();
        DrumFragment drum = (DrumFragment) shown();
        boolean[] closed = watchClose(drum.mInterstitialAd);
        // Back on the drum screen shows the drum screen's ad and returns home.
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof MainFragment);
        assertTrue(closed[0]);
        assertFalse(activity.isFinishing());
        // The home screen is neither a DrumFragment nor a SettingFragment, so the default Back
        // finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
