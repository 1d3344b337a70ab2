/*
 * Clears stored rows from the app's tables while keeping their schema. open() must be called
 * first, since deleteAllTableData uses the database field that only open() or read() assigns, and
 * close() releases the connection afterwards.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DeleteAllTable {
	Context _context;
	// Database fields
	private SQLiteDatabase database;
	private DBHandler dbHelper;

	public DeleteAllTable(Context context) {
		this.dbHelper = new DBHandler(context);
		this._context = context;
	}

	/**
	 * open readable and writable database
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * open read only database
	 * 
	 * @throws SQLException
	 */
	public void read() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * close opened database
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Each delete with a null where clause removes all rows of one table; the calls are not
	 * wrapped in a transaction, so an exception midway leaves the earlier tables empty and the
	 * later ones untouched.
	 */
	public void deleteAllTableData() {

		database.delete(dbHelper.TABLE_Album, null, null);
		database.delete(dbHelper.TABLE_MerchandiseType, null, null);
		database.delete(dbHelper.TABLE_AlbumProfile, null, null);
		database.delete(dbHelper.TABLE_AlbumCollection, null, null);
		database.delete(dbHelper.TABLE_CamdyAlbum, null, null);
		database.delete(dbHelper.TABLE_Photo_Upload, null, null);
		database.delete(dbHelper.TABLE_Photos, null, null);
		database.delete(dbHelper.TABLE_CamdyContact, null, null);
		database.delete(dbHelper.TABLE_OtherContactUser, null, null);
	}

}
