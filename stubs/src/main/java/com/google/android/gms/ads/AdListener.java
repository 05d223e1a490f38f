// Stand-in for the ad SDK's AdListener (com.google.android.gms.ads). The stand-in views never load
// an ad, so onAdLoaded is never called and the app keeps its ad rows hidden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
