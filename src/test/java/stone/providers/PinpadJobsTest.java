/*
 * Runs BluetoothConnectionProvider, DisplayMessageProvider and raw PRT commands against PinpadStub
 * on Robolectric's Bluetooth adapter. The tests check what the pinpad received and what the
 * library kept: the global pinpad list and the PinpadDAO database. Each test starts from
 * StoneTestBase's cleared state, so index 0 of the list is the pinpad connected in that test.
 */
package stone.providers;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stone.StoneTestBase;
import stone.database.pinpad.PinpadDAO;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.prt.PrintAction;
import stone.providers.commands.prt.PrtRequestCommand;
import stone.providers.commands.prt.PrtResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;
import stone.utils.PrintObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PinpadJobsTest extends StoneTestBase {

    @Test
    public void connectsSwitchingBluetoothOnAndStoresThePinpad() throws Exception {
        // The adapter is switched off first and connectPinpad(false) leaves it off, so only the
        // provider can have turned it on.
        BluetoothAdapter.getDefaultAdapter().disable();
        connectPinpad(false);

        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Arrays.asList("success"), outcomes);
        // A connection sends exactly OPN and then GIN, in that order.
        assertEquals(Arrays.asList("OPN", "GIN"), pinpad.commands);
        PinpadObject connected = GlobalInformations.getPinpadFromListAt(0);
        // The name "pinpad" passed in is replaced by the stub's model and serial joined by a dash.
        assertEquals("D210-SN123", connected.getName());
        // Print support comes out true although false was passed, so the model decides it, not the
        // caller.
        assertTrue(connected.isPrintSupport());
        PinpadObject stored = new PinpadDAO(activity).getAllPinpads().get(0);
        assertEquals("D210-SN123", stored.getName());
        // The database row keeps the same MAC the connection used.
        assertEquals(MAC, stored.getMacAddress());
    }

    @Test
    public void incompatibleDeviceShowsAnErrorAndStoresNothing() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        pinpad = stone.stubs.PinpadStub.attach(MAC, "PAX", "D210", "SN123");
        pinpad.incompatible = true;
        BluetoothConnectionProvider provider = new BluetoothConnectionProvider(activity, new PinpadObject("pinpad", MAC, false));
        // With background work off, the provider reports the incompatibility in an AlertDialog,
        // which the test then reads.
        provider.setWorkInBackground(false);
        run(provider);

        assertEquals(Arrays.asList("error"), outcomes);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("não é compatível"));
        // A null size means the failed connection left the global list empty.
        assertNull(GlobalInformations.getPinpadListSize());
        assertTrue(new PinpadDAO(activity).getAllPinpads().isEmpty());
    }

    @Test
    public void modelWithoutPrinterHasNoPrintSupport() throws Exception {
        BluetoothAdapter.getDefaultAdapter().enable();
        pinpad = stone.stubs.PinpadStub.attach(MAC, "GERTEC", "PPC930", "77");
        // Here true is passed and false results, the mirror of the first test: this model has no
        // printer.
        run(new BluetoothConnectionProvider(activity, new PinpadObject("pinpad", MAC, true)));
        assertEquals("PPC930-77", GlobalInformations.getPinpadFromListAt(0).getName());
        assertFalse(GlobalInformations.getPinpadFromListAt(0).isPrintSupport());
    }

    @Test
    public void displaysAMessageOnThePinpad() throws Exception {
        connectPinpad(true);
        run(new DisplayMessageProvider(activity, "OLA MUNDO"));
        assertEquals("OLA MUNDO", pinpad.display);
    }

    @Test
    public void printsOnThePinpadPrinter() throws Exception {
        connectPinpad(true);
        // The writer and reader use the streams the connection left in GlobalInformations, so the
        // commands reach the attached stub.
        CommandWriter writer = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);
        CommandReader reader = new CommandReader(activity, GlobalInformations.inputStream, GlobalInformations.outPutStream);
        PrtRequestCommand step = new PrtRequestCommand(PrintAction.Step, null);
        step.setSteps(2);
        PrtRequestCommand[] run = {new PrtRequestCommand(PrintAction.Begin, null),
                new PrtRequestCommand(PrintAction.Print, new PrintObject("Recibo", 1, 0)), step,
                new PrtRequestCommand(PrintAction.End, null)};
        // Each write is followed by reading its PRT response before the next command goes out.
        for (PrtRequestCommand command : run) {
            writer.writeRequest(command);
            assertTrue(reader.getResponse() instanceof PrtResponseCommand);
        }
        // Begin and End print nothing, so only the line's text and the step count are recorded.
        assertEquals(Arrays.asList("Recibo", "<step 2>"), pinpad.printed);
    }
}
