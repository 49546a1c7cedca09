// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a request for an ad, made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
