/*
 * Full-screen house ad for one app: it loads a background image and a close icon for the ad slot
 * named in the intent. Tapping the background marks the ad as clicked and opens the app's store
 * page. The app id and slot number come from the AdID and AdIndex extras set by
 * WapManipInfoAds_Simple. The clicked mark goes into the shared MyPref preferences, which
 * WapManipInfoAds_Simple reads to skip this ad next time.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import uptodate.whapp.zemi.updateforwhatsappsimple.R;

public class WapAdsActivity_Simple extends AppCompatActivity {

    private String adID;
    private ImageView ignoreIcon;
    private ImageView background;
    private int adIndex;
    private SharedPreferences sharedPreferences;
    /**
     * Image URLs are this root, then the slot number, then a file name, so slot 2 loads
     * Ads_2/ads_image.png.
     */
    private String url_root=System.getProperty("server.url", "http://203.0.113.1/") + "latestWapp/MyAds/Ads_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap_ads_simple);

        ignoreIcon = findViewById(R.id.ads_cancel);
        background = findViewById(R.id.ads_background);
        Intent intent=getIntent();
        adID=intent.getStringExtra("AdID");
        // Defaults to 0 when the extra is absent, which points the image URLs at Ads_0.
        adIndex=intent.getIntExtra("AdIndex", 0);

        sharedPreferences= getSharedPreferences("MyPref", MODE_PRIVATE);
        final SharedPreferences.Editor prefEditor=sharedPreferences.edit();

        Picasso.with(this).load(url_root+adIndex+"/ads_image.png").into(background);
        Picasso.with(this).load(url_root+adIndex+"/cancel_icon.png").into(ignoreIcon);

        Log.d("link",adID);

        ignoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefEditor.putInt(adID, 1);
                prefEditor.commit();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id="+adID)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+adID)));
                }
            }
        });
    }
}
