/*
 * Holds process-wide static state: the session application that supplies the current user, a list
 * of pinpads, Bluetooth adapter, socket and stream slots, and fixed endpoint and file-name
 * constants. Every member is static, so all callers read and write the same values. getUserModel
 * and isDeveloper dereference sessionApplication, so it must be assigned before either is called.
 * Pinpads are added and read by index, and clearing the list also closes the socket.
 */
package stone.utils;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stone.application.SessionApplication;
import stone.user.UserModel;

public class GlobalInformations extends Application
{

    public GlobalInformations()
    {
        //default constructor
    }
    /**
     * @category Objects
     **/

    public static SessionApplication sessionApplication;
    /**
     * Never reassigned in this class, so the list reference stays non-null.
     */
    private static List<PinpadObject> pinpadObjectList = new ArrayList<PinpadObject>();
    /**
     * Resolved once at class load; Android returns null here on devices without Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public static BluetoothSocket bluetoothSocket;
    public static InputStream inputStream = null;
    public static OutputStream outPutStream = null;
    public static InputStreamReader aReader = null;
    public static BufferedReader mBufferedReader = null;
    /**
     * Null until discoverError handles status 70, which stores a random decimal string here.
     */
    public static String alternativeTabVer = null;

    public static UserModel getUserModel()
    {
        return sessionApplication.getUserModel();
    }

    public static void addPinpad(PinpadObject pinpadObject)
    {
        pinpadObjectList.add(pinpadObject);
    }

    public static PinpadObject getPinpadFromListAt(int index)
    {
        return pinpadObjectList.get(index);
    }

    public static boolean isDeveloper()
    {
        // Any positive user code counts as developer; zero or negative does not.
        return sessionApplication.getUserModel().getUserCode()>0;
    }

    public static void removeAllPinpadsFromList()
    {
        try
        {
            int listSize = pinpadObjectList.size();
            // Size is read once before the loop because each removal at index 0 shrinks the list.
            // The socket is closed only after the list is empty. If the socket is null, the close
            // throws and is caught and printed, and the field stays null.
            for(int i=0; i < listSize;i++)
                pinpadObjectList.remove(0);

            bluetoothSocket.close();
            bluetoothSocket = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Integer getPinpadListSize()
    {
        // Returns null rather than 0 for an empty list, so callers must null-check before
        // comparing, as checkTheError does.
        if(pinpadObjectList == null)
            return null;
        else if(pinpadObjectList.isEmpty())
            return null;

        return pinpadObjectList.size();
    }

    public static void removePinpadAtIndex(int positionToRemove)
    {
        try
        {
            // An out-of-range index is caught and printed, and the list is left unchanged.
            pinpadObjectList.remove(positionToRemove);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }




    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm:ss");
    private static final String URL_TMS = "tmsproxy.acquirer.example";
    private static final String TEST_URL_TMS = "dev-tms.acquirer.example";
    /**
     * Each endpoint is built by prefixing a scheme to a host constant and appending the service
     * path.
     */
    public static final String URL_HTTPS_TMS = "https://" + URL_TMS+"/Report";
    public static final String TEST_URL_HTTPS_TMS = "https://" + TEST_URL_TMS+"/Report";
    private static final String URL_AUTHORIZE = "micropos.acquirer.example";
    private static final String TEST_URL_AUTHORIZE = "pos.acquirer-card.example";
    public static final String URL_HTTPS_AUTHORIZER = "https://" + URL_AUTHORIZE+"/Authorize";
    public static final String URL_HTTPS_CANCELLATION = "https://" + URL_AUTHORIZE+"/CancellationAdvice";
    public static final String TEST_URL_HTTPS_AUTHORIZER = "http://" + TEST_URL_AUTHORIZE+"/Authorize";
    public static String URL_STONE_LOGO = "http://www.acquirer.example/docs/img/logo-recibo.png";

    /**
     * @category FILES NAMES
     **/
    public static final String FILE_MERCHANT = "merchant_info.txt";
    public static final String FILE_TABLE_AID = "aid.txt";
    public static final String FILE_TABLE_CAPK = "capk.txt";
    public static final String FILE_TARGE_PASS = "targe.txt";
}
