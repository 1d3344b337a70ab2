/*
 * Stores search entries in a local SQLite table named SearchHistory through DBHandler. open() or
 * read() must run first, because they alone assign the database field that AddSearchHistory,
 * getSearchHistory and deleteSearchHistory use; close() then closes the helper. Each insert is
 * stamped with the current time as text, and reads return every row in ascending id order.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SearchHistoryModel {
    private SQLiteDatabase database;
    private DBHandler dbHelper;

    Context _context;

    public SearchHistoryModel(Context context) {
        dbHelper = new DBHandler(context);
        _context = context;
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void read() throws SQLException {
        database = dbHelper.getReadableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void AddSearchHistory(SearchHistory history) {
        ContentValues values = new ContentValues();
        values.put("searchText", history.getSearchText());
        values.put("userPK", history.getUserPK());

        // The date is stored as text in MM/dd/yyyy HH:mm:ss form, using 24-hour time and the
        // device's default time zone.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        Date today = Calendar.getInstance().getTime();
        String reportDate = df.format(today);

        values.put("dateCreated", reportDate);
        database.insert("SearchHistory", null, values);
    }

    public ArrayList<SearchHistory> getSearchHistory() {
        ArrayList<SearchHistory> arrData = new ArrayList<SearchHistory>();

        // Columns are read by position, so the table's column order must be id, search text, user
        // key, creation date. On an empty table moveToFirst leaves the cursor after the last row,
        // so the loop is skipped and an empty list is returned.
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "SearchHistory" + " ORDER BY id ASC", null);
        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            SearchHistory data = new SearchHistory();
            data.setId(_cursor.getInt(0));
            data.setSearchText(_cursor.getString(1));
            data.setUserPK(_cursor.getString(2));
            data.setDateCreated(_cursor.getString(3));

            arrData.add(data);
            _cursor.moveToNext();
        }
        _cursor.close();
        return arrData;
    }

    public void deleteSearchHistory() {
        // A null where clause removes every row, whatever its user key.
        database.delete("SearchHistory", null, null);
    }
}
