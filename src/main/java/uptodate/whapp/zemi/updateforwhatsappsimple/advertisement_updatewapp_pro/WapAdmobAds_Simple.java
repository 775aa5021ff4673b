/*
 * Each instance builds its own interstitial, registers a listener that calls show from onAdLoaded,
 * and then starts the load. The ad is shown only after loading reports success, and the listener
 * is in place before the request goes out.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

//Loads an AdMob interstitial and shows it once it has loaded
public class WapAdmobAds_Simple {

    private InterstitialAd interstitialAd;

    public WapAdmobAds_Simple(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
