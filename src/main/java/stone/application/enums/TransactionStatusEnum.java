package stone.application.enums;

/**
 * Stored by ordinal in the transaction table: append new constants at the end.
 */
public enum TransactionStatusEnum {
    APPROVED,
    PARTIAL_APPROVED,
    DECLINED,
    TECHNICAL_ERROR,
    REJECTED,
    CANCELLED
}
