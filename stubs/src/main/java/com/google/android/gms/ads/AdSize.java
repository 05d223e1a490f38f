// Stand-in for the ad SDK's AdSize (com.google.android.gms.ads): only the size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
