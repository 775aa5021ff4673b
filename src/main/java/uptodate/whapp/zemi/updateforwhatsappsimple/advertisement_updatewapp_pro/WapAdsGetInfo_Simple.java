/*
 * Background task that downloads the ad list from getAdsInfo.php under the given root and hands it
 * to an abstract handleResult. doInBackground returns the response body, or null after a status
 * other than 200 or 201 or after any exception. onPostExecute parses that body as JSON holding a
 * show flag, a count MaxAds and the keys AdsID_1 through AdsID_<MaxAds>. Subclasses receive the
 * values only when parsing succeeds.
 */
package uptodate.whapp.zemi.updateforwhatsappsimple.advertisement_updatewapp_pro;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public abstract class WapAdsGetInfo_Simple extends AsyncTask<Void,Void,String> {

    private Context context;
    private String url_root;
    private ArrayList<String> adsID=new ArrayList<>();
    private int totalAds;
    private boolean alertDialogShow;

    public WapAdsGetInfo_Simple(Context context, String url_root) {
        this.context=context;
        this.url_root=url_root;
    }

    @Override
    protected String doInBackground(Void... params) {

        String data = null;
        HttpURLConnection c = null;
        try
        {
            URL u = new URL(url_root+"getAdsInfo.php");
            c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Content-length", "0");
            c.setUseCaches(false);
            c.setAllowUserInteraction(false);
            c.connect();
            int status = c.getResponseCode();

            // Only 200 and 201 read the body; any other status leaves data null.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine strips line breaks, so each line gets a newline added back.
                        sb.append(line+"\n");
                    }
                    br.close();
                    data=sb.toString();
            }
        }
        catch (Exception ex)
        {
            Log.e("PHP","Error send Request");
        }
        finally
        {
            // Closing the connection also closes its input stream when reading fails.
            if (c != null) c.disconnect();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JsonParser(result);
    }

    /**
     * A missing AlertDialogShow or MaxAds defaults to false or 0. With MaxAds 3, the keys AdsID_1,
     * AdsID_2 and AdsID_3 must all exist, because getString throws on a missing key and the catch
     * then skips handleResult.
     */
    private void JsonParser(String result) {

        try {
            JSONObject jsonResponse = new JSONObject(result);
            alertDialogShow=jsonResponse.optBoolean("AlertDialogShow");
            totalAds=jsonResponse.optInt("MaxAds");
            for(int i=0;i<totalAds;i++){
                adsID.add(jsonResponse.getString("AdsID_"+(i+1)));
            }

            handleResult(alertDialogShow, totalAds, adsID);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract public void handleResult(boolean alertDialogShow, int maxAds, ArrayList<String> adsID);
}
