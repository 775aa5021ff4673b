package uptodate.whapp.zemi.updateforwhatsappsimple.server_request_classes_simple;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

//Loads the given web page and reads the version number from the text of its "version" elements
public abstract class getCurrentVersionFromWebSeiteSimple extends AsyncTask<Void,Void,String> {

    private Context context;
    public String total = "";
    public String version = null;
    public String[] total1;
    public Elements elementPro;
    public Elements elementPro1;
    private String urlLink;

    public getCurrentVersionFromWebSeiteSimple(Context context, String urlLink) {
        this.context = context;
        this.urlLink = urlLink;

    }

    @Override
    protected String doInBackground(Void... params) {
        try{
            Document doc = Jsoup.connect(urlLink).get();
            elementPro = doc.getElementsByClass("version");
            total = elementPro.text();
            total1 = total.split (" ");
            if (total1.length > 1) {
                // The second space-separated token of the combined text is taken as the version.
                // With fewer than two tokens, version stays null, which compareVersionsSimple
                // treats as missing.
                version = total1[1];
            }
            elementPro1 = doc.getElementsByClass("button");
        }catch (IOException e){
            e.printStackTrace();
        }
        // This always returns null. onPostExecute ignores the result and passes the version field
        // instead.
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // This runs on the UI thread. After an IOException, version is still null, so the
        // comparison is skipped.
        handleResult(version);
    }


    public abstract void handleResult(String versionResult);


}
