package stone.connections;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import stone.utils.Utilities;

/**
 * Switches the Bluetooth adapter on and waits up to ten seconds for it; onSuccess once it is on,
 * onError when it does not come on.
 */
public class TurnOnBluetooth extends Utilities.RequestAsyncTaskAbstract {

    private static final int TIMEOUT = 10000;

    public TurnOnBluetooth(Context context) {
        super(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return success;
        if (!adapter.isEnabled())
            adapter.enable();
        long to = System.currentTimeMillis() + TIMEOUT;
        while (!adapter.isEnabled() && System.currentTimeMillis() <= to) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        success = adapter.isEnabled();
        return success;
    }
}
