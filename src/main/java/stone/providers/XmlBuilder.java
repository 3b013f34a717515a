/*
 * Builds the authorisation and cancellation messages as annotated objects and converts objects to
 * and from XML text. Each conversion sets up a fresh XStream for the classes passed in, so callers
 * list every message class involved on each call. createAuthorisationRequest merges the pinpad's
 * GCR, GOC and GPN answers with the StoneTransaction, and both builders stamp a new header from
 * createHeader.
 */
package stone.providers;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import stone.application.xml.classes.AcceptorAuthorisationRequest;
import stone.application.xml.classes.AcceptorCancellationAdvice;
import stone.application.xml.classes.Header;
import stone.application.xml.classes.Transaction;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.providers.commands.goc.GocResponseCommand;
import stone.providers.commands.gpn.GpnResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.StoneCancellation;
import stone.utils.StoneTransaction;

/**
 * Turns the XML messages into text and back with XStream, and builds the authorisation and
 * cancellation messages. The classes handed in have their annotations read, which names the
 * elements without Java packages; only the library's own types are read back.
 */
public class XmlBuilder {

    private Context context;

    public XmlBuilder(Context context) {
        this.context = context;
    }

    public String serializeObject(Class[] classes, Object object) {
        // Types not in classes keep XStream's default element names, their fully qualified class
        // names.
        return xStream(classes).toXML(object);
    }

    /**
     * Null when the text is empty or is not one of the given messages.
     */
    public Object deserializeXml(Class[] classes, String xml) {
        if (xml == null || xml.trim().isEmpty())
            return null;
        try {
            return xStream(classes).fromXML(xml);
        } catch (Exception e) {
            // Any parse or mapping failure is printed and turned into null, so callers must check
            // for null rather than catch.
            e.printStackTrace();
            return null;
        }
    }

    private XStream xStream(Class[] classes) {
        // DomDriver reads the whole document into a DOM, with UTF-8 as its encoding.
        XStream xStream = new XStream(new DomDriver("UTF-8"));
        xStream.allowTypesByWildcard(new String[]{"stone.**"});
        // Elements with no matching field are skipped instead of failing the whole message.
        xStream.ignoreUnknownElements();
        // Annotations of the listed classes set the element and field names used both ways.
        xStream.processAnnotations(classes);
        return xStream;
    }

    /**
     * The card as the pinpad read it, the chip's data from GOC, the PIN block from GPN or else from
     * GOC, and the instalments: ordinal 0 is one payment, 1 to 11 are financed by the merchant
     * (2 to 12 payments) and 12 to 22 by the issuer (2 to 12 payments).
     */
    public AcceptorAuthorisationRequest createAuthorisationRequest(GcrResponseCommand gcr, GocResponseCommand goc,
                                                                   GpnResponseCommand gpn, StoneTransaction stoneTransaction) {
        AcceptorAuthorisationRequest request = new AcceptorAuthorisationRequest();
        request.header = createHeader();
        request.data = new AcceptorAuthorisationRequest.Data();
        AcceptorAuthorisationRequest.AuthorisationRequest authorisation = new AcceptorAuthorisationRequest.AuthorisationRequest();
        request.data.authorisationRequest = authorisation;
        // The merchant key comes from GlobalInformations' user model, so that model must be set
        // before this runs.
        authorisation.saleAffiliationKey = GlobalInformations.getUserModel().getMerchantSak();

        authorisation.card = new AcceptorAuthorisationRequest.Card();
        // gcr must carry a PAN and track 2; both are trimmed of surrounding spaces before sending.
        authorisation.card.pan = gcr.getPanCard().trim();
        authorisation.card.track2 = gcr.getSecondTrack().trim();
        authorisation.card.panSequenceNumber = gcr.getPanSequenceNumber();
        if (gcr.getExpirationDate() != null)
            authorisation.card.expiryDate = new SimpleDateFormat("yyMM").format(gcr.getExpirationDate());
        // The PIN block from GPN wins; GOC's is used only when GPN is absent and GOC reports
        // online PIN, otherwise no PIN is sent.
        if (gpn != null) {
            authorisation.card.pinBlock = gpn.getPinBlk();
            authorisation.card.keySerialNumber = gpn.getKeySerialNumber();
        } else if (goc != null && goc.isPinOnline()) {
            authorisation.card.pinBlock = goc.getPinBlk();
            authorisation.card.keySerialNumber = goc.getKeySerialNumber();
        }

        Transaction transaction = new Transaction();
        authorisation.transaction = transaction;
        // A new random UUID each call, so each request gets its own initiator id.
        transaction.initiatorTransactionIdentification = UUID.randomUUID().toString();
        transaction.transactionIdentification = new Transaction.TransactionIdentification();
        // Reusing the header's timestamp keeps both times identical.
        transaction.transactionIdentification.transactionDateTime = request.header.CreationDateTime;
        transaction.transactionDetails = new Transaction.TransactionDetails();
        transaction.transactionDetails.totalAmount = stoneTransaction.getAmount();
        transaction.transactionDetails.accountType = stoneTransaction.getTypeOfTransaction();
        if (goc != null)
            transaction.transactionDetails.iccRelatedData = goc.getEmvData();

        // A null instalment enum counts as ordinal 0. Examples: ordinal 5 gives MerchantFinanced
        // with 6 payments, ordinal 12 gives IssuerFinanced with 12 - 10 = 2 payments, and ordinal
        // 22 gives 12.
        int instalment = stoneTransaction.getInstalmentTransactionEnum() == null ? 0 : stoneTransaction.getInstalmentTransactionEnum().ordinal();
        Transaction.RecurringTransaction recurring = new Transaction.RecurringTransaction();
        transaction.transactionDetails.recurringTransaction = recurring;
        if (instalment == 0) {
            recurring.instalmentType = InstalmentTypeEnum.None;
            recurring.totalNumberOfPayments = 1;
        } else if (instalment <= 11) {
            recurring.instalmentType = InstalmentTypeEnum.MerchantFinanced;
            recurring.totalNumberOfPayments = instalment + 1;
        } else {
            recurring.instalmentType = InstalmentTypeEnum.IssuerFinanced;
            recurring.totalNumberOfPayments = instalment - 10;
        }
        return request;
    }

    public AcceptorCancellationAdvice createCancellationRequest(StoneCancellation cancellation) {
        AcceptorCancellationAdvice advice = new AcceptorCancellationAdvice();
        advice.header = createHeader();
        advice.data = new AcceptorCancellationAdvice.Data();
        advice.data.cancellationAdvice = new AcceptorCancellationAdvice.CancellationAdvice();
        // Unlike authorisation, the key comes from the cancellation object, not the user model.
        advice.data.cancellationAdvice.saleAffiliationKey = cancellation.getSaleAffiliationKey();

        Transaction transaction = new Transaction();
        advice.data.cancellationAdvice.transaction = transaction;
        // The original transaction is named by its recipient id, date time and amount; no card
        // data or instalments are sent.
        transaction.recipientTransactionIdentification = cancellation.getRecipientTransactionIdentification();
        transaction.transactionIdentification = new Transaction.TransactionIdentification();
        transaction.transactionIdentification.transactionDateTime = cancellation.getTransactionDateTime();
        transaction.transactionDetails = new Transaction.TransactionDetails();
        transaction.transactionDetails.totalAmount = cancellation.getAmount();
        return advice;
    }

    private Header createHeader() {
        Date now = new Date();
        Header header = new Header();
        header.FormatVersion = "2.0";
        // The date and hour, in GlobalInformations' formats, are joined by "T" into one timestamp.
        header.CreationDateTime = GlobalInformations.FORMAT_DATE.format(now) + "T" + GlobalInformations.FORMAT_HOUR.format(now);
        return header;
    }
}
