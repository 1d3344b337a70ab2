/*
 * Stores and queries photo upload records in a SQLite table named PhotoUpload, converting between
 * table rows and Picture objects. A DBHandler built from the context supplies the connection.
 * Callers must run open() before inserting or deleting, and open() or read() before querying,
 * because every other method uses the database field. Each query reads columns by position, with
 * id, photoId, albumPK, photoURL, isUploaded and userPK at positions 0 to 5. A picture's file path
 * is written as photoURL and comes back through setPictureURL, so filePath is empty on loaded
 * pictures.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.UUID;

public class PhotoUploadModel {
	/**
	 * Null until open() or read() assigns it; any insert, query or delete before then throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	private DBHandler dbHelper;
	Context _context;


	public PhotoUploadModel(Context context) {
		dbHelper = new DBHandler(context);
		_context = context;
	}

	/**
	 * Needed before AddPhoto, AddPhotos and both delete methods, since those write to the table.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void read() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Closes the helper's connection; open() or read() must run again before the next query or
	 * write.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * An already uploaded picture keeps its server id, and any other picture gets a fresh random
	 * UUID. The returned id is the photoId stored in the row, so callers can later pass it to
	 * deletePhoto through setPictureId.
	 */
	public String AddPhoto(Picture picture) {
		String id = "";
		ContentValues values = new ContentValues();
		if (picture.getIsUploaded()) {
			id = picture.getPictureId();
		} else {
			id = UUID.randomUUID().toString();
		}
		values.put("photoId", id);
		values.put("albumPK", picture.getAlbumId());
		values.put("photoURL", picture.getFilePath());
		// Booleans are stored as 1 or 0, and readers test for exactly 1.
		values.put("isUploaded", picture.getIsUploaded() == true ? 1 : 0);
		values.put("userPK", picture.getPictureUserPK());
		database.insert("PhotoUpload", null, values);
		return id;
	}
	
	
	/**
	 * Runs the same row mapping as AddPhoto for each picture, but discards the ids, so callers
	 * cannot learn the UUIDs given to pictures that are not yet uploaded. An empty list inserts
	 * nothing.
	 */
	public void AddPhotos(ArrayList<Picture> pictures) {
		String id = "";
		for (Picture picture : pictures) {
			ContentValues values = new ContentValues();
			if (picture.getIsUploaded()) {
				id = picture.getPictureId();
			} else {
				id = UUID.randomUUID().toString();
			}

			values.put("photoId", id);
			values.put("albumPK", picture.getAlbumId());
			values.put("photoURL", picture.getFilePath());
			values.put("isUploaded", picture.getIsUploaded() == true ? 1 : 0);
			values.put("userPK", picture.getPictureUserPK());
			database.insert("PhotoUpload", null, values);
		}
		
	}

	public ArrayList<Picture> getAllPhotos() {
		ArrayList<Picture> photos = new ArrayList<Picture>();
		Cursor _cursor = database.rawQuery("SELECT * FROM " + "PhotoUpload", null);
		_cursor.moveToFirst();
		while (!_cursor.isAfterLast()) {
			Picture picture = new Picture();
			picture.setId(_cursor.getInt(0));
			picture.setPictureId(_cursor.getString(1));
			picture.setAlbumId(_cursor.getString(2));
			picture.setPictureURL(_cursor.getString(3));
			picture.setIsUploaded(_cursor.getInt(4) == 1 ? true : false);
			picture.setPictureUserPK(_cursor.getString(5));
			photos.add(picture);
			_cursor.moveToNext();
		}
		_cursor.close();
		return photos;
	}
	
	/**
	 * Returns column 3 (photoURL, the stored file path) of every row, in the order the query
	 * returns them.
	 */
	public ArrayList<String> getAllPhotoPaths() {
		ArrayList<String> photos = new ArrayList<String>();
		Cursor _cursor = database.rawQuery("SELECT * FROM " + "PhotoUpload", null);
		_cursor.moveToFirst();
		while (!_cursor.isAfterLast()) {
			String filePath = _cursor.getString(3);
			photos.add(filePath);
			_cursor.moveToNext();
		}
		_cursor.close();
		return photos;
	}
	
	
	/**
	 * Collects rows for one album whose isUploaded is 0. The album id is bound as a parameter, not
	 * spliced into the SQL. The cursor is closed in finally whether or not the loop finishes.
	 */
	public ArrayList<Picture> getPhotoNotUploadedWithAlbumId(String albumId) {
		ArrayList<Picture> photos = new ArrayList<Picture>();
		Cursor _cursor = null;
		try {
			_cursor = database.rawQuery("SELECT * FROM PhotoUpload Where isUploaded == 0 AND albumPK == ?", new String[] {
				String.valueOf(albumId)
			});
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Picture picture = new Picture();
				picture.setId(_cursor.getInt(0));
				picture.setPictureId(_cursor.getString(1));
				picture.setAlbumId(_cursor.getString(2));
				picture.setPictureURL(_cursor.getString(3));
				picture.setIsUploaded(_cursor.getInt(4) == 1 ? true : false);
				picture.setPictureUserPK(_cursor.getString(5));
				photos.add(picture);
				_cursor.moveToNext();
			}
		}
		catch (Exception e) {

		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		return photos;
	}

	/**
	 * True when at least one row's photoURL matches the path, whatever that row's isUploaded value
	 * is. The match uses LIKE, so a '_' or '%' in the path acts as a wildcard.
	 */
	public boolean isPhotoUploaded(String filePath) {
		boolean isUploaded = false;
		Cursor _cursor = null;
		try {
			_cursor = database.rawQuery("SELECT * FROM PhotoUpload Where photoURL like ?", new String[] {
				String.valueOf(filePath)
			});
			_cursor.moveToFirst();
			if (_cursor.getCount() > 0) {
				isUploaded = true;
			}
		}
		catch (Exception e) {

		}
		finally {
			if (_cursor != null) _cursor.close();
		}
		return isUploaded;
	}

	public ArrayList<Picture> getPhotoWithNotUploaded() {
		ArrayList<Picture> photos = new ArrayList<Picture>();
		// Columns are read by position (0 to 5), as in getAllPhotos.
		Cursor _cursor = database.rawQuery("SELECT * FROM " + "PhotoUpload" + " Where isUploaded == 0 ORDER BY id ASC", null);
		_cursor.moveToFirst();
		while (!_cursor.isAfterLast()) {
			Picture picture = new Picture();
			picture.setId(_cursor.getInt(0));
			picture.setPictureId(_cursor.getString(1));
			picture.setAlbumId(_cursor.getString(2));
			picture.setPictureURL(_cursor.getString(3));
			picture.setIsUploaded(_cursor.getInt(4) == 1 ? true : false);
			picture.setPictureUserPK(_cursor.getString(5));
			photos.add(picture);
			_cursor.moveToNext();
		}
		_cursor.close();
		return photos;
	}


	/**
	 * Returns pending rows with an id greater than _id, in ascending order, so a caller can resume
	 * after the last row it handled. For example, _id 5 skips rows 1 to 5 and returns pending rows
	 * 6, 7 and so on.
	 */
	public ArrayList<Picture> getPhotoWithNotUploaded(int _id) {
		ArrayList<Picture> photos = new ArrayList<Picture>();
		Cursor _cursor = database.rawQuery("SELECT * FROM PhotoUpload Where isUploaded == 0 AND id > " + _id + " ORDER BY id ASC", null);
		_cursor.moveToFirst();
		while (!_cursor.isAfterLast()) {
			Picture picture = new Picture();
			picture.setId(_cursor.getInt(0));
			picture.setPictureId(_cursor.getString(1));
			picture.setAlbumId(_cursor.getString(2));
			picture.setPictureURL(_cursor.getString(3));
			picture.setIsUploaded(_cursor.getInt(4) == 1 ? true : false);
			picture.setPictureUserPK(_cursor.getString(5));
			photos.add(picture);
			_cursor.moveToNext();
		}
		_cursor.close();
		return photos;
	}


	/**
	 * Removes every row; a null where clause deletes the whole table.
	 */
	public void deletePhotos() {
		database.delete("PhotoUpload", null, null);
	}

	/**
	 * Matches on photoId; since getPictureId turns null into "", a picture with no id deletes only
	 * rows whose photoId is "".
	 */
	public void deletePhoto(Picture photo) {
		database.delete("PhotoUpload", "photoId =? ", new String[] {
			photo.getPictureId()
		});
	}
}
