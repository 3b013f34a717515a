/*
 * Holds the data for one payment request: transaction type, amount, request id, e-mail client,
 * instalment option and target pinpad. Both the full constructor and setAmount reduce the amount
 * to a digits-only string, and any input with a decimal separator ends in two fractional digits.
 */
package stone.utils;

import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TypeOfTransactionEnum;

public class StoneTransaction
{
    private TypeOfTransactionEnum typeOfTransactionEnum;
    private String amount;
    private String requestId;
    private EmailClient emailClient;
    private InstalmentTransactionEnum instalmentTransactionEnum;
    /**
     * Package-private and set only through the constructors, since no setter exists.
     */
    PinpadObject pinpadObject;

    /**
     * Leaves type, amount, request id, e-mail client and instalment option null.
     */
    public StoneTransaction(PinpadObject pinpadObject)
    {
        this.pinpadObject = pinpadObject;
    }

    public StoneTransaction(TypeOfTransactionEnum typeOfTransactionEnum, String amount,
                            String requestId, EmailClient emailClient,
                            InstalmentTransactionEnum instalmentTransactionEnum,
                            PinpadObject pinpadObject)
    {
        this.typeOfTransactionEnum = typeOfTransactionEnum;
        // Keeps digits, dots and commas, pads a single decimal digit with a zero, then drops the
        // separators: "$12.50" gives "1250", "1,250.00" gives "125000", "12.5" gives "1250".
        amount = amount.replaceAll("[^0-9.,]", "");
        // Input without a separator is not scaled: "7" stays "7" and "12" stays "12", while "12.5"
        // becomes "1250".
        if (amount.matches(".*[.,]\\d"))
            amount += "0";
        amount = amount.replaceAll("[.,]", "");
        this.amount = amount;
        this.requestId = requestId;
        this.emailClient = emailClient;
        this.instalmentTransactionEnum = instalmentTransactionEnum;
        this.pinpadObject = pinpadObject;
    }

    public InstalmentTransactionEnum getInstalmentTransactionEnum()
    {
        return instalmentTransactionEnum;
    }

    /**
     * Takes a position and converts it with InstalmentTransactionEnum.getAt, so the getter returns
     * the enum, not this int.
     */
    public void setInstalmentTransactionEnum(int instalmentTransactionEnum)
    {
        this.instalmentTransactionEnum = InstalmentTransactionEnum.getAt(instalmentTransactionEnum);
    }

    public TypeOfTransactionEnum getTypeOfTransaction()
    {
        return typeOfTransactionEnum;
    }

    public void setTypeOfTransaction(TypeOfTransactionEnum typeOfTransactionEnum)
    {
        this.typeOfTransactionEnum = typeOfTransactionEnum;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setAmount(String amount)
    {
        // Uses the same normalization as the constructor, so amounts set later follow identical
        // rules. For example, "0,5" becomes "0,50" and then "050", keeping the leading zero.
        amount = amount.replaceAll("[^0-9.,]", "");
        if (amount.matches(".*[.,]\\d"))
            amount += "0";
        amount = amount.replaceAll("[.,]", "");
        this.amount = amount;
    }

    public EmailClient getEmailClient()
    {
        return emailClient;
    }

    public void setEmailClient(EmailClient emailClient)
    {
        this.emailClient = emailClient;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }



    public PinpadObject getPinpadObject()
    {
        return pinpadObject;
    }
}
