// Stand-in for the ad SDK's banner AdView (com.google.android.gms.ads). It is an empty view that
// never loads an ad: the listener is kept but onAdLoaded is never called, so banners stay hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** There is no ad network here: the request is dropped and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
