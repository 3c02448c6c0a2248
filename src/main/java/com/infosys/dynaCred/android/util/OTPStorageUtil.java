/*
 * Stores one encrypted token per user in a SQLite table license(user_id primary key, client_id,
 * license blob), reading and writing LicenseVO objects. addData inserts a new row, updateData
 * rewrites an existing one, getData fills a given LicenseVO from its user's row, and
 * getLicenseCount counts the rows. Each SQLException, and the case of a missing user, becomes an
 * OTPClientException, so callers handle a single checked exception.
 */
package com.infosys.dynaCred.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.infosys.dynaCred.android.exception.OTPClientException;
import com.infosys.dynaCred.vo.LicenseVO;

/**
 * Keeps the users' encrypted tokens on the device in SQLite, one row per user, keyed by the
 * encoded digest of the user id that LicenseVO holds.
 */
public class OTPStorageUtil {

	private static final String DATABASE_NAME = "dynacred_otp.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "license";
	private static final String USER_ID = "user_id";
	private static final String CLIENT_ID = "client_id";
	private static final String LICENSE = "license";

	private final SQLiteOpenHelper helper;

	public OTPStorageUtil(Context context) {
		// The database file is opened lazily on the first getReadableDatabase or
		// getWritableDatabase call, which runs onCreate once when the file is new.
		helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + USER_ID + " TEXT PRIMARY KEY, "
						+ CLIENT_ID + " TEXT, " + LICENSE + " BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Fills the given license with the stored client id and token of its user.
	 */
	public LicenseVO getData(LicenseVO license) throws OTPClientException {
		// try-with-resources closes the cursor on every path, including the throw for an
		// unregistered user.
		try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { CLIENT_ID, LICENSE },
				USER_ID + " = ?", new String[] { license.getUserId() }, null, null, null)) {
			// user_id is the primary key, so at most one row matches, and no row is reported as an
			// unregistered user.
			if (!cursor.moveToFirst()) {
				throw new OTPClientException("User not registered on this device.");
			}
			// Columns are read by their position in the projection: 0 is client_id and 1 is
			// license.
			license.setClientId(cursor.getString(0));
			license.setLicense(cursor.getBlob(1));
			return license;
		} catch (SQLException e) {
			throw new OTPClientException(e.getMessage());
		}
	}

	public void addData(LicenseVO license) throws OTPClientException {
		try {
			// insertOrThrow raises SQLException for a user id already present, because of the
			// primary key, and that becomes OTPClientException; replacing a row goes through
			// updateData.
			helper.getWritableDatabase().insertOrThrow(TABLE, null, toValues(license));
		} catch (SQLException e) {
			throw new OTPClientException(e.getMessage());
		}
	}

	public void updateData(LicenseVO license) throws OTPClientException {
		int rows;
		try {
			rows = helper.getWritableDatabase().update(TABLE, toValues(license), USER_ID + " = ?",
					new String[] { license.getUserId() });
		} catch (SQLException e) {
			throw new OTPClientException(e.getMessage());
		}
		// update returns the number of rows matched; zero means there is no row for that user,
		// which is treated like getData's missing user.
		if (rows == 0) {
			throw new OTPClientException("User not registered on this device.");
		}
	}

	public int getLicenseCount() throws OTPClientException {
		try {
			// queryNumEntries returns a long, and the cast assumes the count fits in an int.
			return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
		} catch (SQLException e) {
			throw new OTPClientException(e.getMessage());
		}
	}

	/**
	 * All three columns are written, so an update also rewrites user_id with the same value and
	 * stores null wherever the LicenseVO field is null.
	 */
	private ContentValues toValues(LicenseVO license) {
		ContentValues values = new ContentValues();
		values.put(USER_ID, license.getUserId());
		values.put(CLIENT_ID, license.getClientId());
		values.put(LICENSE, license.getLicense());
		return values;
	}
}
