/*
 * Gives each test a fresh Robolectric activity with the library started on it, and GatewayStub
 * installed as the proxy, after clearing static state left by earlier tests. Helpers then chain
 * the steps a transaction needs: activation, tables download and a pinpad connection. Each step
 * goes through run, which records each callback into outcomes and blocks until the AsyncTask has
 * finished. After each test the gateway is closed and any attached PinpadStub is interrupted.
 */
package stone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stone.application.StoneStart;
import stone.application.interfaces.StoneCallbackInterface;
import stone.providers.ActiveApplicationProvider;
import stone.providers.BluetoothConnectionProvider;
import stone.providers.DownloadTablesProvider;
import stone.stubs.GatewayStub;
import stone.stubs.PinpadStub;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;
import stone.utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activity, the server stand-in as the JVM's proxy, and helpers that run the library's tasks
 * as an app does and wait for their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoneTestBase {

    /**
     * This is the code the gateway stub activates successfully; another code such as 000000000
     * fails activation in TerminalManagerJobsTest.
     */
    public static final String STONE_CODE = "123456789";
    /**
     * The same MAC is used to attach the PinpadStub and to build the PinpadObject, so the
     * connection finds the attached device.
     */
    public static final String MAC = "00:11:22:33:44:55";

    protected Activity activity;
    protected GatewayStub gateway;
    protected PinpadStub pinpad;
    /** "success" or "error" for each callback, in order. */
    protected final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUpStone() throws Exception {
        // The list size reads null rather than zero when the list is empty, so the loop removes
        // the head until it does.
        while (GlobalInformations.getPinpadListSize() != null)
            GlobalInformations.removePinpadAtIndex(0);
        // GlobalInformations is static and outlives each test in the JVM, so values set by an
        // earlier test would otherwise leak into this one.
        GlobalInformations.alternativeTabVer = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoneStart.startHere(activity);
        gateway = new GatewayStub();
        gateway.useAsProxy();
    }

    @After
    public void tearDownStone() throws Exception {
        gateway.close();
        if (pinpad != null)
            pinpad.interrupt();
    }

    /** Executes the task with a callback and waits until it has finished. */
    protected <T extends Utilities.RequestAsyncTaskAbstract> T run(T task) {
        task.setConnectionCallback(new StoneCallbackInterface() {
            @Override
            public void onSuccess() {
                outcomes.add("success");
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }
        });
        task.execute();
        // This sets a 60-second deadline, so a task that never finishes fails the test instead of
        // hanging it.
        long to = System.currentTimeMillis() + 60000;
        while (task.getStatus() != AsyncTask.Status.FINISHED) {
            // The task reaches FINISHED, and its callbacks run, only through messages posted to
            // the main looper. Without idling the looper here, this loop would spin until the
            // deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > to)
                fail("task did not finish");
            sleep();
        }
        return task;
    }

    protected static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interrupted wait becomes a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
    }

    protected void activate() {
        ActiveApplicationProvider provider = new ActiveApplicationProvider(activity);
        provider.setStoneCode(STONE_CODE);
        run(provider);
        // This removes the success it checks, so later assertions on outcomes see only their own
        // callbacks.
        assertEquals("success", outcomes.remove(outcomes.size() - 1));
    }

    /** Activation, tables and a connected pinpad stand-in: what a transaction needs. */
    protected void readyForTransactions() throws Exception {
        activate();
        run(new DownloadTablesProvider(activity));
        connectPinpad(true);
        // The callbacks of these three setup steps are cleared, so a test starts with an empty
        // outcomes list.
        outcomes.clear();
    }

    protected BluetoothConnectionProvider connectPinpad(boolean adapterOn) throws Exception {
        // With false, the adapter stays as the test left it, which lets a test check that the
        // provider switches Bluetooth on by itself.
        if (adapterOn)
            BluetoothAdapter.getDefaultAdapter().enable();
        // The stub is kept in the field so that tearDownStone can interrupt it. The maker, model
        // and serial given here are what the connection later reports back.
        pinpad = PinpadStub.attach(MAC, "PAX", "D210", "SN123");
        return run(new BluetoothConnectionProvider(activity, new PinpadObject("pinpad", MAC, false)));
    }
}
