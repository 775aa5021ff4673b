/*
 * Picks the first house ad the user has neither clicked nor installed and opens
 * WapAdsActivity_Simple for it. Clicks are read from the MyPref preferences, where
 * WapAdsActivity_Simple stores 1 under the app id. Installation is checked against the package
 * manager's list.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WapManipInfoAds_Simple {

    private Context context;
    private boolean adShow=false;
    private ArrayList<String>adsID;
    private Intent intent;
    private int maxAds;
    private SharedPreferences sharedPreferences;
    public PackageManager pm;


    public WapManipInfoAds_Simple(Context context, int maxAds, ArrayList<String> adsID) {
        this.context=context;
        sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        Log.d("PackageID",context.getPackageName());

        // show the first ad that was not clicked yet and whose app is not installed
        for(int i=0;i<maxAds;i++){
            int adsState=sharedPreferences.getInt(adsID.get(i), 0);

            boolean appInstalledOrNot =isThisAppInstalled(adsID.get(i));

            if(adsState==0 && appInstalledOrNot==false){
                Log.d("Index",String.valueOf(i));
                intent = new Intent(context, WapAdsActivity_Simple.class);
                intent.putExtra("AdID", adsID.get(i));
                intent.putExtra("AdIndex", i+1);
                adShow=true;
                break;
            }
        }

        // When every ad was already clicked or installed, nothing is shown.
        if(adShow){
            context.startActivity(intent);
        }
    }

    /**
     * Linear scan of all installed packages for an exact package-name match.
     */
    private boolean isThisAppInstalled(String appID) {
        pm=context.getPackageManager();
        boolean isAppInstalled = false;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(appID)) {
                isAppInstalled = true;
                break;
            }
        }
        return isAppInstalled;
    }
}
