// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the events of an ad; every one is
// optional, as in the real class.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
