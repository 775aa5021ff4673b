/*
 * Decides at random, on each construction, which ad source to use. A draw of 1 to 5 creates
 * WapAdmobAds_Simple. A draw of 6 to 10 fetches the house ad list and passes it to
 * WapManipInfoAds_Simple when the server's flag allows it. Any higher draw does nothing.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class WapAdsRandControl_Simple {

    private Context context;
    private int randomValue;
    private int maxRandom;
    private String url_root_simple =System.getProperty("server.url", "http://203.0.113.1/") + "UpWappSimple/MyAds/";
    private ArrayList<String> adsID;
    private WapAdmobAds_Simple admobAds;

    public WapAdsRandControl_Simple(Context context, int maxRandom) {
        this.context=context;
        this.maxRandom=maxRandom;

        //generate random number between 1 and maxRandom value
        Random random = new Random();
        // nextInt(maxRandom) gives 0 to maxRandom-1, so the draw runs from 1 to maxRandom. With
        // maxRandom 20, about half the draws match neither branch, and maxRandom must be positive.
        randomValue = random.nextInt(maxRandom) + 1;

        if (randomValue >= 1 && randomValue <= 5) {
            admobAds=new WapAdmobAds_Simple(context);
        }

        if (randomValue >= 6 && randomValue <= 10) {
            getMyAdsInfo();
        }
    }

    private void getMyAdsInfo(){
        WapAdsGetInfo_Simple wapAdsGetInfo=new WapAdsGetInfo_Simple(context, url_root_simple) {
            @Override
            public void handleResult(boolean alertDialogShow, int maxAds, ArrayList<String> adsID) {
                Log.d("MainActivity",""+maxAds);
                if (alertDialogShow) {
                    new WapManipInfoAds_Simple(context, maxAds, adsID);
                }
            }
        };
        wapAdsGetInfo.execute();
    }
}
