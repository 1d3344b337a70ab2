/*
 * Stores and reads rows of the OtherContactUser table through a connection opened by DBHandler.
 * Callers must call open(), or read() for queries only, before any add, get or delete, because
 * those methods use the database field that only these two assign; close() ends the connection
 * through the helper. Writes map a ContactOtherUser's five values onto named columns, and the list
 * query maps them back by column position, so both depend on the column order declared in
 * DBHandler.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ContactOtherUserModel {
	Context _context;
	// Database fields
	private SQLiteDatabase database;
	private DBHandler dbHelper;

	public ContactOtherUserModel(Context context) {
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
	 * database add
	 * 
	 * @param contactOtherUser
	 */
	public void addContactOtherUser(ContactOtherUser contactOtherUser) {
		ContentValues values = new ContentValues();
		values.put("value",
				contactOtherUser.getValue());
		values.put("name",
				contactOtherUser.getName());
		values.put("type",
				contactOtherUser.getType());
		values.put("source",
				contactOtherUser.getSource());
		values.put("date_created",
				contactOtherUser.getDate_created());

		// The id column is left out, so SQLite assigns it as the INTEGER PRIMARY KEY row id; the
		// returned row id, or -1 on failure, is not used.
		database.insert(DBHandler.TABLE_OtherContactUser, null, values);
	}

	/**
	 * database add
	 * 
	 * @param arrContactOtherUsers
	 */
	public void addContactOtherUsers(ArrayList<ContactOtherUser> arrContactOtherUsers) {
		// Each element is inserted on its own, with no enclosing transaction, so an exception
		// partway through leaves the earlier rows stored; an empty list inserts nothing.
		for (ContactOtherUser contactOtherUser : arrContactOtherUsers) {
			ContentValues values = new ContentValues();
			values.put("value",
					contactOtherUser.getValue());
			values.put("name",
					contactOtherUser.getName());
			values.put("type",
					contactOtherUser.getType());
			values.put("source",
					contactOtherUser.getSource());
			values.put("date_created",
					contactOtherUser.getDate_created());

			database.insert(DBHandler.TABLE_OtherContactUser, null, values);

			
		}
	}
	

	/**
	 * database get all
	 * 
	 * @return
	 */
	public ArrayList<ContactOtherUser> getContactOtherUsers() {
		ArrayList<ContactOtherUser> contactOtherUsers = new ArrayList<ContactOtherUser>();

		Cursor _cursor = database.rawQuery("SELECT * FROM "
				+ DBHandler.TABLE_OtherContactUser
				+ " ORDER BY name ASC", null);

		// On an empty table moveToFirst fails and the cursor is already after the last row, so the
		// loop is skipped and an empty list is returned.
		_cursor.moveToFirst();

		while (!_cursor.isAfterLast()) {
			ContactOtherUser contactOtherUser = new ContactOtherUser();

			// Indexes 0 to 5 follow the CREATE order id, value, name, type, source, date_created,
			// which SELECT * keeps, so reordering the table's columns would misassign fields.
			contactOtherUser.setId(_cursor.getInt(0));
			contactOtherUser
					.setValue(_cursor.getString(1));
			contactOtherUser.setName(_cursor.getString(2));
			contactOtherUser.setType(_cursor.getString(3));
			contactOtherUser
					.setSource(_cursor.getString(4));
			contactOtherUser.setDate_created(_cursor.getString(5));

			contactOtherUsers.add(contactOtherUser);
			_cursor.moveToNext();
		}
		_cursor.close();

		return contactOtherUsers;
	}

	/**
	 * database delete
	 * 
	 * @param idRow
	 */
	public void deleteContactOtherUser(int idRow) {

		// Removes the row whose id matches; an id with no row deletes nothing.
		database.delete(dbHelper.TABLE_OtherContactUser, "id"
				+ "=?", new String[] { String.valueOf(idRow) });

	}
	
	/**
	 * database delete all rows
	 */
	public void deleteContactOtherUser() {

		// A null where clause deletes every row but keeps the table.
		database.delete(dbHelper.TABLE_OtherContactUser,null,null);

	}



}
