/*
 * Connects to a pinpad over Bluetooth RFCOMM in the background, checks that it is compatible and
 * records it. If Bluetooth is off, onPreExecute first runs a task that turns it on. doInBackground
 * opens the socket to the pinpad's MAC address and publishes the socket and streams in
 * GlobalInformations, where later command code can read them. It sends OPN to confirm
 * compatibility and GIN to read the model, serial and print support. On success the pinpad is
 * added to the global list and stored through the DAO. onPostExecute shows an error dialog in
 * foreground mode and then fires the callback.
 */
package stone.providers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

import stone.application.interfaces.StoneCallbackInterface;
import stone.connections.TurnOnBluetooth;
import stone.database.pinpad.PinpadDAO;
import stone.exception.IncompatibleDeviceException;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.gin.GinRequestCommand;
import stone.providers.commands.gin.GinResponseCommand;
import stone.providers.commands.opn.OpnRequestCommand;
import stone.providers.commands.opn.OpnResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;
import stone.utils.StopWatch;
import stone.utils.Utilities;

public class BluetoothConnectionProvider extends Utilities.RequestAsyncTaskAbstract {

    private final String TAG = "STONE_BLUETOOTH";

    // Connection state and error flag
    private boolean statusConnection = false;
    /**
     * Set by every catch in doInBackground; it drives the cleanup in finally and the error dialog
     * in onPostExecute.
     */
    private boolean exceptionOverflow = false;

    // Pinpad Object model
    private PinpadObject pinpadObject;

    // Database
    PinpadDAO pinpadDAO;

    // Time count and error message shown in the alert dialog
    StopWatch stopWatch = new StopWatch();
    /**
     * Filled only by a catch block and read by createAlertDialog, so it stays null after a
     * successful run.
     */
    String message;

    // Callbacks
    private StoneCallbackInterface connectionCallback;

    // UUID connection key
    private final String UUID_CONNECTION = "00001101-0000-1000-8000-00805f9b34fb";

    /**
     * The pinpad must carry a MAC address, which doInBackground uses to look up the remote device.
     */
    public BluetoothConnectionProvider(Context activity, PinpadObject pinpad) {
        super(activity);

        this.pinpadObject = pinpad;

        pinpadDAO = new PinpadDAO(getContext());
    }

    @Override
    protected void onPreExecute() {

        // When the adapter is off, TurnOnBluetooth runs in foreground mode. Its onSuccess calls
        // this method again, which then finds the adapter on and runs the base preparation. Its
        // onError does nothing.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
            TurnOnBluetooth turnOnBluetooth = new TurnOnBluetooth(getContext());
            turnOnBluetooth.setWorkInBackground(false);
            turnOnBluetooth.setDialogTitle("Bluetooth");
            turnOnBluetooth.setDialogMessage("Liguando bluetooth..");
            turnOnBluetooth.setConnectionCallback(new StoneCallbackInterface() {
                @Override
                public void onSuccess() {
                    onPreExecute();
                }

                @Override
                public void onError() {
                }
            });
            turnOnBluetooth.execute();

        } else {
            super.onPreExecute();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Timing starts here; the elapsed time is read in finally and again when the pinpad is
        // saved.
        stopWatch.startCount();
        Log.v(TAG, "> Start method doInBackground()");

        try {
            // Define a conection for the provider
            Log.v(TAG, "> Step 1. Creating connection ");

            BluetoothDevice btDevice = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(pinpadObject.getMacAddress());

            // Stored globally rather than in a field, so the streams and the command readers and
            // writers all share this one socket.
            GlobalInformations.bluetoothSocket = btDevice.createRfcommSocketToServiceRecord(UUID.fromString(UUID_CONNECTION));
            Log.v(TAG, "> Step 2. [REQUEST] Creating RFCOMM socket");

            // Blocks until connected. A failure throws IOException, and statusConnection stays
            // false.
            GlobalInformations.bluetoothSocket.connect();
            statusConnection = true;
            Log.v(TAG, "> Step 2. [RESULT] Devices connected");

            // Get InputStream and Outputstream to bluetooth connection
            Log.v(TAG, "> Step 3. [REQUEST] Get input and output streams");

            getInputAndOutPutStreams();
            Log.v(TAG, "> Step 3. [RESULT] Get input and output streams");

            // Send the OPN command to check that the device is compatible
            Log.v(TAG, "> Step 4. [REQUEST] Try send OPN command, it verifies that it is a compatible device");

            // Any failure here surfaces as IncompatibleDeviceException, so a timeout during OPN
            // gets the incompatibility message, not the timeout one.
            writeAndReadOpnCommand();
            Log.v(TAG, "> Step 4. [RESULT] OPN command response OK, it's a compatible device");

            // Check if device support print or not
            Log.v(TAG, "> Step 5. [REQUEST] check if device support print");

            // checkIfPinpadSupportPrint returns false instead of throwing, so a failed GIN never
            // aborts the connection.
            pinpadObject.setPrintSupport(checkIfPinpadSupportPrint());

            Log.v(TAG, "> Step 5. [RESULT] Support print? " + pinpadObject.isPrintSupport());

            success = true;


        } catch (IncompatibleDeviceException incompatible) {
            incompatible.printStackTrace();
            exceptionOverflow = true;
            Log.e(TAG, "> EXCEPTION IncompatibleDeviceException");
            message = "O dispositivo selecionado não é compatível.\n" +
                    "Por favor, tente outro.\n";

        } catch (IOException e) {
            e.printStackTrace();
            exceptionOverflow = true;
            Log.e(TAG, "> EXCEPTION IOException");
            message = "O pinpad não respondeu a tempo.\n" +
                    "Tente novamente.\n";

        } catch (Exception e) {
            e.printStackTrace();
            exceptionOverflow = true;
            Log.e(TAG, "> EXCEPTION Exception");
            message = "O dispositivo selecionado não é compatível.\n" +
                    "Por favor, tente outro.\n";

        } finally {
            Log.v(TAG, "> Time to create connection: " + stopWatch.stopCountAndGetTime());

            // On error after the socket connected, the last entry of the global pinpad list is
            // removed. The list is left alone when the socket never connected or its size is null.
            if(exceptionOverflow){
                if(statusConnection && GlobalInformations.getPinpadListSize() != null){
                    GlobalInformations.removePinpadAtIndex(GlobalInformations.getPinpadListSize() - 1);
                }
            } else {
                // Only a fully successful run adds the pinpad to the global list and persists it
                // with its measured connect time.
                if(statusConnection){
                    GlobalInformations.addPinpad(pinpadObject);
                    // This is a second stopCountAndGetTime call after the one logged above, and
                    // its result is the one stored.
                    pinpadObject.setTimeToConnect(stopWatch.stopCountAndGetTime());
                    pinpadDAO.insert(pinpadObject);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        pinpadDAO.getAllPinpads();

        // On error, show a dialog unless working in background
        if (exceptionOverflow) {
            // Background runs fail silently here; only the callback reports them.
            if(!isWorkInBackground()){
                AlertDialog alertDialog = createAlertDialog(getContext());
                alertDialog.show();

            }
        }
        pinpadDAO.close();

        // success was set only at the end of the try in doInBackground, so any caught exception
        // routes to onError.
        if(getConnectionCallback() != null){
            if(success){
                connectionCallback.onSuccess();
            } else {
                connectionCallback.onError();
            }
        }
    }

    // Method to create toast with informations about bluetooth - use it only to debug
    private void showToastForDebug() {
        // Shows the elapsed time as a toast only in foreground mode and for one user code;
        // otherwise it only logs it.
        if (!isWorkInBackground() && GlobalInformations.getUserModel().getUserCode() == 1908) {
            Toast.makeText(getContext(), "Time: " + stopWatch.stopCountAndGetTime(), Toast.LENGTH_LONG).show();
        } else {
            Log.v(TAG, "Time: " + stopWatch.stopCountAndGetTime());
        }
    }

    // Method quick way to get input and outPut streams
    private void getInputAndOutPutStreams() throws IOException {
        // Both streams and the buffered reader go into shared global fields for the command
        // classes; the reader decodes with the platform default charset.
        GlobalInformations.inputStream = GlobalInformations.bluetoothSocket.getInputStream();
        GlobalInformations.outPutStream = GlobalInformations.bluetoothSocket.getOutputStream();

        GlobalInformations.aReader = new InputStreamReader(GlobalInformations.inputStream);
        GlobalInformations.mBufferedReader = new BufferedReader(GlobalInformations.aReader);
    }

    // Method write at outPutStream command OPN and verify if message returns correct
    private void writeAndReadOpnCommand() throws IncompatibleDeviceException {
        try {
            CommandWriter writer = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);
            CommandReader reader = new CommandReader(getContext(), GlobalInformations.inputStream, GlobalInformations.outPutStream);

            // A reader is built before the request is written, so the reply can be taken from the
            // same streams right after.
            writer.writeRequest(new OpnRequestCommand());
            // The cast itself is the compatibility check. A non-OPN reply throws
            // ClassCastException, which becomes IncompatibleDeviceException, as does no reply.
            OpnResponseCommand opnResponse = (OpnResponseCommand) reader.getResponse();
            if (opnResponse == null)
                throw new IncompatibleDeviceException();

        } catch (Exception e) {
            e.printStackTrace();
            throw new IncompatibleDeviceException();
        }
    }


    // Method to verify if pinpad is support print or not, i use Gin command to receive specify
    // model and specify if is support or not
    public boolean checkIfPinpadSupportPrint() {
        try {

            CommandWriter writer = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);
            CommandReader reader = new CommandReader(getContext(), GlobalInformations.inputStream, GlobalInformations.outPutStream);


            GinRequestCommand ginRequestCommand = new GinRequestCommand();

            writer.writeRequest(ginRequestCommand);
            // A reply of another type throws ClassCastException, which the catch below turns into
            // false.
            GinResponseCommand responseCommand = (GinResponseCommand) reader.getResponse();

            // Builds the pinpad name as model-serial, for example model D210 and serial 123 give
            // "D210-123". It is set before the print check, so it is kept even when the model does
            // not print.
            pinpadObject.setName(String.format("%s-%s",responseCommand.getModel(),responseCommand.getSerialNumber()));
            pinpadObject.setManufacter(responseCommand.getName());


            Log.i("GIN", responseCommand.toString());

            return checkIfModelPrint(responseCommand.getModel());


        } catch (Exception e) {
            // Stack traces are printed only in developer mode; otherwise the failure is silent
            // apart from the false result.
            if (GlobalInformations.isDeveloper()) {
                e.printStackTrace();
            }
            return false;
        }
    }


    // Method to check if pinpad model is a pinpad with support print or not
    private boolean checkIfModelPrint(String model) {

        // The match is exact and case-sensitive: "d210" or a null model returns false.
        String[] supportPrintsModel = {
                "D210",
                "iWL250"
        };

        for (String currentModel : supportPrintsModel) {
            if (currentModel.equals(model)) {
                return true;
            }
        }
        return false;
    }

    // Method to help create a AlertDialog if exception be called and is not in background mode
   public AlertDialog createAlertDialog(Context context) {
        // The argument is used only for the null check; the builder itself uses getContext().
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Erro");
            builder.setMessage(message);
            // The listener is empty because an AlertDialog button dismisses the dialog by itself.
            builder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            return builder.create();
        } else {
            return null;
        }
    }

    /**
     * Becomes true once the socket connects and stays true even if OPN or a later step fails.
     */
    public boolean getConnectionStatus() {
        return statusConnection;
    }

    @Override
    public StoneCallbackInterface getConnectionCallback() {
        return connectionCallback;
    }

    @Override
    public void setConnectionCallback(StoneCallbackInterface connectionCallback) {
        this.connectionCallback = connectionCallback;
    }
}
