/*
 * Fetches a JSON settings object by HTTP GET in the background, then on the UI thread reads four
 * fields from it and hands them to the subclass's handleResult. doInBackground returns the
 * response body, or null on any failure, and onPostExecute passes that text to JsonParser. When
 * the result is null or not valid JSON, parsing throws, the exception is caught and handleResult
 * is not called.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.server_request_classes_simple;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public abstract class getFirstInfoSimple extends AsyncTask<Void, Void, String> {
    private ProgressDialog dialog;
    private String url_root;
    private Context context;
    private String versionUrlSimple;
    private String adsBackClickSimple;
    private int maxRandomSimple;
    private String packageIdWastapSimple;


    public getFirstInfoSimple(Context context, String url_root) {
        this.context =context;
        this.url_root =url_root;
    }

    @Override
    protected String doInBackground(Void... params) {

        String s = null;
        HttpURLConnection c = null;
        try{
            // url_root is joined without a separator, so it must end with "/" for the script name
            // to form its own path segment.
            URL u = new URL(url_root + "getFirstInfoSimple.php");
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();
            int status = c.getResponseCode();
            // Only 200 and 201 read the body; any other status leaves s null.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line endings, so a newline is re-added after each line.
                        sb.append(line+"\n");
                    }
                    br.close();
                    s=sb.toString();
            }
        } catch (Exception e) {
            Log.e("PHP", "Error send Request");
        } finally {
            // Closing the connection also closes its input stream when reading fails.
            if (c != null) c.disconnect();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        JsonParser(result);
    }

    private void JsonParser(String result) {
        try {
            // Creating JSONObject from String
            JSONObject jsonResponse = new JSONObject(result);

            // optString gives "" and optInt gives 0 for a missing key, so absent fields do not
            // throw and reach handleResult as those defaults.
            versionUrlSimple = jsonResponse.optString("VersionLink");
            adsBackClickSimple = jsonResponse.optString("AdBackClickState");
            maxRandomSimple = jsonResponse.optInt("MaxRandom");
            packageIdWastapSimple = jsonResponse.optString("PackageWastap");

            // Exceptions thrown inside handleResult are caught by the same block below.
            handleResult(versionUrlSimple, packageIdWastapSimple, adsBackClickSimple, maxRandomSimple);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public abstract void handleResult(String versionUrl, String packageId, String adsBackClick, int maxRandom);

}
