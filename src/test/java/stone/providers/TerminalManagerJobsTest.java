/*
 * Runs activation, tables download, the encrypted merchant cache and XML conversion against
 * GatewayStub, through StoneTestBase's run and activate helpers. Several tests check that a
 * failure leaves no file behind and reports a specific ErrorsEnum value. Others check the cache's
 * encryption, that the merchant's kind survives a restart, and how XmlBuilder rejects input it
 * must not turn into objects.
 */
package stone.providers;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stone.StoneTestBase;
import stone.application.StoneStart;
import stone.application.enums.ErrorsEnum;
import stone.application.xml.classes.AcceptorAuthorisationResponse;
import stone.application.xml.classes.Action;
import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;
import stone.cache.ApplicationCache;
import stone.user.Partner;
import stone.user.User;
import stone.user.UserModel;
import stone.utils.GlobalInformations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TerminalManagerJobsTest extends StoneTestBase {

    @Test
    public void sessionStartsEmptyThenHoldsTheActivatedUser() {
        // Before activation nothing is cached, so startHere returns null.
        assertNull(StoneStart.startHere(activity));
        activate();

        // After activation, startHere returns the cached merchant.
        UserModel model = StoneStart.startHere(activity);
        assertEquals("PADARIA BOM PAO LTDA", model.getMerchantName());
        assertTrue(GlobalInformations.getUserModel() instanceof User);

        // A Partner copy of the merchant is written over the cache, so the next start must restore
        // it as a Partner, not a User.
        new ApplicationCache(activity).saveObjectEncryptedJSON(new Partner(model));
        StoneStart.startHere(activity);
        assertTrue(GlobalInformations.getUserModel() instanceof Partner);
    }

    @Test
    public void activationFillsTheMerchantAndSavesItEncrypted() throws Exception {
        activate();
        // Activation writes no log lines under the stone_response tag, so the server's reply is
        // not logged.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("stone_response").isEmpty());

        UserModel user = GlobalInformations.getUserModel();
        // These values come from the gateway stub's activation reply.
        assertEquals("SAK0000000000000000000000000001", user.getMerchantSak());
        assertEquals("12345678000190", user.getMerchantDocumentNumber());
        assertEquals("Rua das Flores 100", user.getMerchantAddress().getStreet());
        assertEquals("Centro", user.getMerchantAddress().getNeighborhood());
        // The phone model is the running device's, which Robolectric reports as robolectric.
        assertEquals("robolectric", user.getUserPhone().getMerchantPhoneModel());
        byte[] file = Files.readAllBytes(new File(activity.getFilesDir(), "merchant_info.txt").toPath());
        // The merchant's name does not appear in the raw file bytes, so the file is not stored as
        // plain JSON.
        assertFalse(new String(file).contains("PADARIA"));
        // The decrypted file gives back the same merchant name.
        assertEquals("PADARIA BOM PAO LTDA",
                ((UserModel) new ApplicationCache(activity).decryptFileJSON("merchant_info.txt", UserModel.class)).getMerchantName());
    }

    @Test
    public void unknownStoneCodeFailsAndSavesNothing() {
        ActiveApplicationProvider provider = new ActiveApplicationProvider(activity);
        provider.setStoneCode("000000000");
        run(provider);
        assertEquals("error", outcomes.get(0));
        // A rejected code leaves no merchant file behind.
        assertNull(new ApplicationCache(activity).readArchiveFromCache("merchant_info.txt"));
    }

    @Test
    public void activationOfflineIsConnectionNotFound() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Only the mobile network is set, and it is set disconnected, so activation finds no
        // connection and must report CONNECTION_NOT_FOUND.
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                        android.net.ConnectivityManager.TYPE_MOBILE, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        ActiveApplicationProvider provider = new ActiveApplicationProvider(activity);
        provider.setStoneCode(STONE_CODE);
        run(provider);
        assertEquals("error", outcomes.get(0));
        assertTrue(provider.theListHasError(ErrorsEnum.CONNECTION_NOT_FOUND));
    }

    @Test
    public void activationOnADeviceWithoutMobileRadio() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The mobile network info is null, as on a device without a mobile radio, while Wi-Fi is
        // connected. activate asserts success, so a missing radio must not count as being offline.
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI,
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        activate();
    }

    @Test
    public void tablesAreSavedAsXmlAfterActivation() {
        // Downloading tables before activation fails with GENERIC_ERROR.
        DownloadTablesProvider before = run(new DownloadTablesProvider(activity));
        assertTrue(before.theListHasError(ErrorsEnum.GENERIC_ERROR));

        activate();
        run(new DownloadTablesProvider(activity));
        ApplicationCache cache = new ApplicationCache(activity);
        assertTrue(cache.checkIfHasTables());
        XmlBuilder xml = new XmlBuilder(activity);
        // Each table is kept as XML in its own file and read back with XmlBuilder, given the one
        // class it may produce.
        AidTable aids = (AidTable) xml.deserializeXml(new Class[]{AidTable.class}, cache.readArchiveFromCache("aid.txt"));
        // The first AID entry holds the value the gateway stub served.
        assertEquals("A0000000031010", aids.aids.get(0).getApplicationId());
        CapkTable capks = (CapkTable) xml.deserializeXml(new Class[]{CapkTable.class}, cache.readArchiveFromCache("capk.txt"));
        // The first CAPK entry's rid also matches the gateway stub's data.
        assertEquals("A000000003", capks.capks.get(0).rid);
    }

    @Test
    public void encryptedFileReadsBackOnlyWithThisInstallsKey() {
        ApplicationCache cache = new ApplicationCache(activity);
        // With no file saved yet, decryptFileJSON returns null rather than throwing.
        assertNull(cache.decryptFileJSON("merchant_info.txt", UserModel.class));
        User user = new User();
        user.setMerchantName("LOJA");
        cache.saveObjectEncryptedJSON(user);
        assertEquals("LOJA", ((UserModel) cache.decryptFileJSON("merchant_info.txt", UserModel.class)).getMerchantName());

        // Deleting the key file makes the merchant file unreadable, and decryptFileJSON then
        // returns null instead of failing.
        cache.deleteFile("cache.key");
        assertNull(cache.decryptFileJSON("merchant_info.txt", UserModel.class));
    }

    @Test
    public void messagesRoundTripAsXmlWithoutPackages() {
        XmlBuilder xml = new XmlBuilder(activity);
        AcceptorAuthorisationResponse response = new AcceptorAuthorisationResponse();
        response.data = new AcceptorAuthorisationResponse.Data();
        response.data.authorisationResponse = new AcceptorAuthorisationResponse.AuthorisationResponse();
        response.data.authorisationResponse.transactionResponse = new AcceptorAuthorisationResponse.TransactionResponse();
        Action action = new Action();
        action.messageToPresent = new Action.MessageToPresent();
        action.messageToPresent.messageContent = "APROVADA";
        // The list is built from an ArrayList copy, so the serialised object holds a plain
        // ArrayList rather than the fixed-size list returned by Arrays.asList.
        response.data.authorisationResponse.transactionResponse.action = new ArrayList<>(Arrays.asList(action));
        Class[] classes = {AcceptorAuthorisationResponse.class};

        String text = xml.serializeObject(classes, response);
        // The output names no classes by their package, so only the short names of the listed
        // classes appear.
        assertFalse(text.contains("stone."));
        AcceptorAuthorisationResponse back = (AcceptorAuthorisationResponse) xml.deserializeXml(classes, text);
        assertEquals("APROVADA", back.getData().getAuthorisationResponse().getTransactionResponse().getAction().get(0).getMessageToPresent().getMessageContent());
        // XML naming a class outside the allowed list gives null instead of an instance of that
        // class.
        assertNull(xml.deserializeXml(classes, "<java.lang.ProcessBuilder><command><string>ls</string></command></java.lang.ProcessBuilder>"));
        // Empty input also gives null rather than an exception.
        assertNull(xml.deserializeXml(classes, ""));
    }
}
