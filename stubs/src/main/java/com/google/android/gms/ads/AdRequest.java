// Stand-in for the ad SDK's AdRequest (com.google.android.gms.ads): this build has no ad network,
// so a request carries nothing and no ad is ever loaded with it.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
