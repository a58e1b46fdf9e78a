// Stand-in for the Google Mobile Ads AdListener: callbacks that do nothing by default.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}
