package uptodate.whapp.zemi.updateforwhatsappsimple;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (./start), not a test: launches MainActivity under Robolectric, the app's host here,
 * against the backend that server.url names, and prints the main screen once its checks are done.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {

    @Test
    public void show() throws Exception {
        // No Backend is created here; server.url must already point at a running backend.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView installed = activity.findViewById(R.id.installedVersionSimle);
        TextView available = activity.findViewById(R.id.availableVersionSimple);
        TextView info = activity.findViewById(R.id.info_text_simple);
        // The result is ignored: after up to 400 rounds, whatever the screen shows is printed,
        // even if it is empty.
        Backend.waitFor(() -> available.getText().length() > 0 && info.getText().length() > 0);
        System.out.println("Installed version: " + installed.getText()
                + (installed.getText().length() == 0 ? "(none on this host)" : ""));
        System.out.println("Available version: " + available.getText());
        System.out.println("Info: " + info.getText());
    }
}
