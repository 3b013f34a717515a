package stone.application.xml.enums;

/**
 * TransactionProvider reads the ordinal: keep this order.
 */
public enum ResponseCodeEnum {
    Declined,
    Approved,
    PartialApproved,
    TechnicalError
}
