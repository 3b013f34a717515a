/*
 * Transaction block shared by the authorisation and cancellation messages. It holds the two
 * parties' transaction ids, a date-time and reference, the details of amount, account type,
 * instalments and chip data, and the gateway's responseCode. XStream fills each field from the
 * element of the same name and leaves it null when that element is absent. The getters only return
 * fields, so callers check every level before reading the next.
 */
package stone.application.xml.classes;

import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.application.xml.enums.ResponseCodeEnum;

/**
 * The transaction part of the authorisation and cancellation messages, both ways.
 */
public class Transaction {

    public String initiatorTransactionIdentification;
    public String recipientTransactionIdentification;
    public TransactionIdentification transactionIdentification;
    public TransactionDetails transactionDetails;
    /**
     * Parsed by enum constant name; null in a request, which has no response yet.
     */
    public ResponseCodeEnum responseCode;

    public String getInitiatorTransactionIdentification() {
        return initiatorTransactionIdentification;
    }

    public String getRecipientTransactionIdentification() {
        return recipientTransactionIdentification;
    }

    public TransactionIdentification getTransactionIdentification() {
        return transactionIdentification;
    }

    public TransactionDetails getTransactionDetails() {
        return transactionDetails;
    }

    public ResponseCodeEnum getResponseCode() {
        return responseCode;
    }

    public static class TransactionIdentification {

        public String transactionDateTime;
        public String transactionReference;

        public String getTransactionReference() {
            return transactionReference;
        }
    }

    /**
     * The amount is in cents.
     */
    public static class TransactionDetails {

        /**
         * Text in cents, so an amount of 150.00 is carried as "15000".
         */
        public String totalAmount;
        /**
         * Parsed by constant name, so the text must read CREDIT or DEBIT in capitals.
         */
        public TypeOfTransactionEnum accountType;
        public RecurringTransaction recurringTransaction;
        public String iccRelatedData;

        public RecurringTransaction getRecurringTransaction() {
            return recurringTransaction;
        }

        public String getIccRelatedData() {
            return iccRelatedData;
        }
    }

    public static class RecurringTransaction {

        public InstalmentTypeEnum instalmentType;
        /**
         * An int, so an absent element reads as 0, not null.
         */
        public int totalNumberOfPayments;

        public InstalmentTypeEnum getInstalmentType() {
            return instalmentType;
        }
    }
}
