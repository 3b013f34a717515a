/*
 * Drives whole sales, cancellations and receipts through TransactionProvider, CancellationProvider
 * and EmailClient against PinpadStub, then checks the recorded pinpad commands, the provider's
 * status and messages, and the row that TransactionDAO stored. Most tests call
 * readyForTransactions from the base class first and then pay, which puts a card on the shared
 * pinpad, clears its command list and runs a credit sale. lastRow reads the newest stored
 * transaction back. The cancellation and receipt tests take that row's id and pass it to the later
 * provider or client, so they rely on the sale having been stored first.
 */
package stone.providers;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;

import java.util.Arrays;

import stone.StoneTestBase;
import stone.application.enums.CardBrandEnum;
import stone.application.enums.ErrorsEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.stubs.PinpadStub;
import stone.utils.EmailClient;
import stone.utils.GlobalInformations;
import stone.utils.StoneTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransactionJobsTest extends StoneTestBase {

    /**
     * Chip card whose last argument is null. chipCardAsksForThePinWithTheSaleAmount fills that
     * argument in to see the PIN prompt. Its last four digits, 1111, are the ones the mailed
     * receipt is expected to show after masking.
     */
    public static final PinpadStub.Card CHIP_VISA = new PinpadStub.Card("4111111111111111", "SILVA/JOAO", "2712", "201", true, null);
    /**
     * Card with the chip flag false and a PIN, so its sale runs through GPN instead of the chip
     * steps GOC and FNC.
     */
    public static final PinpadStub.Card STRIPE_MASTER = new PinpadStub.Card("5555555555554444", "SOUZA/ANA", "2801", "120", false, "1234");

    /**
     * Clearing the commands first means each assertion sees only this sale's pinpad traffic. The
     * request id is the same on every call, and the instalment index goes straight to
     * InstalmentTransactionEnum.getAt.
     */
    protected TransactionProvider pay(PinpadStub.Card card, String amount, int instalments) {
        pinpad.card = card;
        pinpad.commands.clear();
        StoneTransaction transaction = new StoneTransaction(TypeOfTransactionEnum.CREDIT, amount, "req-1", null,
                InstalmentTransactionEnum.getAt(instalments), GlobalInformations.getPinpadFromListAt(0));
        return run(new TransactionProvider(activity, transaction));
    }

    protected TransactionObject lastRow() {
        TransactionDAO dao = new TransactionDAO(activity);
        // Reads the newest row through the last id. When no sale has been stored, the last id is
        // 0, as zeroAmountIsInvalidAndStoresNothing checks.
        return dao.findTransactionWithId(dao.getLastTransactionId());
    }

    @Test
    public void chipCardIsApproved() throws Exception {
        readyForTransactions();
        TransactionProvider provider = pay(CHIP_VISA, "150.00", 0);

        // Exactly one callback is expected, and it must be a success.
        assertEquals(Arrays.asList("success"), outcomes);
        assertEquals(Arrays.asList("DSP", "GCR", "GOC", "FNC", "RMC"), pinpad.commands);
        assertEquals("TRANSACAO APROVADA", pinpad.display);
        assertEquals("Aprovado", provider.getStatusAsString());
        assertEquals("TRANSACAO APROVADA", provider.getMessageFromAuthorize());
        TransactionObject row = lastRow();
        assertEquals(TransactionStatusEnum.APPROVED, row.getTransactionStatus());
        assertEquals(CardBrandEnum.VISA, row.getCardBrand());
        assertEquals("A0000000031010", row.getAid());
        // The stored cryptogram must match what PinpadStub computes over the amount zero-padded to
        // 12 digits (150.00 gives 000000015000) with 0001 after it.
        assertEquals(PinpadStub.cryptogram("4111111111111111", "000000015000" + "0001"), row.getArcq());
        assertEquals(6, row.getAuthorizationCode().length());
        // Amounts are stored in cents: 150.00 becomes 15000.
        assertEquals("15000", row.getAmount());
        assertTrue(row.getDate().matches("\\d{4}-\\d\\d-\\d\\d") && row.getTime().matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void chipCardAsksForThePinWithTheSaleAmount() throws Exception {
        readyForTransactions();
        pay(new PinpadStub.Card("4111111111111111", "SILVA/JOAO", "2712", "201", true, "1234"), "150.00", 0);
        // The prompt is expected to format the amount as R$150,00, with a decimal comma and no
        // space, unlike the receipt's R$ 300.
        assertTrue(pinpad.shown.contains("R$150,00"));
    }

    @Test
    public void amountWithOneDecimalDigitIsInCents() {
        // A single decimal digit is padded, so 12.5 gives 1250 cents and not 125.
        assertEquals("1250", new StoneTransaction(TypeOfTransactionEnum.CREDIT, "12.5", "r", null,
                InstalmentTransactionEnum.ONE_INSTALMENT, null).getAmount());
    }

    @Test
    public void stripeCardWithPinIsApproved() throws Exception {
        readyForTransactions();
        pay(STRIPE_MASTER, "20.00", 0);

        // Neither GOC nor FNC appears, so no cryptogram is stored (checked below), and the holder
        // name comes from the card.
        assertEquals(Arrays.asList("DSP", "GCR", "GPN", "RMC"), pinpad.commands);
        TransactionObject row = lastRow();
        assertEquals(TransactionStatusEnum.APPROVED, row.getTransactionStatus());
        assertEquals(CardBrandEnum.MASTERCARD, row.getCardBrand());
        assertEquals("SOUZA/ANA", row.getCardHolderName());
        assertNull(row.getArcq());
    }

    @Test
    public void cardOverItsLimitIsDeclined() throws Exception {
        readyForTransactions();
        // 6000.00 is 600000 cents, which is above this card's limit. The declined sale still
        // leaves a stored row with status DECLINED.
        TransactionProvider provider = pay(CHIP_VISA, "6000.00", 0);
        assertEquals(TransactionStatusEnum.DECLINED, lastRow().getTransactionStatus());
        assertEquals("Negado", provider.getStatusAsString());
        assertEquals("TRANSACAO NEGADA PELA REDE", pinpad.display);
    }

    @Test
    public void cardFailingLuhnIsDeclined() throws Exception {
        readyForTransactions();
        // Only the last digit differs from CHIP_VISA. That moves the Luhn sum from 30 to 31, which
        // is not a multiple of 10, so the gateway declines the card.
        pay(new PinpadStub.Card("4111111111111112", "X/Y", "2712", "201", true, null), "10.00", 0);
        assertEquals(TransactionStatusEnum.DECLINED, lastRow().getTransactionStatus());
    }

    @Test
    public void zeroAmountIsInvalidAndStoresNothing() throws Exception {
        readyForTransactions();
        // An amount of 0 ends in INVALID_AMOUNT with an error callback and no stored row, so the
        // last id stays 0.
        TransactionProvider provider = pay(CHIP_VISA, "0", 0);
        assertEquals(Arrays.asList("error"), outcomes);
        assertTrue(provider.theListHasError(ErrorsEnum.INVALID_AMOUNT));
        assertEquals(0, new TransactionDAO(activity).getLastTransactionId());
    }

    @Test
    public void withoutPinpadTheConnectionIsNotFound() throws Exception {
        // Only activation and the table download run here. The sale below gets a null pinpad as
        // its last argument, which must end in PINPAD_CONNECTION_NOT_FOUND.
        activate();
        run(new DownloadTablesProvider(activity));
        StoneTransaction transaction = new StoneTransaction(TypeOfTransactionEnum.DEBIT, "10.00", "r", null,
                InstalmentTransactionEnum.ONE_INSTALMENT, null);
        TransactionProvider provider = run(new TransactionProvider(activity, transaction));
        assertTrue(provider.theListHasError(ErrorsEnum.PINPAD_CONNECTION_NOT_FOUND));
    }

    @Test
    public void chipCardSwipedIsAskedForTheChipOnce() throws Exception {
        readyForTransactions();
        // Chip flag false with a PIN. The test expects this card to be refused once with
        // PASS_TARGE_WITH_CHIP and then accepted on the second try through the stripe command
        // sequence.
        PinpadStub.Card swiped = new PinpadStub.Card("4111111111111111", "SILVA/JOAO", "2712", "206", false, "4321");
        TransactionProvider first = pay(swiped, "10.00", 0);
        assertTrue(first.theListHasError(ErrorsEnum.PASS_TARGE_WITH_CHIP));

        pay(swiped, "10.00", 0);
        assertEquals(Arrays.asList("DSP", "GCR", "GPN", "RMC"), pinpad.commands);
        assertEquals(TransactionStatusEnum.APPROVED, lastRow().getTransactionStatus());
    }

    @Test
    public void cancellationOfAnApprovedTransaction() throws Exception {
        readyForTransactions();
        pay(CHIP_VISA, "50.00", 0);
        // A cancellation is addressed by the stored row id, so the id is read right after the
        // sale.
        int id = new TransactionDAO(activity).getLastTransactionId();

        CancellationProvider cancellation = run(new CancellationProvider(activity, id));
        assertEquals("Cancelamento aprovado", cancellation.getStatusAsString());
        assertEquals("Cancelamento realizado com sucesso.", cancellation.getMessageFromAuthorize());
        // Besides the provider's status text, the stored row itself must change to CANCELLED.
        assertEquals(TransactionStatusEnum.CANCELLED, new TransactionDAO(activity).findTransactionWithId(id).getTransactionStatus());
    }

    @Test
    public void cancellationErrors() throws Exception {
        readyForTransactions();
        // A sale above the limit gives a declined row to try to cancel. The id 999 is expected to
        // match no stored row.
        pay(CHIP_VISA, "6000.00", 0);
        int declined = new TransactionDAO(activity).getLastTransactionId();

        assertTrue(run(new CancellationProvider(activity, declined)).theListHasError(ErrorsEnum.TRANSACTION_NOT_APPROVED));
        assertTrue(run(new CancellationProvider(activity, 999)).theListHasError(ErrorsEnum.TRANSACTION_NOT_FOUND));
    }

    @Test
    public void receiptIsMailed() throws Exception {
        readyForTransactions();
        // With index 2, the receipt is expected to show 3 instalments of R$ 100,00 (300 / 3).
        pay(CHIP_VISA, "300.00", 2);
        int id = new TransactionDAO(activity).getLastTransactionId();
        // In-process SMTP server on a free port. It is stopped in the finally block, so a failed
        // assertion does not leave it running.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        try {
            greenMail.setUser("loja@stone.test", "loja@stone.test", "segredo");
            EmailClient client = new EmailClient("127.0.0.1", "loja@stone.test", "segredo", "cliente@stone.test", "Recibo");
            // Both port setters get the same dynamic port, so whichever one the client uses
            // reaches this server.
            client.setSmtpPport(String.valueOf(greenMail.getSmtp().getPort()));
            client.setSport(String.valueOf(greenMail.getSmtp().getPort()));
            client.setDebuggable(false);
            client.setMessageToSent(client.receiptAsHtml(activity, id));
            assertTrue(client.sendEmail());

            MimeMessage received = greenMail.getReceivedMessages()[0];
            // The body is decoded with the message's transfer encoding. The \A delimiter makes
            // Scanner return the whole stream as one token.
            String html = new Scanner(MimeUtility.decode(new ByteArrayInputStream(GreenMailUtil.getBody(received).getBytes()),
                    received.getEncoding())).useDelimiter("\\A").next();
            assertTrue(html.contains("PADARIA BOM PAO LTDA"));
            // The card number is masked down to its last four digits.
            assertTrue(html.contains("**** **** **** 1111"));
            assertTrue(html.contains("R$ 300"));
            assertTrue(html.contains("text-align:left;\">3</p>"));
            assertTrue(html.contains("R$ 100,00"));
            assertTrue(html.contains("Caso nao reconheca a compra"));

            // With a wrong password, sendEmail must return false instead of throwing.
            client.setPassword("errada");
            assertEquals(false, client.sendEmail());
        } finally {
            greenMail.stop();
        }
    }

    @Test
    public void receiptRows() throws Exception {
        readyForTransactions();
        // With index 14 on 1200.00, the receipt is expected to show 4 instalments of R$ 300,00
        // (1200 / 4).
        pay(CHIP_VISA, "1200.00", 14);
        int id = new TransactionDAO(activity).getLastTransactionId();
        EmailClient client = new EmailClient();
        assertTrue(client.receiptAsHtml(activity, id).contains("text-align:left;\">4</p>"));
        assertTrue(client.receiptAsHtml(activity, id).contains("R$ 300,00"));
        // An id with no stored row gives null instead of a receipt.
        assertNull(client.receiptAsHtml(activity, 999));

        run(new CancellationProvider(activity, id));
        // After the cancellation, the receipt for the same id carries the cancelled notice.
        assertTrue(client.receiptAsHtml(activity, id).contains("TRANSACAO CANCELADA"));
    }
}
