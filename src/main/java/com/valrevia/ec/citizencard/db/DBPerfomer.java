/*
 * Wraps one SQLite database opened through MySQLiteOpenHelper and maps rows of its VerifyInfo
 * table to and from VerifyInfo objects. The constructor opens a writable handle once, and every
 * method reuses that handle. Insert writes account and tag, the two queries rebuild objects from
 * the id, account and tag columns, and delete matches rows by id alone.
 */
package com.valrevia.ec.citizencard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrevia.ec.citizencard.bean.VerifyInfo;

import java.util.ArrayList;

public class DBPerfomer {

	/**
	 * One handle shared by all methods for the life of this object; nothing here closes it.
	 */
	private SQLiteDatabase db;
	
	public DBPerfomer(Context context) {
		// Opening happens eagerly in the constructor, so building this object does the database
		// open and later calls need no setup.
		MySQLiteOpenHelper dbHelper = new MySQLiteOpenHelper(context, "YktDataBase.db", null, 1);
		this.db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Only account and tag are written; the info's id is not stored, and the insert result is
	 * discarded, so callers learn neither the new row id nor whether the row was added.
	 */
	public void insert(VerifyInfo info) {
		ContentValues values = new ContentValues();
		values.put("account", info.getAccount());
		values.put("tag", info.getTag());
		db.insert("VerifyInfo", null, values);
	}
	
	/**
	 * Deletion uses only the id, so the info should come from one of the query methods; an info
	 * built by hand keeps the default id of its class.
	 */
	public void delete(VerifyInfo info) {
		delete(info.getId());
	}
	
	private void delete(long id) {
		// The id is bound as a string argument to the placeholder rather than spliced into the
		// clause.
		db.delete("VerifyInfo", "id = ?", new String[] {String.valueOf(id)});
	}
	
	
	/**
	 * Returns the first row whose account matches, or null when none does; if several rows share
	 * an account, only the first one returned by the cursor is used.
	 */
	public VerifyInfo queryInfoByAccount(String account) {
		Cursor cursor = db.query("VerifyInfo", null, "account = ?", new String[]{account},null, null, null);
		VerifyInfo info = null;
		if (cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int tag = cursor.getInt(cursor.getColumnIndex("tag"));
			info = new VerifyInfo();
			// The account is copied from the argument rather than read from the row, since the
			// where clause already made them equal.
			info.setAccount(account);
			info.setId(id);
			info.setTag(tag);
		}
		cursor.close();
		return info;
	}
	
	/**
	 * Returns every row in cursor order; an empty table yields an empty list, never null.
	 */
	public ArrayList<VerifyInfo> queryAll() {
		Cursor cursor = db.query("VerifyInfo", null, null, null, null, null, null);
		ArrayList<VerifyInfo> listInfo = new ArrayList<VerifyInfo>();
		if (cursor.moveToFirst()) {
			// A do-while is used because moveToFirst has already placed the cursor on the first
			// row, which must be read before advancing.
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String account = cursor.getString(cursor.getColumnIndex("account"));
				int tag = cursor.getInt(cursor.getColumnIndex("tag"));
				VerifyInfo vInfo = new VerifyInfo();
				vInfo.setAccount(account);
				vInfo.setId(id);
				vInfo.setTag(tag);
				listInfo.add(vInfo);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listInfo;
	}
}
