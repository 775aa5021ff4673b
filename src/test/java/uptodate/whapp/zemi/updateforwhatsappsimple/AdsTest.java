/*
 * Robolectric tests of the app's own-ads path, each run against a fresh Backend whose first-info
 * answer allows draws up to 10. A test primes the ads answer, shared preferences or installed
 * packages. It then clicks Check until a draw requests the ads info and checks which ad screen, if
 * any, started with which extras. The last test drives the ad screen directly through its image
 * and cancel views.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro.WapAdsActivity_Simple;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
        // MaxRandom 10 is what lets a draw request the own ads; the test that needs a range of 5
        // overrides this answer.
        backend.firstInfo(backend.versionPage("2.19.118"), "com.whatsapp", "off", 10);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Launches the app and clicks Check until a draw asks for the own ads; returns the ad screen started, or null. */
    private Intent drawOwnAd() throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(backend.drawUntilAsked(() -> activity.findViewById(R.id.checkButtonSimple).performClick()));
        final Intent[] adScreen = {null};
        // Backend.adScreen drains the started-activity queue, so each poll sees only newer starts.
        // After the assertion above, a null here means the ads were fetched but no screen opened
        // within 100 rounds.
        Backend.waitFor(100, () -> (adScreen[0] = Backend.adScreen()) != null);
        return adScreen[0];
    }

    @Test
    public void drawsOfFiveOrLessNeverAskForOwnAds() throws Exception {
        backend.firstInfo(backend.versionPage("2.19.118"), "com.whatsapp", "off", 5);
        backend.ads(true, 1, "com.example.firstad");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One hit shows the launch check has reached the version page before the clicks begin.
        assertTrue(Backend.waitFor(() -> backend.hits("/version.html") == 1));

        for (int i = 0; i < 20; i++) {
            activity.findViewById(R.id.checkButtonSimple).performClick();
        }
        // 21 is the launch request plus one per click; waiting for it ensures all 20 draws, with
        // their range of 5, have run before the ads counter is read.
        assertTrue(Backend.waitFor(() -> backend.hits("/version.html") == 21));
        assertEquals(0, backend.hits(Backend.ADS_INFO));
    }

    @Test
    public void ownAdsGoToTheFirstAdNeitherTappedNorInstalled() throws Exception {
        // A stored count of 1 under an ad's id marks it as tapped, the same record the ad screen
        // writes on a tap.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putInt("com.example.tapped", 1).commit();
        Backend.install("com.example.installed", "1.0");
        backend.ads(true, 3, "com.example.tapped", "com.example.installed", "com.example.third");

        Intent adScreen = drawOwnAd();

        assertNotNull(adScreen);
        // The first id is skipped as tapped and the second as installed, so the third is picked
        // and its 1-based position goes out as AdIndex.
        assertEquals("com.example.third", adScreen.getStringExtra("AdID"));
        assertEquals(3, adScreen.getIntExtra("AdIndex", 0));
    }

    @Test
    public void ownAdsSwitchedOffNoneLeftOrIncompleteOpenNoScreen() throws Exception {
        backend.ads(false, 1, "com.example.firstad");
        // AlertDialogShow false: the ads are fetched, yet no screen opens.
        assertNull(drawOwnAd());

        Backend.install("com.example.installed", "1.0");
        backend.ads(true, 1, "com.example.installed");
        // The only listed ad is installed, so none is left to show.
        assertNull(drawOwnAd());

        backend.ads(true, 2, "com.example.firstad");
        // MaxAds 2 with one id given leaves AdsID_2 absent, and this incomplete answer opens
        // nothing.
        assertNull(drawOwnAd());
    }

    @Test
    public void adScreenShowsItsImagesClosesAndOpensTheStore() throws Exception {
        // AdIndex 2 makes the screen load its images from the Ads_2 folder.
        backend.putFile("/latestWapp/MyAds/Ads_2/ads_image.png");
        backend.putFile("/latestWapp/MyAds/Ads_2/cancel_icon.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapAdsActivity_Simple.class)
                .putExtra("AdID", "com.example.secondad").putExtra("AdIndex", 2);
        final WapAdsActivity_Simple activity = Robolectric.buildActivity(WapAdsActivity_Simple.class, intent).setup().get();
        final ImageView image = activity.findViewById(R.id.ads_background);
        final ImageView cancel = activity.findViewById(R.id.ads_cancel);

        assertTrue(Backend.waitFor(() -> image.getDrawable() != null && cancel.getDrawable() != null));

        image.performClick();
        assertEquals(1, activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getInt("com.example.secondad", 0));
        assertEquals("market://details?id=com.example.secondad", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // From here Robolectric starts only intents that resolve. The market link has no handler,
        // so the second tap is expected to go to the web store link, which the added browser
        // activity can take.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser,
                new IntentFilter(Intent.ACTION_VIEW) {{ addDataScheme("http"); addCategory(Intent.CATEGORY_DEFAULT); }});
        image.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.secondad", shadowOf(activity).getNextStartedActivity().getDataString());

        cancel.performClick();
        assertTrue(activity.isFinishing());
    }
}
