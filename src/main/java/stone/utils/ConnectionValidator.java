/*
 * Checks in two stages whether the device can reach the internet. The constructor records which of
 * the Wi-Fi and mobile networks were connected at that moment. testConnection then fails at once
 * when neither was, and otherwise pings an external host once. The network list is filled only at
 * construction, so a new validator is needed to see later changes.
 */
package stone.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import stone.exception.ConnectionNotFoundException;

public class ConnectionValidator {
    private Context context;
    List<NetworkInfo> networkInfoList;

    public ConnectionValidator(Context context) {
        this.context = context;
        networkInfoList = new ArrayList<NetworkInfo>();
        getAvailableConnections();
    }

    private Context getContext() {
        return context;
    }

    private void getAvailableConnections() {
        // getNetworkInfo by type can return null when the device lacks that network type, hence
        // the null checks before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        //verifica se está conectado via wifi
        NetworkInfo typeWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (typeWifi != null && typeWifi.isConnected()) {
            networkInfoList.add(typeWifi);
        }

        //verifica se está conectado via gprs ou 3g
        NetworkInfo typeMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (typeMobile != null && typeMobile.isConnected()) {
            networkInfoList.add(typeMobile);
        }

        // Logs only when a user model exists and its code equals one specific value.
        if (GlobalInformations.getUserModel() != null
                && GlobalInformations.getUserModel(). getUserCode() == 1908) {
            Log.i("getAvailableConnections", "Available connections: " + networkInfoList.toString());
        }
    }

    /**
     * Never returns false: both failure paths throw ConnectionNotFoundException, so callers get
     * either true or the exception.
     */
    public boolean testConnection() throws ConnectionNotFoundException {
        if (networkInfoList.isEmpty())
            throw new ConnectionNotFoundException();

        // verifica se é possível conectar na internet
        boolean isConnected = doPing();

        if (isConnected) {
            return isConnected;
        } else {
            throw new ConnectionNotFoundException();
        }
    }

    /**
     * True means the command ran, its output was read to end of stream and it exited with 0; any
     * exception gives false.
     */
    private boolean doPing() {
        boolean success = false;
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 google.com");
            // Output is drained to end of stream before waitFor, so the ping process cannot stall
            // on a full output pipe and keep waitFor from returning.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int i;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((i = bufferedReader.read(buffer)) > 0)
                output.append(buffer, 0, i);

            Log.i("ping", output.toString());

            bufferedReader.close();
            // ping exits with 0 only when a reply arrived, and with -c 1 a single lost packet
            // makes this false.
            success = process.waitFor() == 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            return success;
        }
    }
}
