// Stand-in for the AdMob SDK's ad listener, which the registry does not serve.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
