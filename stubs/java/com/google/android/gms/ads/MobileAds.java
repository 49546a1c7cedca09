// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a plain ad service that never has an
// ad, so there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Does nothing in this stub, unlike the real SDK, which starts the ads service.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
