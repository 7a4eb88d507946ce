/*
 * Builds implicit intents that share the app's store link and open its store pages. Each store
 * action goes through openStore, which first tries the store app's market scheme and then falls
 * back to the same page on the web store.
 */
package com.velvivan.drum.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Share, rate and more-apps actions of the home screen. The store pages open in the store app,
 * or on the web where no store app takes them.
 */
public class Utils {
    private static final String WEB_STORE = "https://play.google.com/store/";

    public static void share(Context context, String appName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + WEB_STORE + "apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, appName));
    }

    public static void rateThisApp(Context context) {
        openStore(context, "details?id=" + context.getPackageName(), "apps/details?id=" + context.getPackageName());
    }

    /**
     * The publisher name is URI-encoded, and one search path serves both the market scheme and the
     * web store, so the same string is passed twice.
     */
    public static void moreapps(Context context, String publisher) {
        String query = "search?q=pub:" + Uri.encode(publisher);
        openStore(context, query, query);
    }

    private static void openStore(Context context, String marketPath, String webPath) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            // No activity takes the market scheme, so the web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_STORE + webPath)));
        }
    }
}
