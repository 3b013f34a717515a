/*
 * Maps TransactionObject fields to and from the repository's columns: toValues serves both insert
 * and update, and findTransactionWithId reads one row back by column name. Each call asks the
 * repository for its database again. Enum columns hold ordinals, so reordering those enum
 * constants changes the meaning of rows already stored.
 */
package stone.database.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import stone.application.enums.CardBrandEnum;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.enums.InstalmentTypeEnum;

import static stone.database.transaction.TransactionRepository.*;

/**
 * Reads and writes TransactionObjects in TransactionRepository's table; enums are kept by ordinal.
 */
public class TransactionDAO {

    private final TransactionRepository repository;

    public TransactionDAO(Context context) {
        repository = new TransactionRepository(context);
    }

    public long insert(TransactionObject transaction) {
        // toValues carries no TRANSACTION_ID, so the table assigns it; the returned row id is -1
        // when the insert fails.
        return repository.getWritableDatabase().insert(TABLE_NAME, null, toValues(transaction));
    }

    public int update(TransactionObject transaction) {
        // Rewrites every mapped column of the row whose id equals idFromBase and returns the count
        // of rows changed, 0 when none match; a field left null overwrites the stored value with
        // NULL.
        return repository.getWritableDatabase().update(TABLE_NAME, toValues(transaction), TRANSACTION_ID + " = ?",
                new String[]{String.valueOf(transaction.getIdFromBase())});
    }

    public int getLastTransactionId() {
        // An aggregate query yields one row even on an empty table, where MAX is NULL.
        Cursor cursor = repository.getReadableDatabase().rawQuery("SELECT MAX(" + TRANSACTION_ID + ") FROM " + TABLE_NAME, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null when no row has this id.
     */
    public TransactionObject findTransactionWithId(int id) {
        SQLiteDatabase db = repository.getReadableDatabase();
        // A null column list selects every column, which is why each value below is found by name.
        Cursor c = db.query(TABLE_NAME, null, TRANSACTION_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!c.moveToFirst())
                return null;
            TransactionObject t = new TransactionObject();
            // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a column,
            // instead of reading a wrong one.
            t.setIdFromBase(c.getInt(c.getColumnIndexOrThrow(TRANSACTION_ID)));
            t.setAmount(text(c, AMOUNT));
            t.setRequestId(text(c, REQUEST_ID));
            t.setEmailClient(text(c, EMAIL_CLIENT));
            String time = text(c, TIME_TO_PASS_TRANSACTION);
            // Stored as text by toValues; a NULL value becomes 0, and a non-numeric one makes
            // parseLong throw NumberFormatException.
            t.setTimeToPassTransaction(time == null ? 0 : Long.parseLong(time));
            t.setInitiatorTransactionKey(text(c, INITIATOR_TRANSACTION_KEY));
            t.setRecipientTransactionIdentification(text(c, RECIPIENT_TRANSACTION_IDENTIFICATION));
            t.setCardHolderNumber(text(c, CARD_HOLDER_NUMBER));
            t.setCardHolderName(text(c, CARD_HOLDER_NAME));
            t.setDate(text(c, DATE));
            t.setTime(text(c, TIME));
            t.setAid(text(c, AID));
            t.setArcq(text(c, ARCQ));
            t.setAuthorizationCode(text(c, AUTHORIZATION_CODE));
            t.setIccRelatedData(text(c, ICC_RELATED_DATA));
            t.setTransactionReference(text(c, TRANSACTION_REFERENCE));
            t.setActionCode(text(c, ACTION_CODE));
            t.setPinpadUsed(text(c, PINPAD_USED));
            // Each enum is rebuilt from its stored ordinal; NULL gives null.
            t.setCardBrand(of(CardBrandEnum.values(), c, CARD_BRAND));
            t.setInstalmentTransaction(of(InstalmentTransactionEnum.values(), c, NUMBER_OF_INSTALMENT));
            t.setTransactionStatus(of(TransactionStatusEnum.values(), c, STATUS_OF_TRANSACTION));
            t.setInstalmentType(of(InstalmentTypeEnum.values(), c, INSTALMENT_TYPE));
            t.setTypeOfTransaction(of(TypeOfTransactionEnum.values(), c, TYPE_OF_TRANSACTION));
            return t;
        } finally {
            c.close();
        }
    }

    private static ContentValues toValues(TransactionObject t) {
        ContentValues v = new ContentValues();
        v.put(AMOUNT, t.getAmount());
        v.put(REQUEST_ID, t.getRequestId());
        v.put(EMAIL_CLIENT, t.getEmailClient());
        // The long goes in as its decimal string, for example 1500 as "1500", which
        // findTransactionWithId parses back.
        v.put(TIME_TO_PASS_TRANSACTION, String.valueOf(t.getTimeToPassTransaction()));
        v.put(INITIATOR_TRANSACTION_KEY, t.getInitiatorTransactionKey());
        v.put(RECIPIENT_TRANSACTION_IDENTIFICATION, t.getRecipientTransactionIdentification());
        v.put(CARD_HOLDER_NUMBER, t.getCardHolderNumber());
        v.put(CARD_HOLDER_NAME, t.getCardHolderName());
        v.put(DATE, t.getDate());
        v.put(TIME, t.getTime());
        v.put(AID, t.getAid());
        v.put(ARCQ, t.getArcq());
        v.put(AUTHORIZATION_CODE, t.getAuthorizationCode());
        v.put(ICC_RELATED_DATA, t.getIccRelatedData());
        v.put(TRANSACTION_REFERENCE, t.getTransactionReference());
        v.put(ACTION_CODE, t.getActionCode());
        v.put(PINPAD_USED, t.getPinpadUsed());
        v.put(CARD_BRAND, ordinal(t.getCardBrand()));
        v.put(NUMBER_OF_INSTALMENT, ordinal(t.getInstalmentTransaction()));
        v.put(STATUS_OF_TRANSACTION, ordinal(t.getTransactionStatus()));
        v.put(INSTALMENT_TYPE, ordinal(t.getInstalmentType()));
        v.put(TYPE_OF_TRANSACTION, ordinal(t.getTypeOfTransaction()));
        return v;
    }

    /**
     * Boxing to Integer lets a null enum be stored as SQL NULL rather than a number.
     */
    private static Integer ordinal(Enum<?> value) {
        return value == null ? null : value.ordinal();
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static <E> E of(E[] values, Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        // An ordinal outside values, such as 7 for an enum of five constants, throws
        // ArrayIndexOutOfBoundsException.
        return c.isNull(index) ? null : values[c.getInt(index)];
    }
}
