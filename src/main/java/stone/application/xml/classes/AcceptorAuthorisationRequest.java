package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Asks the payment gateway to authorise a card transaction.
 */
@XStreamAlias("AcceptorAuthorisationRequest")
public class AcceptorAuthorisationRequest {

    public Header header;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        public AuthorisationRequest authorisationRequest;

        public AuthorisationRequest getAuthorisationRequest() {
            return authorisationRequest;
        }
    }

    public static class AuthorisationRequest {

        public String saleAffiliationKey;
        public Card card;
        public Transaction transaction;

        public Transaction getTransaction() {
            return transaction;
        }
    }

    /**
     * What the pinpad read of the card, with the PIN block and key serial when a PIN was typed.
     */
    public static class Card {

        public String pan;
        public String expiryDate;
        public String track2;
        public int panSequenceNumber;
        public String pinBlock;
        public String keySerialNumber;
    }
}
