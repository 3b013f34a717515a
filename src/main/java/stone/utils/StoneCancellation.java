/*
 * Four strings are set separately and read back as given: the amount, the recipient's transaction
 * identification, the sale affiliation key and the date-time. This class checks no format.
 */
package stone.utils;

/**
 * What a cancellation advice carries of the transaction to cancel.
 */
public class StoneCancellation {

    /**
     * The amount is kept as text, so its digits and any separator are whatever the caller set.
     */
    private String amount;
    private String recipientTransactionIdentification;
    private String saleAffiliationKey;
    private String transactionDateTime;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRecipientTransactionIdentification() {
        return recipientTransactionIdentification;
    }

    public void setRecipientTransactionIdentification(String recipientTransactionIdentification) {
        this.recipientTransactionIdentification = recipientTransactionIdentification;
    }

    public String getSaleAffiliationKey() {
        return saleAffiliationKey;
    }

    public void setSaleAffiliationKey(String saleAffiliationKey) {
        this.saleAffiliationKey = saleAffiliationKey;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }
}
