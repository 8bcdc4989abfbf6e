/*
 * Sends form-style POST requests to a fixed server base path off the UI thread and hands parsed
 * results to a ResponseListener on the UI thread. The constructor joins keys and values into a
 * key=value&... body, and doInBackground posts it through HttpPoster. HttpPoster returns the
 * concatenated response body, or null on a non-200 status or an I/O failure. onPostExecute parses
 * the body as a JSON array of objects; each object's ret0, ret1, ... fields become one String[]
 * row. Success or an error message is then reported, tagged with the caller's callback id, unless
 * that id is negative.
 */
package app.license;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestTask extends AsyncTask<Void, Void, String> {
    private ResponseListener listener;

    private int callback_id;
    private String url = null;
    private String params = "";
    private boolean debug_tag = false;

    public PostRequestTask(int callback_id, ResponseListener listener,
                           String subUrl, String keys[], String values[]){
        super();
        this.callback_id=callback_id;
        this.listener=listener;

        url = "https://server.example/app_caregiver/" + subUrl;

        // Builds "&k1=v1&k2=v2" and drops the leading "&"; for example, keys {a,b} and values
        // {1,2} give "a=1&b=2". values must be at least as long as keys, and empty keys leave an
        // empty body.
        for(int i=0; i < keys.length;i++) this.params = this.params + "&" + keys[i] + "=" + values[i];
        if(this.params.length() > 0 ) this.params = this.params.substring(1);
    }

    public PostRequestTask(String subUrl, String keys[], String values[]){
        super();
        // The -1 id makes onPostExecute return before touching the null listener, so this form
        // sends the request and ignores the reply.
        this.callback_id= -1;
        this.listener= null;

        url = "https://server.example/app_caregiver/" + subUrl;

        for(int i=0; i < keys.length;i++) this.params = this.params + "&" + keys[i] + "=" + values[i];
        if(this.params.length() > 0 ) this.params = this.params.substring(1);
    }

    /**
     * Returns true if Wi-Fi has a nonzero IP and a supplicant state that maps to CONNECTED or
     * OBTAINING_IPADDR, or if the mobile network reports connected. Any exception while checking
     * mobile counts as not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi_info = wifi_manager.getConnectionInfo();
        NetworkInfo.DetailedState wifi_state = WifiInfo.getDetailedStateOf(wifi_info.getSupplicantState());

        boolean wifi_ret = false;
        if((wifi_info.getIpAddress() != 0) && ((wifi_state == NetworkInfo.DetailedState.CONNECTED) || (wifi_state == NetworkInfo.DetailedState.OBTAINING_IPADDR)))
            wifi_ret = true;

        boolean network_ret = false;
        try{
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_ret = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch(Exception e){}

        return wifi_ret || network_ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private void debugLog(String key, String value){
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpPoster http_post = new HttpPoster();

        debugLog("url", this.url);
        debugLog("params", this.params);

        return http_post.post(this.url, this.params);
    }

    @Override
    protected void onPostExecute(String result) {

        // A negative id marks a request with no listener, so the result is discarded.
        if (callback_id < 0) return;
        if (result != null) {
            debugLog("result" + String.valueOf(callback_id), result);

            Vector<String[]> ret_data = new Vector<String[]>();
            try {
                // trim removes surrounding whitespace or newlines around the array; a body that is
                // not a JSON array ends in the "json error" branch.
                JSONArray json_array = new JSONArray(result.trim());
                for(int i = 0; i < json_array.length(); i++) {
                    JSONObject json_object = json_array.getJSONObject(i);
                    // The row length is taken from each object's field count, and fields are read
                    // by name. For example, {"ret0":"yes","ret1":"3"} becomes {"yes","3"}, while
                    // an object lacking some retK throws and reports "json error".
                    String ret_array[] = new String[json_object.length()];
                    for (int j = 0; j < json_object.length(); j++) {
                        ret_array[j] = json_object.getString("ret"+ Integer.toString(j));
                    }

                    ret_data.add(ret_array);
                }

            } catch (JSONException e) {
                this.listener.onError(callback_id, "json error");
                return;
            }

            this.listener.onSuccess(callback_id, ret_data);

        } else {
            this.listener.onError(callback_id, "http error");
        }
    }

    public class HttpPoster {
        public String post(String path, String params) {
            String ret = "";
            HttpURLConnection connection = null;

            try {
                URL url = new URL(path);
                // Requires an https path, since this cast throws for any other connection type.
                connection = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection)connection).setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Accepts only this name, ignoring case, and only with a certificate that
                        // the default verifier finds issued for it.
                        if(hostname.equalsIgnoreCase("server.example")) return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        return false;
                    }
                });

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestProperty("Context_Type", "application/x-www-form-urlencoded;cahrset=UTF-8");

                // Opening the output stream sends the request headers, so method and properties
                // must be set before this line.
                OutputStream os = connection.getOutputStream();
                os.write(params.getBytes("UTF-8")); // 출력 스트림에 출력.
                os.flush();
                os.close();

                // Reading the status code completes the exchange after the body has been written
                // and closed.
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) { // 응답 코드가 “HTTP_OK”라면
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined with no
                    // separators.
                    while ((line = in.readLine()) != null) { // 응답을 한 줄씩 읽어서 이어 붙임
                        ret = ret + line;
                    }
                } else {
                    // Any non-200 status yields null, which onPostExecute reports as "http error".
                    ret = null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ret = null;
            } catch (IOException e) {
                e.printStackTrace();
                ret = null;
            } finally {
                // Runs after success and after either caught failure, releasing the connection in
                // all of these cases.
                if(connection != null)    connection.disconnect();
            }

            return ret;
        }
    }
}
