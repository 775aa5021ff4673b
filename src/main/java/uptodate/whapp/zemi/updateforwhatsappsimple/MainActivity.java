/*
 * Shows the installed and server-reported versions of the package com.whatsapp, colors the screen
 * by which one is newer, and opens the store page for an update. On create and on each check
 * click, getInPhoneVersionSimple reads the installed version, then getFirstInfoSimple starts a
 * background request. Its result passes through setFirstInfoSimple to getInWebVersionPro and
 * finally to compareVersionsSimple. The fetched package id, ad flag and ad range are kept in
 * fields that the download button, onActivityResult and onBackPressed read later, so they hold
 * their defaults until the first request returns. Ads are triggered at several points through
 * WapAdsRandControl_Simple, which picks at random whether any ad shows.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;

import uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro.WapAdsRandControl_Simple;
import uptodate.whapp.zemi.updateforwhatsappsimple.server_request_classes_simple.getCurrentVersionFromWebSeiteSimple;
import uptodate.whapp.zemi.updateforwhatsappsimple.server_request_classes_simple.getFirstInfoSimple;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    private Button checkButtonSimple;
    private Button downloadButtonSimple;
    private LinearLayout colorChangeLayoutSimple;
    private TextView installedVersionSimple;
    private TextView availableVersionSimple;
    private ProgressDialog progressBar;
    private String availableVersionNumSimple;
    /**
     * Stays "1.0.0" when no installed package matches com.whatsapp, so compareVersionsSimple then
     * compares against 1.0.0; for example 2.19.118 counts as newer because 2 > 1.
     */
    private String installedVersionNumSimple = "1.0.0";
    /**
     * Set only by compareVersionsSimple; the download button reads it to choose between going to
     * the store and showing the latest-version toast.
     */
    private boolean isNewVersionExist = false;
    private PackageManager pm;
    private TextView infoTextSimple;
    /**
     * Passed with the store intents so that onActivityResult can recognise the return from the
     * store and show an ad.
     */
    private static final int Request_Code = 343;

    /**
     * Root for the setup request; the host comes from the server.url system property when that
     * property is set.
     */
    private String url_root_simple = System.getProperty("server.url", "http://203.0.113.1/") + "UpWappSimple/";
    /**
     * Upper bound for the random draw in WapAdsRandControl_Simple, replaced by the server's value
     * in setFirstInfoSimple; it must stay positive because Random.nextInt rejects a zero or
     * negative bound.
     */
    private int maxRandomSimple = 10;
    /**
     * Compared with "on" in onBackPressed, so any other value, including null before the first
     * response, shows no ad on back.
     */
    private String adsBackClickSimple;
    /**
     * Store package id from the server; an empty value makes the download button run the
     * spinner-and-timeout path instead of opening the store.
     */
    private String packageIdWastapSimple;

    private String versionUrlSimple;
    private String availableVersionNumberSimple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init StartApp SDK
        StartAppSDK.init(MainActivity.this, "YOUR_STARTAPP_APP_ID", false);

        checkButtonSimple = findViewById(R.id.checkButtonSimple);
        downloadButtonSimple = findViewById(R.id.downloadButtonSimple);
        colorChangeLayoutSimple = findViewById(R.id.colorlayoutSimple);
        installedVersionSimple = findViewById(R.id.installedVersionSimle);
        availableVersionSimple = findViewById(R.id.availableVersionSimple);
        infoTextSimple = findViewById(R.id.info_text_simple);

        // One dialog object, reused for every download attempt that has no package id.
        progressBar = new ProgressDialog(MainActivity.this);

        //AdMob Ads
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The installed version is read first, because the setup request's chain ends in
        // compareVersionsSimple, which compares against installedVersionNumSimple.
        getInPhoneVersionSimple();
        getFirstInfoSimple();

        checkButtonSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Show Ads for click Button Event
                new WapAdsRandControl_Simple(MainActivity.this, maxRandomSimple);
                // Placeholder text; compareVersionsSimple writes the outcome once the server chain
                // finishes.
                infoTextSimple.setText("Checking...");
                getInPhoneVersionSimple();
                getFirstInfoSimple();
            }
        });

        downloadButtonSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNewVersionExist) {
                    // A non-empty package id leads to its store page. An empty one means the
                    // server named no target, so a spinner runs and then reports a connection
                    // failure.
                    if (!packageIdWastapSimple.equals("")) {

                        Uri uri = Uri.parse("market://details?id=" + packageIdWastapSimple);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it as a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            // startActivityForResult is used so that returning from the store
                            // reaches onActivityResult with Request_Code.
                            startActivityForResult(goToMarket, Request_Code);
                        } catch (ActivityNotFoundException e) {
                            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageIdWastapSimple)),
                                    Request_Code);
                        }
                    } else {
                        progressBar.setCancelable(true);
                        progressBar.setMessage(getString(R.string.connectServerTextSimple));
                        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressBar.setProgress(0);
                        progressBar.setMax(100);
                        progressBar.show();

                        //dismiss the progress dialog after a delay
                        final Handler handler = new Handler();
                        // After 4000 ms the spinner is cancelled, an ad may show and a
                        // connection-failed toast appears; because the dialog is cancelable, the
                        // user can also close it earlier.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.cancel();

                                //Show Ads when connection time out
                                new WapAdsRandControl_Simple(MainActivity.this, maxRandomSimple);

                                Toast.makeText(MainActivity.this, R.string.connection_failed, Toast.LENGTH_LONG).show();
                            }
                        }, 4000);   //4seconds

                    }
                } else {
                    //Yes, Your WhatsApp is newest version
                    Toast.makeText(MainActivity.this, R.string.latest_version, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Scans every installed package for com.whatsapp and, on a match, stores and shows its
     * versionName. With no match, the field and the view keep their previous values.
     */
    private void getInPhoneVersionSimple() {

        //get Installed WhatsApp version from your phone
        pm = this.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.whatsapp")) {
                installedVersionNumSimple = packageInfo.versionName;
                installedVersionSimple.setText(installedVersionNumSimple);
                break;
            }
        }
    }


    /**
     * Starts the asynchronous setup request. The overridden handleResult forwards the version URL,
     * package id, ad flag and ad range to setFirstInfoSimple, so every later step runs only when
     * the task delivers its result.
     */
    private void getFirstInfoSimple() {

        //get first Info like URL, PackageID and AdBackClickOn
        Log.d(TAG, "getFirstInfoSimple");
        final getFirstInfoSimple getfinfoSimple = new getFirstInfoSimple(MainActivity.this, url_root_simple) {
            @Override
            public void handleResult(String versionUrl, String packageWastap, String AdBackClickState, int maxRandom) {
                setFirstInfoSimple(versionUrl, packageWastap, AdBackClickState, maxRandom);
            }
        };
        getfinfoSimple.execute();
    }

    /**
     * Saves the four server values in the fields that the button handlers, onActivityResult and
     * onBackPressed read, then goes on to fetch the available version. The parameters shadow the
     * fields, hence the this. prefix.
     */
    private void setFirstInfoSimple(String versionUrlSimple, String packageIdWastapSimple, String adsBackClickSimple, int maxRandomSimple) {
        this.adsBackClickSimple = adsBackClickSimple;
        this.maxRandomSimple = maxRandomSimple;
        this.packageIdWastapSimple = packageIdWastapSimple;
        this.versionUrlSimple = versionUrlSimple;

        Log.d(TAG, versionUrlSimple + " " + packageIdWastapSimple + " " + adsBackClickSimple + " " + maxRandomSimple);
        getInWebVersionPro(versionUrlSimple);

    }

    /**
     * Fetches the version only from a URL that starts with http; a null or any other URL falls
     * back to 2.19.118 and compares at once.
     */
    private void getInWebVersionPro(String url) {

        //get Available Version from web site
        if (url != null && url.startsWith("http")) {
            // The overridden handleResult stores the fetched version and runs the comparison when
            // the background task finishes.
            getCurrentVersionFromWebSeiteSimple pro = new getCurrentVersionFromWebSeiteSimple(MainActivity.this, url) {
                @Override
                public void handleResult(String version) {
                    availableVersionNumberSimple = version;
                    compareVersionsSimple(version);
                }
            };
            pro.execute();
        } else {
            //fallback version when the server gives no valid URL
            availableVersionSimple.setText("2.19.118");
            compareVersionsSimple("2.19.118");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only Request_Code, the return from the store page, shows an ad; other request codes do
        // nothing here.
        switch (requestCode) {
            case Request_Code:
                Log.d(TAG, "returned");

                //Show Ads WhenReturnBack after whatsapp is Updating to newest version
                new WapAdsRandControl_Simple(MainActivity.this, maxRandomSimple);

                break;
        }
    }

    /**
     * Shows the available version, then sets isNewVersionExist, the background color and the info
     * text from a numeric comparison done part by part. If either version is null, it returns
     * after the text update and leaves the earlier flag and colors unchanged.
     */
    public void compareVersionsSimple(String availableVersionNumberSimple) {

        availableVersionSimple.setText(availableVersionNumberSimple);
        if (availableVersionNumberSimple == null || installedVersionNumSimple == null) return;

        // Compared part by part at the dots, each by its leading digits ("118-beta" counts as 118,
        // a part without digits or a missing part as 0); the first part that differs decides.
        String[] availableParts = availableVersionNumberSimple.trim().split("\\.");
        String[] installedParts = installedVersionNumSimple.trim().split("\\.");
        long AvailableVersion = 0, InstalledVersion = 0;
        // The loop continues only while the last pair matched, so it stops right after the first
        // pair that differs. Example: available 2.19.118 and installed 2.19.98 give 2=2 and 19=19,
        // then 118 against 98 ends the loop, and 118 > 98 flags an update. Comparing 2.19 with
        // 2.19.0 pads the missing part with 0, so they count as equal.
        for (int i = 0; AvailableVersion == InstalledVersion && i < Math.max(availableParts.length, installedParts.length); i++) {
            // The regex removes everything from the first non-digit onward, leaving only the
            // leading digits. The "0" prefix makes an empty result parse as 0, so "beta" yields 0.
            AvailableVersion = i < availableParts.length ? Long.parseLong("0" + availableParts[i].replaceAll("\\D.*", "")) : 0;
            InstalledVersion = i < installedParts.length ? Long.parseLong("0" + installedParts[i].replaceAll("\\D.*", "")) : 0;
        }
        // Equal versions, or an installed version ahead of the server's, count as latest.
        if (AvailableVersion > InstalledVersion) {
            //You should update whatsApp to Newest version
            isNewVersionExist = true;
            colorChangeLayoutSimple.setBackgroundColor(Color.parseColor("#FFF90112"));
            infoTextSimple.setText(R.string.info_text_new_version_simple);
        } else {
            //you have Latest version of WhatsApp
            isNewVersionExist = false;
            colorChangeLayoutSimple.setBackgroundColor(Color.parseColor("#25d366"));
            infoTextSimple.setText(R.string.info_text_latest_version_simple);
        }
    }


    /**
     * The activity does not finish on back. Instead a dialog asks first, Yes ends the whole
     * process with System.exit, and No just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        //Show Ads when back is pressed
        if ("on".equals(adsBackClickSimple)) {
            //if adsBackClickSimple value get "on" from server
            new WapAdsRandControl_Simple(MainActivity.this, maxRandomSimple);
        }
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(1);

                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
