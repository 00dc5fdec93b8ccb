// Stand-in for the AdMob ad listener (the ad service is not served here): no ad ever calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
