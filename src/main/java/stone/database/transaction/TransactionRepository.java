/*
 * Defines and creates the single SQLite table that stores transaction records. The string
 * constants give each column's name and match the quoted names in CREATE_TABLE, so callers can
 * build queries without retyping them. Android calls onCreate on first open and onUpgrade when
 * BASE_VERSION rises. An upgrade drops the table and rebuilds it empty.
 */
package stone.database.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransactionRepository extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "transaction_base";

    public static final String TRANSACTION_ID = "id";
    public static final String AMOUNT = "amount";
    public static final String REQUEST_ID = "request_id";
    public static final String EMAIL_CLIENT = "email_client";
    public static final String TIME_TO_PASS_TRANSACTION = "time_to_pass";
    public static final String INITIATOR_TRANSACTION_KEY = "itk";
    /**
     * The constant names and their column names differ here and on the line above, so match on the
     * string value when reading SQL.
     */
    public static final String RECIPIENT_TRANSACTION_IDENTIFICATION = "atk";
    public static final String CARD_HOLDER_NUMBER = "holder_number";
    public static final String CARD_HOLDER_NAME = "holder_name";
    public static final String CARD_BRAND = "card_brand";
    public static final String DATE = "date";
    public static final String TIME = "time";
    public static final String AID = "aid";
    public static final String ARCQ = "arcq";
    public static final String AUTHORIZATION_CODE = "authorization_code";
    public static final String ICC_RELATED_DATA = "icc_related_data";
    public static final String TRANSACTION_REFERENCE = "transaction_reference";
    public static final String ACTION_CODE = "action_code";
    public static final String NUMBER_OF_INSTALMENT = "number_of_instalment";
    public static final String STATUS_OF_TRANSACTION = "status";
    public static final String INSTALMENT_TYPE = "instalment_type";
    public static final String TYPE_OF_TRANSACTION = "type_of_transaction";
    public static final String PINPAD_USED = "pinpad_used";




    /**
     * Raising this number makes the next open run onUpgrade, which deletes every stored row.
     */
    private static final int BASE_VERSION = 1;

    /**
     * Column order here differs from the constant order above. card_brand, number_of_instalment,
     * status, instalment_type and type_of_transaction are INTEGER and the rest are TEXT. IF NOT
     * EXISTS makes a repeated run a no-op.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '"+ TABLE_NAME +"'" +
            " ( 'id' INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , 'amount' TEXT, 'request_id' TEXT," +
            " 'email_client' TEXT, 'time_to_pass' TEXT, 'itk' TEXT, 'atk' TEXT, 'holder_number' TEXT," +
            " 'holder_name' TEXT, 'action_code' TEXT, 'date' TEXT, 'time' TEXT, 'aid' TEXT, 'arcq' TEXT, 'pinpad_used' TEXT," +
            " 'authorization_code' TEXT, 'icc_related_data' TEXT, 'transaction_reference' TEXT, 'card_brand' INTEGER," +
            " 'number_of_instalment' INTEGER, 'status' INTEGER, 'instalment_type' INTEGER," +
            " 'type_of_transaction' INTEGER);";


    public TransactionRepository(Context context) {
        // The table name doubles as the database file name, and the null cursor factory selects
        // the default cursors.
        super(context, TABLE_NAME, null, BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration step runs: existing rows are discarded and onCreate builds the table again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
