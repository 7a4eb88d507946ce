// Stand-in for the ad SDK's banner view: the app only names it, so it holds nothing.
package com.google.android.gms.ads;

public final class AdView {
}
