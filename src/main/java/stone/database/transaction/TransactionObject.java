/*
 * Holds one transaction as plain fields: TransactionDAO fills it from a row or writes it to one,
 * and the StoneTransaction constructor seeds a new record with the request side only. The enum
 * fields stay typed here; only TransactionDAO turns them into ordinals. Setters and getters store
 * and return values unchanged.
 */
package stone.database.transaction;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.utils.StoneTransaction;

/**
 * One row of TransactionRepository's table, a field a column.
 */
public class TransactionObject {

    /**
     * The row's id; 0 in a new object until set, and update matches its row by this value, so a
     * new object updates nothing until it is set.
     */
    private int idFromBase;
    /**
     * Kept as text exactly as StoneTransaction gives it; nothing here parses or checks it.
     */
    private String amount;
    private String requestId;
    /**
     * Only the address string from StoneTransaction's email object, not the object itself.
     */
    private String emailClient;
    /**
     * Kept in the table as text and parsed back; 0 when unset or stored as NULL.
     */
    private long timeToPassTransaction;
    private String initiatorTransactionKey;
    private String recipientTransactionIdentification;
    private String cardHolderNumber;
    private String cardHolderName;
    /**
     * This and the other enum fields are stored by TransactionDAO as ordinals, with null kept as
     * NULL.
     */
    private CardBrandEnum cardBrand;
    private String date;
    private String time;
    private String aid;
    private String arcq;
    private String authorizationCode;
    private String iccRelatedData;
    private String transactionReference;
    private String actionCode;
    private InstalmentTransactionEnum instalmentTransaction;
    private TransactionStatusEnum transactionStatus;
    private InstalmentTypeEnum instalmentType;
    private TypeOfTransactionEnum typeOfTransaction;
    /**
     * The pinpad's name only, copied from the StoneTransaction's PinpadObject.
     */
    private String pinpadUsed;

    /**
     * Leaves every field null or 0; TransactionDAO fills it with setters.
     */
    public TransactionObject() {
    }

    /**
     * Copies only amount, request id, instalments, type and, when their holders are not null, the
     * email address and pinpad name; card data, status, codes and idFromBase stay null or 0 for
     * later setters.
     */
    public TransactionObject(StoneTransaction stoneTransaction) {
        amount = stoneTransaction.getAmount();
        requestId = stoneTransaction.getRequestId();
        // When no email object is set, emailClient stays null.
        if (stoneTransaction.getEmailClient() != null)
            emailClient = stoneTransaction.getEmailClient().getSendTo();
        if (stoneTransaction.getPinpadObject() != null)
            pinpadUsed = stoneTransaction.getPinpadObject().getName();
        instalmentTransaction = stoneTransaction.getInstalmentTransactionEnum();
        typeOfTransaction = stoneTransaction.getTypeOfTransaction();
    }

    /**
     * Read by TransactionDAO.update to pick the row to rewrite.
     */
    public int getIdFromBase() { return idFromBase; }

    public void setIdFromBase(int idFromBase) { this.idFromBase = idFromBase; }

    public String getAmount() { return amount; }

    public void setAmount(String amount) { this.amount = amount; }

    public String getRequestId() { return requestId; }

    public void setRequestId(String requestId) { this.requestId = requestId; }

    public String getEmailClient() { return emailClient; }

    public void setEmailClient(String emailClient) { this.emailClient = emailClient; }

    public long getTimeToPassTransaction() { return timeToPassTransaction; }

    /**
     * TransactionDAO passes 0 here when the stored text is NULL.
     */
    public void setTimeToPassTransaction(long timeToPassTransaction) { this.timeToPassTransaction = timeToPassTransaction; }

    public String getInitiatorTransactionKey() { return initiatorTransactionKey; }

    public void setInitiatorTransactionKey(String initiatorTransactionKey) { this.initiatorTransactionKey = initiatorTransactionKey; }

    public String getRecipientTransactionIdentification() { return recipientTransactionIdentification; }

    public void setRecipientTransactionIdentification(String recipientTransactionIdentification) { this.recipientTransactionIdentification = recipientTransactionIdentification; }

    public String getCardHolderNumber() { return cardHolderNumber; }

    public void setCardHolderNumber(String cardHolderNumber) { this.cardHolderNumber = cardHolderNumber; }

    public String getCardHolderName() { return cardHolderName; }

    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }

    public CardBrandEnum getCardBrand() { return cardBrand; }

    public void setCardBrand(CardBrandEnum cardBrand) { this.cardBrand = cardBrand; }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    public String getAid() { return aid; }

    public void setAid(String aid) { this.aid = aid; }

    public String getArcq() { return arcq; }

    public void setArcq(String arcq) { this.arcq = arcq; }

    public String getAuthorizationCode() { return authorizationCode; }

    public void setAuthorizationCode(String authorizationCode) { this.authorizationCode = authorizationCode; }

    public String getIccRelatedData() { return iccRelatedData; }

    public void setIccRelatedData(String iccRelatedData) { this.iccRelatedData = iccRelatedData; }

    public String getTransactionReference() { return transactionReference; }

    public void setTransactionReference(String transactionReference) { this.transactionReference = transactionReference; }

    public String getActionCode() { return actionCode; }

    public void setActionCode(String actionCode) { this.actionCode = actionCode; }

    public InstalmentTransactionEnum getInstalmentTransaction() { return instalmentTransaction; }

    public void setInstalmentTransaction(InstalmentTransactionEnum instalmentTransaction) { this.instalmentTransaction = instalmentTransaction; }

    public TransactionStatusEnum getTransactionStatus() { return transactionStatus; }

    public void setTransactionStatus(TransactionStatusEnum transactionStatus) { this.transactionStatus = transactionStatus; }

    public InstalmentTypeEnum getInstalmentType() { return instalmentType; }

    public void setInstalmentType(InstalmentTypeEnum instalmentType) { this.instalmentType = instalmentType; }

    public TypeOfTransactionEnum getTypeOfTransaction() { return typeOfTransaction; }

    public void setTypeOfTransaction(TypeOfTransactionEnum typeOfTransaction) { this.typeOfTransaction = typeOfTransaction; }

    public String getPinpadUsed() { return pinpadUsed; }

    public void setPinpadUsed(String pinpadUsed) { this.pinpadUsed = pinpadUsed; }
}
