/*
 * Runs a JDK HttpServer on a free loopback port that serves fixed bytes per exact path and counts
 * every request per path. Tests can script the app's backend answers and assert how often each
 * endpoint was hit. Helpers build the first-info and ads JSON, install packages, drain started
 * activities and poll while advancing the main looper. Each test creates one Backend and stops it
 * in tearDown.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro.WapAdsActivity_Simple;

/** The app's backend on a loopback port of its own, with server.url pointing the app at it. */
class Backend {

    static final String FIRST_INFO = "/UpWappSimple/getFirstInfoSimple.php";
    static final String ADS_INFO = "/UpWappSimple/MyAds/getAdsInfo.php";

    /**
     * These are concurrent maps because the server's handler thread reads them while the test
     * thread writes them.
     */
    final Map<String, byte[]> pages = new ConcurrentHashMap<>();
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    final String root;
    private final HttpServer server;

    Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The hit is counted before the lookup, so requests for paths with no page still show
            // up in hits.
            hits.computeIfAbsent(path, key -> new AtomicInteger()).incrementAndGet();
            byte[] body = pages.get(path);
            // An absent page answers 500 with length -1, which tells HttpServer there is no body;
            // a present page sends its exact length.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        // Port 0 asked for any free port, so the real one is known only after binding.
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("server.url", root);
    }

    void stop() {
        server.stop(0);
    }

    void put(String path, String body) {
        pages.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the backend replacement's own file under the same path. */
    void putFile(String path) throws IOException {
        // Reads the file under the stubs/backend folder whose path matches the request path,
        // relative to the working directory.
        pages.put(path, Files.readAllBytes(Paths.get("stubs/backend" + path)));
    }

    void firstInfo(String versionLink, String packageId, String adBackClick, int maxRandom) {
        // No escaping is done, and MaxRandom goes out as a bare number: firstInfo(link,
        // "com.whatsapp", "off", 10) gives
        // {"VersionLink":"link","PackageWastap":"com.whatsapp","AdBackClickState":"off","MaxRandom":10}.
        put(FIRST_INFO, "{\"VersionLink\":\"" + versionLink + "\",\"PackageWastap\":\"" + packageId
                + "\",\"AdBackClickState\":\"" + adBackClick + "\",\"MaxRandom\":" + maxRandom + "}");
    }

    /** A version page at /version.html that names the given version, and its link. */
    String versionPage(String version) {
        put("/version.html", "<html><body><p class=\"version\">Version " + version + "</p></body></html>");
        return root + "version.html";
    }

    /** The own-ads answer: AdsID_1..n for the given ids, MaxAds as given. */
    void ads(boolean alertDialogShow, int maxAds, String... ids) {
        // ads(true, 2, "a") gives {"AlertDialogShow":true,"MaxAds":2,"AdsID_1":"a"}. MaxAds is not
        // tied to the number of ids, which lets tests send incomplete answers, and each call
        // replaces the previous answer.
        StringBuilder json = new StringBuilder("{\"AlertDialogShow\":" + alertDialogShow + ",\"MaxAds\":" + maxAds);
        for (int i = 0; i < ids.length; i++) {
            json.append(",\"AdsID_").append(i + 1).append("\":\"").append(ids[i]).append('"');
        }
        put(ADS_INFO, json.append('}').toString());
    }

    int hits(String path) {
        AtomicInteger count = hits.get(path);
        // Returns zero for a path never requested.
        return count == null ? 0 : count.get();
    }

    /** Repeats a random ad draw until it asks for the own ads, within a bound. */
    boolean drawUntilAsked(Runnable draw) throws InterruptedException {
        // The baseline is taken first so that earlier ads requests in the same test don't count.
        int before = hits(ADS_INFO);
        for (int i = 0; i < 60; i++) {
            draw.run();
            // Each draw gets 20 polling rounds to produce a new ads request. The 60 draws bound
            // the whole search, since a draw asks only some of the time.
            if (waitFor(20, () -> hits(ADS_INFO) > before)) {
                return true;
            }
        }
        return false;
    }

    static void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The newest start of the ad screen among the activities started so far, or null. */
    static Intent adScreen() {
        Intent found = null;
        // Each poll drains Robolectric's started-activity queue, so later calls see only
        // activities started afterwards; the last match wins.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(WapAdsActivity_Simple.class.getName())) {
                found = next;
            }
        }
        return found;
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds mean at least two seconds of real sleep.
        return waitFor(400, condition);
    }

    /** Lets the main looper, its clock and the app's background tasks run until the condition holds. */
    static boolean waitFor(int rounds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            // Advances the main looper's clock by 5 ms to run due posts. The real 5 ms sleep then
            // lets the server and the app's background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // One last check runs after the final round.
        return condition.getAsBoolean();
    }
}
