// Stand-in for AdMob (an ad service, not served here): ads load and show without a network of ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
