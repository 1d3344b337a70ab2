/*
 * Caches contact users in the SQLite table CamdyContact through a DBHandler. open() or read() must
 * run first to set the database field that every other method uses, and close() ends that use.
 * Contacts are added one at a time or as a list, come back sorted by name, can have their real
 * name updated by pk, and can be deleted by pk or all at once.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CamdyContactModel {

    /**
     * Null until open() or read() runs; any table method called before that fails with a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DBHandler dbHelper;

    Context _context;

    public CamdyContactModel(Context context) {
        dbHelper = new DBHandler(context);
        _context = context;
    }


    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void read() throws SQLException{
        database = dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void addCamdyContact(ContactUser _contactUser) {
        ContentValues values = new ContentValues();

        values.put("pk", _contactUser.getPk());
        values.put("name", _contactUser.getName());
        values.put("avatar_url", _contactUser.getAvatar_url());
        values.put("real_Name", _contactUser.getReal_Name());
        values.put("contact_number", _contactUser.getContact_number());

        database.insert("CamdyContact", null, values);
    }

    /**
     * Issues one insert per contact, each committing on its own because no transaction wraps the
     * loop; an empty list inserts nothing.
     */
    public void addCamdyContacts(ArrayList<ContactUser> _contactUsers) {
        for (ContactUser _contactUser : _contactUsers) {
            ContentValues values = new ContentValues();

            values.put("pk", _contactUser.getPk());
            values.put("name", _contactUser.getName());
            values.put("avatar_url", _contactUser.getAvatar_url());
            values.put("real_Name", _contactUser.getReal_Name());
            values.put("contact_number", _contactUser.getContact_number());

            database.insert("CamdyContact", null, values);
        }
    }

    /**
     * Reads columns by position: id 0, pk 1, name 2, avatar_url 3, real_Name 4, contact_number 5.
     * ORDER BY name uses SQLite's default binary collation, so uppercase initials sort before
     * lowercase ones.
     */
    public ArrayList<ContactUser> getCamdyContact() {
        ArrayList<ContactUser> _contactUsers = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "CamdyContact" + " ORDER BY name ASC", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            ContactUser _contactUser = new ContactUser();
            _contactUser.setId(_cursor.getInt(0));
            _contactUser.setPk(_cursor.getString(1));
            _contactUser.setName(_cursor.getString(2));
            _contactUser.setAvatar_url(_cursor.getString(3));
            _contactUser.setReal_Name(_cursor.getString(4));
            _contactUser.setContact_number(_cursor.getString(5));

            _contactUsers.add(_contactUser);
            _cursor.moveToNext();
        }
        _cursor.close();
        return _contactUsers;
    }


    /**
     * Changes only the real name of rows whose pk matches each contact; 'real_name' here and
     * 'real_Name' on insert reach the same column because SQLite column names are
     * case-insensitive. Contacts without a matching row change nothing.
     */
    public void upDateCamdyContact(ArrayList<ContactUser> _contactUsers) {
        for (ContactUser _contactUser : _contactUsers) {
            ContentValues values = new ContentValues();

            values.put("real_name", _contactUser.getReal_Name());

            database.update("CamdyContact", values, "pk" + "=?", new String[]{_contactUser.getPk()});
        }
    }

    /**
     * Deletes every row with this pk, duplicates included.
     */
    public void deleteCamdyContact(String pk) {
        database.delete("CamdyContact", "pk" + "=?", new String[]{pk});
    }

    /**
     * Clears the whole CamdyContact table.
     */
    public void deleteCamdyContact() {
        database.delete("CamdyContact", null, null);
    }
}
