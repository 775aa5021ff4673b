package uptodate.whapp.zemi.updateforwhatsappsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void install(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int colour(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.colorlayoutSimple).getBackground()).getColor();
    }

    @Test
    public void launchShowsBothVersionsAndAsksForTheUpdate() throws Exception {
        install("2.19.110");
        backend.firstInfo(backend.versionPage("2.19.118"), "com.whatsapp", "off", 5);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(Backend.waitFor(() -> text(activity, R.id.availableVersionSimple).equals("2.19.118")));
        assertEquals("2.19.110", text(activity, R.id.installedVersionSimle));
        assertEquals(0xFFF90112, colour(activity));
        assertEquals(activity.getString(R.string.info_text_new_version_simple), text(activity, R.id.info_text_simple));
    }
}
