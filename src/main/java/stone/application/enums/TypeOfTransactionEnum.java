/*
 * Account type of a card transaction, also written into the gateway messages' transaction details.
 */
package stone.application.enums;

public enum TypeOfTransactionEnum {
    CREDIT,
    DEBIT
}
