/*
 * Holds the server addresses that the loads post to, and a connectivity check.
 */
package scsi.anand.csc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Addresses of the crime-record server and the network check made before each load.
 */
public class SettingsURL {

    // The server's base address: this machine, where the stand-in in stubs/ listens by default.
    // The system property csc.server points it elsewhere.
    public static String BaseUrl = System.getProperty("csc.server", "http://localhost:8080/");
    /**
     * These URLs are built once, when the class is initialized, so a later change to BaseUrl
     * leaves them as they were. Tests reassign the fields themselves and must restore them.
     */
    public static String GetTypeUrl = BaseUrl + "get_crime_type.php";
    public static String GetSubTypeUrl = BaseUrl + "get_crime_sub_type.php";
    public static String GetPlstUrl = BaseUrl + "get_police_station.php";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active one is not
        // connected.
        return info != null && info.isConnected();
    }
}
