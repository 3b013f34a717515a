package stone.application.enums;

/**
 * Stored by ordinal in the transaction table: append new constants at the end.
 */
public enum CardBrandEnum {
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS,
    EN_ROUTE,
    DINERS_CLUB,
    UNKNOWN
}
