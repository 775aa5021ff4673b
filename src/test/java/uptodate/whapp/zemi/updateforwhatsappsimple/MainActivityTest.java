/*
 * Robolectric tests of the main screen's update check and its ad triggers, against a fresh Backend
 * per test. Most tests go through launch, which installs a com.whatsapp version, scripts the
 * first-info answer and version page, and waits for the colour the check sets. Assertions then
 * read the version texts, colour, toasts, dialogs and started activities. Counting backend hits
 * shows whether an ad draw requested the ads info.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the two ARGB values expected on the colour layout: RED when the available version
     * is newer, GREEN when the installed one is current.
     */
    private static final int RED = 0xFFF90112;
    private static final int GREEN = 0xFF25D366;

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int colour(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.colorlayoutSimple).getBackground()).getColor();
    }

    /** Launches the app with the given installed version against a page naming 2.19.118, and waits until its check has coloured the screen. */
    private MainActivity launch(String installed, String packageId, String adBackClick, int maxRandom) throws InterruptedException {
        // The package is installed before setup so the check that setup launches sees it.
        Backend.install("com.whatsapp", installed);
        backend.firstInfo(backend.versionPage("2.19.118"), packageId, adBackClick, maxRandom);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null background means the check has not finished; the default 400 rounds bound the
        // wait.
        assertTrue(Backend.waitFor(() -> activity.findViewById(R.id.colorlayoutSimple).getBackground() != null));
        return activity;
    }

    @Test
    public void launchShowsBothVersionsAndAsksForTheUpdate() throws Exception {
        MainActivity activity = launch("2.19.110", "com.whatsapp", "off", 5);

        assertEquals("2.19.110", text(activity, R.id.installedVersionSimle));
        assertEquals("2.19.118", text(activity, R.id.availableVersionSimple));
        // 2.19.110 against 2.19.118: the last part is lower, so RED.
        assertEquals(RED, colour(activity));
        assertEquals(activity.getString(R.string.info_text_new_version_simple), text(activity, R.id.info_text_simple));
    }

    @Test
    public void sameInstalledIsUpToDateAndALinkWithoutHttpFallsBack() throws Exception {
        MainActivity activity = launch("2.19.118", "com.whatsapp", "off", 5);
        assertEquals(GREEN, colour(activity));
        assertEquals(activity.getString(R.string.info_text_latest_version_simple), text(activity, R.id.info_text_simple));

        backend.versionPage("2.19.120");
        // With a link lacking http, the screen below ends on 2.19.118, not on the 2.19.120 the
        // served page now names.
        backend.firstInfo("version.html", "com.whatsapp", "off", 5);
        final MainActivity fallback = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Backend.waitFor(() -> text(fallback, R.id.availableVersionSimple).equals("2.19.118")));
        assertEquals(GREEN, colour(fallback));
        // 2.20.13 beats 2.19.118 in the middle part, so GREEN.
        assertEquals(GREEN, colour(launch("2.20.13", "com.whatsapp", "off", 5)));
        // RED here shows the parts compare as numbers (99 < 118); a plain string comparison would
        // rank "2.19.99-beta" above "2.19.118" and give GREEN.
        assertEquals(RED, colour(launch("2.19.99-beta", "com.whatsapp", "off", 5)));
    }

    @Test
    public void checkButtonChecksAgainWithFreshAnswers() throws Exception {
        final MainActivity activity = launch("2.19.118", "com.whatsapp", "off", 5);

        backend.versionPage("2.19.120");
        activity.findViewById(R.id.checkButtonSimple).performClick();
        // The click sets this text at once, before any answer arrives.
        assertEquals("Checking...", text(activity, R.id.info_text_simple));

        assertTrue(Backend.waitFor(() -> text(activity, R.id.availableVersionSimple).equals("2.19.120")));
        assertEquals(RED, colour(activity));
        // One first-info request comes from the launch and one from the click, so Check re-reads
        // the first info as well as the page.
        assertEquals(2, backend.hits(Backend.FIRST_INFO));
    }

    @Test
    public void updateButtonOpensTheStoreForTheNewerVersion() throws Exception {
        MainActivity activity = launch("2.19.110", "com.whatsapp", "off", 5);

        activity.findViewById(R.id.downloadButtonSimple).performClick();

        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.whatsapp", store.intent.getDataString());
        // The store is started for a result under request code 343.
        assertEquals(343, store.requestCode);
    }

    @Test
    public void updateButtonWithoutStoreTargetFailsAfterTheSpinnerAndUpToDateSaysSo() throws Exception {
        // An empty package id leaves the update button no store target.
        MainActivity activity = launch("2.19.110", "", "off", 5);
        activity.findViewById(R.id.downloadButtonSimple).performClick();
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(activity.getString(R.string.connectServerTextSimple), shadowOf(spinner).getMessage());
        // No toast yet: the failure waits behind the spinner.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Four seconds of main-looper time run out the spinner's delay, after which it closes and
        // the failure toast appears.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(spinner.isShowing());
        assertEquals(activity.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity = launch("2.19.118", "com.whatsapp", "off", 5);
        activity.findViewById(R.id.downloadButtonSimple).performClick();
        // When up to date, the button only shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void backFromTheStoreDrawsAnAd() throws Exception {
        // AlertDialogShow false and MaxAds 0, so a fetched answer opens no ad screen.
        backend.ads(false, 0);
        final MainActivity activity = launch("2.19.110", "com.whatsapp", "off", 10);

        assertTrue(backend.drawUntilAsked(() -> {
            activity.findViewById(R.id.downloadButtonSimple).performClick();
            ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
            // Returning RESULT_OK for the store intent is what triggers the draw, and each loop
            // turn opens the store again first.
            shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        }));
    }

    private static void pressBackAndStay(MainActivity activity) {
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button keeps the app open; idling the looper lets the dismissal run before
        // the checks.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyDrawsAnAdWhenSwitchedOnAndAsksBeforeExit() throws Exception {
        backend.ads(false, 0);
        // AdBackClickState "on" makes the back key draw.
        final MainActivity activity = launch("2.19.118", "com.whatsapp", "on", 10);

        assertTrue(backend.drawUntilAsked(() -> pressBackAndStay(activity)));
    }

    @Test
    public void backKeyDrawsNoAdWhenSwitchedOff() throws Exception {
        MainActivity activity = launch("2.19.118", "com.whatsapp", "off", 10);

        for (int i = 0; i < 20; i++) {
            pressBackAndStay(activity);
        }
        // This only lets pending work run for 20 rounds; the condition never holds.
        Backend.waitFor(20, () -> false);
        assertEquals(0, backend.hits(Backend.ADS_INFO));
    }

    @Test
    public void backendDownOrFailingKeepsTheScreenAsItIs() throws Exception {
        final MainActivity failing = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No first-info page is put, so that request answers 500, yet clicks still reach the ads
        // request, which also answers 500.
        assertTrue(backend.drawUntilAsked(() -> failing.findViewById(R.id.checkButtonSimple).performClick()));
        Backend.waitFor(20, () -> false);
        assertEquals("", text(failing, R.id.availableVersionSimple));
        // The failed answers leave the texts as the click set them.
        assertEquals("Checking...", text(failing, R.id.info_text_simple));
        assertNull(Backend.adScreen());

        backend.firstInfo(backend.root + "missing.html", "com.whatsapp", "off", 5);
        MainActivity pageMissing = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hit shows the app did request the missing page before the checks below.
        assertTrue(Backend.waitFor(() -> backend.hits("/missing.html") == 1));
        Backend.waitFor(20, () -> false);
        assertEquals("", text(pageMissing, R.id.availableVersionSimple));
        assertNull(pageMissing.findViewById(R.id.colorlayoutSimple).getBackground());

        // With the server stopped, requests cannot connect, and since nothing clicks Check, even
        // the info text stays empty.
        backend.stop();
        MainActivity down = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(40, () -> false);
        assertEquals("", text(down, R.id.availableVersionSimple));
        assertEquals("", text(down, R.id.info_text_simple));
    }
}
