/*
 * Key-value settings kept in a SQLite database "aVol" with a single table sett, keyed by name p.
 * Every value, booleans included, is stored as an integer in ival. The constructor opens the
 * writable database at once, which on first use runs onCreate to build the table and write
 * defaults. Errors are swallowed: a failed read returns the caller's default and a failed write is
 * dropped.
 */
package co.rensania.volumecontrol;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;

public class SettingsStore extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	private String lastSql;

	public SettingsStore(Context context, int versionCode) {
		// The database version is the app's versionCode. onUpgrade does nothing, so existing rows
		// survive version changes.
		super(context, "aVol", null, versionCode);
		db = getWritableDatabase();
	}

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
            return 0;
        }
    }

	public void closeDatabase() {
		try {
			db.close();
		} catch (Exception ignored) {
		}
	}

	public void putInt(String param, int value){
		try {
			// INSERT OR REPLACE on primary key p overwrites an existing key instead of failing.
			lastSql = "INSERT OR REPLACE into sett (p, ival) values (?, ?);";
			db.execSQL(lastSql, new Object[]{param, value});
		} catch (Exception ignored) {
		}
	}

	public void putBoolean(String param, boolean value){
		try {
			lastSql = "INSERT OR REPLACE into sett (p, ival) values (?, ?);";
			// true is stored as 1, false as 0.
			db.execSQL(lastSql, new Object[]{param, (value ? 1 : 0)});
		} catch (Exception ignored) {
		}
	}

	public int getInt(String param, int defaultValue){
		int value = defaultValue;
		try {
			lastSql = "select ival from sett where p=?";
			Cursor c = db.rawQuery(lastSql, new String[]{param});
			// With no matching row the default is returned.
			if (c.moveToFirst()) {
				value = c.getInt(0);
			}
			c.close();
		} catch (Exception ignored) {
		}
		return value;
	}

	public boolean getBoolean(String param, boolean defaultValue){
		boolean value = defaultValue;
		try {
			lastSql = "select ival from sett where p=?";
			Cursor c = db.rawQuery(lastSql, new String[]{param});
			if (c.moveToFirst()) {
				// Any positive stored value reads as true.
				value = c.getInt(0) > 0;
			}
			c.close();
		} catch (Exception ignored) {
		}
		return value;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		String createSettTableSQL = "create table sett (p text primary key, ival integer, sval text);";
		database.execSQL(createSettTableSQL);
		// onCreate runs inside getWritableDatabase, before the constructor assigns db, so db must
		// be set here for the puts below to work.
		db=database;

        // defaults
        putBoolean("a3", false);
        putBoolean("a4", false);
        putBoolean("w3", false);
        putBoolean("w4", false);
        putInt("color", Color.BLACK);
        putInt("alpha", 64);
    }

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
