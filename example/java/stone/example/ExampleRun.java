/*
 * Drives ExampleActivity end to end in one JUnit test, reading options from system properties with
 * defaults. It starts a GatewayStub as the proxy, a GreenMail SMTP server on a free port with a
 * merchant account, and a PinpadStub at a fixed address holding the card. It runs the jobs and
 * keeps idling the main looper until the activity's done flag is set or two minutes pass. It then
 * prints what the pinpad showed and printed and how many mails arrived; finally stops the mail
 * server, the gateway and the pinpad whatever happened.
 */
package stone.example;

import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stone.stubs.GatewayStub;
import stone.stubs.PinpadStub;
import stone.utils.EmailClient;
import stone.utils.PinpadObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example under Robolectric, with the stand-ins of stubs/ around it: the server stand-in
 * as the JVM's proxy, the pinpad stand-in on the Bluetooth socket holding the card, and GreenMail
 * for the receipt. Options, as -D system properties: stoneCode, card, chip, pin, amount,
 * instalments, recipient.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        String stoneCode = System.getProperty("stoneCode", "123456789");
        String card = System.getProperty("card", "4111111111111111");
        boolean chip = Boolean.parseBoolean(System.getProperty("chip", "true"));
        // Defaults to no PIN for a chip card and "1234" otherwise; -Dpin overrides either.
        String pin = System.getProperty("pin", chip ? null : "1234");
        String amount = System.getProperty("amount", "150.00");
        int instalments = Integer.parseInt(System.getProperty("instalments", "2"));
        String recipient = System.getProperty("recipient", "cliente@example.test");

        GatewayStub gateway = new GatewayStub();
        gateway.useAsProxy();
        GreenMail mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        mail.setUser("loja@example.test", "loja@example.test", "senha");
        PinpadStub pinpad = PinpadStub.attach("00:11:22:33:44:55", "PAX", "D210", "SN123");
        // The chip flag picks which of two codes is passed and is handed on with the PIN.
        pinpad.card = new PinpadStub.Card(card, "CLIENTE/EXEMPLO", "2812", chip ? "201" : "120", chip, pin);
        try {
            EmailClient email = new EmailClient("127.0.0.1", "loja@example.test", "senha", recipient, "Recibo");
            // The port is chosen at start, so it is read from the running server and given to both
            // port setters.
            email.setSmtpPport(String.valueOf(mail.getSmtp().getPort()));
            email.setSport(email.getSmtpPport());
            email.setDebuggable(false);

            // setup takes the activity through create, start and resume, so its layout is set
            // before runJobs needs its views.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // Uses the same address the pinpad was attached at, so the Bluetooth connection can
            // reach it.
            activity.runJobs(stoneCode, new PinpadObject("pinpad", "00:11:22:33:44:55", false), amount, instalments, email);
            // Deadline 120000 ms, two minutes from now.
            long to = System.currentTimeMillis() + 120000;
            while (!activity.done && System.currentTimeMillis() < to) {
                // Callbacks posted to the main looper run only when it is idled here, because this
                // thread is busy waiting.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            System.out.println("pinpad stand-in showed: " + pinpad.shown + ", printed: " + pinpad.printed);
            System.out.println("GreenMail received " + mail.getReceivedMessages().length + " message(s) for " + recipient);
        } finally {
            mail.stop();
            gateway.close();
            pinpad.interrupt();
        }
    }
}
