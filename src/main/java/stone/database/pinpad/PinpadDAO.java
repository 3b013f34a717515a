/*
 * Stores pinpads in an SQLite table and lists them back: insert maps one PinpadObject to a row,
 * and getAllPinpads rebuilds every row, oldest first, into a new list.
 */
package stone.database.pinpad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import stone.utils.PinpadObject;

/**
 * Keeps each connected pinpad: name, MAC address, print support, manufacturer and the time the
 * connection took.
 */
public class PinpadDAO extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "pinpad_base";

    public PinpadDAO(Context context) {
        // The database file takes the table's name and schema version 1; raising that number makes
        // Android call onUpgrade.
        super(context, TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + " name TEXT, mac_address TEXT, print_support INTEGER, manufacter TEXT, time_to_connect INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses every stored pinpad before onCreate makes it empty again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public long insert(PinpadObject pinpad) {
        ContentValues values = new ContentValues();
        values.put("name", pinpad.getName());
        values.put("mac_address", pinpad.getMacAddress());
        // The flag is kept as 1 or 0, and getAllPinpads reads only 1 as true.
        values.put("print_support", pinpad.isPrintSupport() ? 1 : 0);
        values.put("manufacter", pinpad.getManufacter());
        values.put("time_to_connect", pinpad.getTimeToConnect());
        // Returns the new row id, or -1 when the insert fails; nothing checks MAC addresses, so
        // the same pinpad added twice gives two rows.
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    public List<PinpadObject> getAllPinpads() {
        List<PinpadObject> pinpads = new ArrayList<>();
        // Ordering by id gives insertion order, and the column list fixes the positions 0 to 4
        // read below.
        Cursor c = getReadableDatabase().query(TABLE_NAME, new String[]{"name", "mac_address", "print_support", "manufacter", "time_to_connect"},
                null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                PinpadObject pinpad = new PinpadObject(c.getString(0), c.getString(1), c.getInt(2) == 1);
                pinpad.setManufacter(c.getString(3));
                pinpad.setTimeToConnect(c.getLong(4));
                pinpads.add(pinpad);
            }
        } finally {
            c.close();
        }
        return pinpads;
    }
}
