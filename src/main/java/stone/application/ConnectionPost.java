/*
 * Sends an XML message to a server by HTTP POST and returns the response body as text. Both
 * execute and executeTest set up the same request, write the message, and read the body only when
 * the status is 200. execute needs an HTTPS connection, while executeTest takes any HTTP
 * connection. Responses are logged only when the Utilities built from the constructor's activity
 * reports a super user. Neither method throws: any exception is printed, and the text collected so
 * far, possibly empty, is returned.
 */
package stone.application;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import stone.utils.Utilities;

public class ConnectionPost {

    private final String TAG = getClass().getName();

    private Context context;

    Utilities utilities;

    /**
     * Keeps the application context rather than the activity, but Utilities still receives the
     * activity itself.
     */
    public ConnectionPost(Activity activity) {
        context = activity.getApplicationContext();
        utilities = new Utilities(activity);
    }
    /**
     * Método que executa uma intenção de envio de comando XML para o servidor
     * @param urlToPost String Url do servidor
     * @param message String XML da mensagem
     * @return String Resposta XML do servidor
     */
    public String execute(String urlToPost, String message){

        // Stays empty unless a 200 response is read, so an empty result covers a failure, a
        // non-200 status and an empty body alike.
        String requestResult = "";
        try {
            URL url = new URL(urlToPost);
            // The cast needs an https URL; an http URL raises ClassCastException, which the catch
            // turns into an empty result.
            HttpsURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setAllowUserInteraction(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/xml");
            // Length is counted in the platform default charset, which is also the one the
            // OutputStreamWriter below encodes with, so the header matches the bytes sent; for
            // example, a five-letter ASCII body gives 5.
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(message.getBytes().length));
            httpURLConnection.addRequestProperty("Accept", "application/xml");
            // Reads may block for up to 60 seconds; no connect timeout is set here.
            httpURLConnection.setReadTimeout(60000);

            OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
            wr.write(message);
            wr.flush();

            // Response from the server.
            int responseCode = httpURLConnection.getResponseCode();
            // getResponseCode completes the request if needed; any status other than 200 leaves
            // the body unread.
            if(responseCode == 200){
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    // Each line gets a trailing newline, so body lines a and b come back as a,
                    // newline, b, newline.
                    requestResult += line + "\n";
                    // Logs the whole text gathered so far after every line, not just the newly
                    // read line.
                    if(utilities.checkIfdeveloperIsASuperUser())
                        Log.i("stone_response", requestResult);
                }
            }

            if(utilities.checkIfdeveloperIsASuperUser())
                Log.i(TAG, "HTTP OK. Response:\n" + requestResult);

        } catch (Exception e) {e.printStackTrace();} finally {return requestResult;}
    }

    public String executeTest(String urlToPost, String message){

        String requestResult = "";
        try {
            URL url = new URL(urlToPost);
            // Builds the same request as execute, but the plain HttpURLConnection cast accepts
            // both http and https URLs.
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setAllowUserInteraction(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/xml");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(message.getBytes().length));
            httpURLConnection.addRequestProperty("Accept", "application/xml");
            httpURLConnection.setReadTimeout(60000);

            OutputStreamWriter wr = new OutputStreamWriter(httpURLConnection.getOutputStream());
            wr.write(message);
            wr.flush();

            // Response from the server.
            int responseCode = httpURLConnection.getResponseCode();
            if(responseCode == 200){
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    requestResult += line + "\n";
                    if(utilities.checkIfdeveloperIsASuperUser())
                        Log.i("stone_response", requestResult);
                }
            }

            if(utilities.checkIfdeveloperIsASuperUser())
                Log.i(TAG, "HTTP OK. Response:\n" + requestResult);

        } catch (Exception e) {e.printStackTrace();} finally {return requestResult;}
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
