/*
 * Keeps photo records in a local SQLite table named Photo and saves downloaded thumbnail images in
 * a private app directory. open() or read() must run before any insert, query, update or delete,
 * because those methods use the database field and only those two methods set it. Insert methods
 * copy a Picture's getters into ContentValues under column names. Query methods rebuild Pictures
 * by reading columns by position 0 to 15, so the table's column order must match those indices.
 * AddPhotoFromServer also builds a thumbnail URL, downloads it through saveImageFromURL and stores
 * the returned local path in the row.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

public class PhotoModel {
	
	/**
	 * Kept so saveImageFromURL can resolve the app's private directory; the constructor sets it.
	 */
	Context _context;

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Created once per instance; open, read and close all go through it.
	 */
	private DBHandler dbHelper;

	public PhotoModel(Context context) {
		dbHelper = new DBHandler(context);
		_context = context;
	}

	/**
	 * Call before any write; it replaces whatever handle read() stored.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Assigns the same field as open(), so whichever of the two ran last decides the handle every
	 * later method uses.
	 */
	public void read() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * The database field is not cleared here, so call open() or read() again before using this
	 * object after close.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts one row and returns the photoId it used. Uploaded pictures keep their server id; all
	 * others get a fresh random UUID. The Picture object is not given the new id, so callers must
	 * use the returned value.
	 */
	public String AddPhoto(Picture picture){
		ContentValues values = new ContentValues();
		
		String uuid = "";
		//From Server the photo id will already be generated
		if(picture.getIsUploaded()) {
			uuid = picture.getPictureId();
		} else {
			uuid = UUID.randomUUID().toString();
		}
		
		values.put("photoId", uuid);
		values.put("albumPK", picture.getAlbumId());
		values.put("dateCreated", picture.getDateCreated());
		values.put("photoURL", picture.getPictureURL());
		values.put("photoCaption", picture.getPictureCaption());
		values.put("numberOfLikes", picture.getNumberOfLikes());
		values.put("isLiked", picture.getLiked());
		// Flags are stored as 1 or 0, and the queries below turn only 1 back into true.
		values.put("isUploaded", picture.getIsUploaded() ? 1:0);
		values.put("filePath", picture.getFilePath());
		values.put("filePathThumbnil", picture.getFilePathThumbnil());
		values.put("photoUserPK", picture.getPictureUserPK());
		values.put("photoUserName", picture.getPictureUserName());
		values.put("photoAvatarURL", picture.getPictureAvatarURL());
		values.put("isDeleted", picture.getIsDeleted() ? 1:0);
		values.put("isFromLocal", picture.getIsFromFile() ? 1:0);
	   	database.insert("Photo", null, values);
	
		return uuid;
	}
	
	/**
	 * Builds the same row as AddPhoto, but before inserting it tries to download the thumbnail and
	 * overwrite filePathThumbnil with the local file path.
	 */
	public String AddPhotoFromServer(Picture picture){
		ContentValues values = new ContentValues();
		
		String uuid = "";
		//From Server the photo id will already be generated
		if(picture.getIsUploaded()) {
			uuid = picture.getPictureId();
		} else {
			uuid = UUID.randomUUID().toString();
		}
		
		values.put("photoId", uuid);
		values.put("albumPK", picture.getAlbumId());
		values.put("dateCreated", picture.getDateCreated());
		values.put("photoURL", picture.getPictureURL());
		values.put("photoCaption", picture.getPictureCaption());
		values.put("numberOfLikes", picture.getNumberOfLikes());
		values.put("isLiked", picture.getLiked());
		values.put("isUploaded", picture.getIsUploaded() ? 1:0);
		values.put("filePath", picture.getFilePath());
		values.put("filePathThumbnil", picture.getFilePathThumbnil());
		values.put("photoUserPK", picture.getPictureUserPK());
		values.put("photoUserName", picture.getPictureUserName());
		values.put("photoAvatarURL", picture.getPictureAvatarURL());
		values.put("isDeleted", picture.getIsDeleted() ? 1:0);
		values.put("isFromLocal", picture.getIsFromFile() ? 1:0);
		
        try {
        	String pictureURL = picture.getPictureURL();
        	//Set for thumbnail
        	pictureURL = pictureURL.substring(0, pictureURL.length() - 4) + "_thumbnail.jpg";
        	// The thumbnail goes under the album's folder and is named after the row's photoId.
        	String fileThumPath = saveImageFromURL(pictureURL, picture.getAlbumId(), uuid); 
        	values.put("filePathThumbnil", fileThumPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	   	database.insert("Photo", null, values);
	
		return uuid;
	}
	
	/**
	 * Inserts each picture under its own pictureId, whatever its upload state; no UUIDs are
	 * generated. Each insert runs on its own, without a shared transaction.
	 */
	public void AddPhotoWithId(ArrayList<Picture> pictures){
		
		 for (Picture photo : pictures) {
			ContentValues values = new ContentValues();
			
			values.put("photoId", photo.getPictureId());
			values.put("albumPK", photo.getAlbumId());
			values.put("dateCreated", photo.getDateCreated());
			values.put("photoURL", photo.getPictureURL());
			values.put("photoCaption", photo.getPictureCaption());
			values.put("numberOfLikes", photo.getNumberOfLikes());
			values.put("isLiked", photo.getLiked());
			values.put("isUploaded", photo.getIsUploaded() ? 1:0);
			values.put("filePath", photo.getFilePath());
			values.put("filePathThumbnil", photo.getFilePathThumbnil());
			values.put("photoUserPK", photo.getPictureUserPK());
			values.put("photoUserName", photo.getPictureUserName());
			values.put("photoAvatarURL", photo.getPictureAvatarURL());
			values.put("isDeleted", photo.getIsDeleted() ? 1:0);
			values.put("isFromLocal", photo.getIsFromFile() ? 1:0);
			
		   	database.insert("Photo", null, values);
		}
	}
	
	
	/**
	 * Uses the same id rule as AddPhoto for each picture, but the UUIDs it generates are neither
	 * returned nor stored on the Pictures.
	 */
	public void AddPhotos(ArrayList<Picture> pictures){
		 for (Picture photo : pictures) {
			ContentValues values = new ContentValues();
			
			String uuid = "";
			//From Server the photo id will already be generated
			if(photo.getIsUploaded()) {
				uuid = photo.getPictureId();
			} else {
				uuid = UUID.randomUUID().toString();
			}
			
			values.put("photoId", uuid);
			values.put("albumPK", photo.getAlbumId());
			values.put("dateCreated", photo.getDateCreated());
			values.put("photoURL", photo.getPictureURL());
			values.put("photoCaption", photo.getPictureCaption());
			values.put("numberOfLikes", photo.getNumberOfLikes());
			values.put("isLiked", photo.getLiked());
			values.put("isUploaded", photo.getIsUploaded() ? 1:0);
			values.put("filePath", photo.getFilePath());
			values.put("filePathThumbnil", photo.getFilePathThumbnil());
			values.put("photoUserPK", photo.getPictureUserPK());
			values.put("photoUserName", photo.getPictureUserName());
			values.put("photoAvatarURL", photo.getPictureAvatarURL());
			values.put("isDeleted", photo.getIsDeleted() ? 1:0);
			values.put("isFromLocal", photo.getIsFromFile() ? 1:0);
			
		   	database.insert("Photo", null, values);
		}
	}
	
	/**
	 * Builds a string of random length 0 to 99, so it can be empty.
	 */
	public String randomId() {
		Random random = new Random();
		StringBuilder randomStringBuilder = new StringBuilder();
		int randomLength = random.nextInt(100);
		char tempChar;
		for (int i = 0; i < randomLength; i++) {
		    // nextInt(96) yields 0 to 95, so the character codes range from 32 to 127.
		    tempChar = (char) (random.nextInt(96) + 32);
		    randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}
	
	/**
	 * Returns every row, including rows whose isDeleted flag is 1. On an empty table moveToFirst
	 * leaves the cursor after the last row, so the loop is skipped and an empty list comes back.
	 */
	public ArrayList<Picture> getAllPhotos() {
		ArrayList<Picture> pictures = new ArrayList<Picture>();

		Cursor cursor = database
				.rawQuery(("SELECT * FROM " + "Photo"), null);

		// Move to first row
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) { 
			Picture mPicture = new Picture();

			// Index 0 is the integer row id. Indices 1 to 15 follow the same order in which the
			// insert methods put their values.
			mPicture.setId(cursor.getInt(0));
			mPicture.setPictureId(cursor.getString(1));
			mPicture.setAlbumId(cursor.getString(2));
			mPicture.setDateCreated(cursor.getString(3));
			mPicture.setPictureURL(cursor.getString(4));
			mPicture.setPictureCaption(cursor.getString(5));
			mPicture.setNumberOfLikes(cursor.getInt(6));
			// Any stored value other than 1 reads as false.
			mPicture.setLiked(cursor.getInt(7) == 1 ? true : false);
			mPicture.setIsUploaded(cursor.getInt(8) == 1 ? true : false);
			mPicture.setFilePath(cursor.getString(9));
			mPicture.setFilePathThumbnil(cursor.getString(10));
			mPicture.setPictureUserPK(cursor.getString(11));
			mPicture.setPictureUserName(cursor.getString(12));
			mPicture.setPictureAvatarURL(cursor.getString(13));
			mPicture.setIsDeleted(cursor.getInt(14) == 1 ? true : false);
			mPicture.setIsFromFile(cursor.getInt(15) == 1 ? true : false);

			pictures.add(mPicture);
			cursor.moveToNext();
		}
		cursor.close();
		return pictures;
	}
	
	/**
	 * albumId is bound through the placeholder rather than joined into the SQL. String.valueOf
	 * turns a null albumId into the text "null", which matches only rows whose albumPK holds that
	 * text.
	 */
	public ArrayList<Picture> getPhotoNotUploadedWithAlbumId(String albumId) {
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		
		Cursor cursor = null;
		try { 
			cursor = database
					.rawQuery(("SELECT * FROM " + "Photo" + " Where isUploaded == 0 AND albumPK == ?"), new String[] { String.valueOf(albumId) });
	
			// Move to first row
			cursor.moveToFirst();
	
			while (cursor.isAfterLast() == false) {
				Picture mPicture = new Picture();
	
				mPicture.setId(cursor.getInt(0));
				mPicture.setPictureId(cursor.getString(1));
				mPicture.setAlbumId(cursor.getString(2));
				mPicture.setDateCreated(cursor.getString(3));
				mPicture.setPictureURL(cursor.getString(4));
				mPicture.setPictureCaption(cursor.getString(5));
				mPicture.setNumberOfLikes(cursor.getInt(6));
				mPicture.setLiked(cursor.getInt(7) == 1 ? true : false);
				mPicture.setIsUploaded(cursor.getInt(8) == 1 ? true : false);
				mPicture.setFilePath(cursor.getString(9));
				mPicture.setFilePathThumbnil(cursor.getString(10));
				mPicture.setPictureUserPK(cursor.getString(11));
				mPicture.setPictureUserName(cursor.getString(12));
				mPicture.setPictureAvatarURL(cursor.getString(13));
				mPicture.setIsDeleted(cursor.getInt(14) == 1 ? true : false);
				mPicture.setIsFromFile(cursor.getInt(15) == 1 ? true : false);
	
				pictures.add(mPicture);
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) cursor.close();
		}
		return pictures;
	}
	
	/**
	 * Selects the album's rows that are marked uploaded and are not flagged as coming from a local
	 * file.
	 */
	public ArrayList<Picture> getPhotoFromServerWithAlbumId(String albumId) {
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		
		Cursor cursor = null;
		try { 
			cursor = database
					.rawQuery(("SELECT * FROM " + "Photo" + " Where isUploaded == 1 AND isFromLocal == 0 AND albumPK == ?"), new String[] { String.valueOf(albumId) });
	
			// Move to first row
			cursor.moveToFirst();
	
			while (cursor.isAfterLast() == false) {
				Picture mPicture = new Picture();
	
				mPicture.setId(cursor.getInt(0));
				mPicture.setPictureId(cursor.getString(1));
				mPicture.setAlbumId(cursor.getString(2));
				mPicture.setDateCreated(cursor.getString(3));
				mPicture.setPictureURL(cursor.getString(4));
				mPicture.setPictureCaption(cursor.getString(5));
				mPicture.setNumberOfLikes(cursor.getInt(6));
				mPicture.setLiked(cursor.getInt(7) == 1 ? true : false);
				mPicture.setIsUploaded(cursor.getInt(8) == 1 ? true : false);
				mPicture.setFilePath(cursor.getString(9));
				mPicture.setFilePathThumbnil(cursor.getString(10));
				mPicture.setPictureUserPK(cursor.getString(11));
				mPicture.setPictureUserName(cursor.getString(12));
				mPicture.setPictureAvatarURL(cursor.getString(13));
				mPicture.setIsDeleted(cursor.getInt(14) == 1 ? true : false);
				mPicture.setIsFromFile(cursor.getInt(15) == 1 ? true : false);
	
				pictures.add(mPicture);
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) cursor.close();
		}
		return pictures;
	}
	
	/**
	 * Returns true only when more than five rows match. For example, 5 matching rows give false
	 * and 6 give true. All columns are fetched, but only the row count is used.
	 */
	public boolean isPhotoFromServer(String albumId) {
		Cursor cursor = database
				.rawQuery(("SELECT * FROM " + "Photo" + " Where isUploaded == 1 AND isFromLocal == 0 AND albumPK == ?"), new String[] { String.valueOf(albumId) });
		cursor.moveToFirst();
		int count = cursor.getCount();
		cursor.close();

		if(count > 5) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sorted by ascending id, so rows come back in insertion order, oldest first.
	 */
	public ArrayList<Picture> getPhotoWithNotUploaded() {
		ArrayList<Picture> pictures = new ArrayList<Picture>();

		Cursor cursor = database
				.rawQuery(("SELECT * FROM " + "Photo" + " Where isUploaded == 0 ORDER BY id ASC" ), null);

		// Move to first row
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			Picture mPicture = new Picture();

			mPicture.setId(cursor.getInt(0));
			mPicture.setPictureId(cursor.getString(1));
			mPicture.setAlbumId(cursor.getString(2));
			mPicture.setDateCreated(cursor.getString(3));
			mPicture.setPictureURL(cursor.getString(4));
			mPicture.setPictureCaption(cursor.getString(5));
			mPicture.setNumberOfLikes(cursor.getInt(6));
			mPicture.setLiked(cursor.getInt(7) == 1 ? true : false);
			mPicture.setIsUploaded(cursor.getInt(8) == 1 ? true : false);
			mPicture.setFilePath(cursor.getString(9));
			mPicture.setFilePathThumbnil(cursor.getString(10));
			mPicture.setPictureUserPK(cursor.getString(11));
			mPicture.setPictureUserName(cursor.getString(12));
			mPicture.setPictureAvatarURL(cursor.getString(13));
			mPicture.setIsDeleted(cursor.getInt(14) == 1 ? true : false);
			mPicture.setIsFromFile(cursor.getInt(15) == 1 ? true : false);

			pictures.add(mPicture);
			cursor.moveToNext();
		}
		cursor.close();
		return pictures;
	}
	
	/**
	 * Returns only rows past the given id. For example, _id 10 yields pending rows 11, 12 and so
	 * on in ascending order, so a caller can resume after the last row it handled.
	 */
	public ArrayList<Picture> getPhotoWithNotUploaded(int _id) {
		ArrayList<Picture> pictures = new ArrayList<Picture>();
		Cursor cursor = database
				.rawQuery(("SELECT * FROM " + "Photo" + " Where isUploaded == 0 AND id > " + _id + " ORDER BY id ASC" ), null);

		// Move to first row
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			Picture mPicture = new Picture();

			mPicture.setId(cursor.getInt(0));
			mPicture.setPictureId(cursor.getString(1));
			mPicture.setAlbumId(cursor.getString(2));
			mPicture.setDateCreated(cursor.getString(3));
			mPicture.setPictureURL(cursor.getString(4));
			mPicture.setPictureCaption(cursor.getString(5));
			mPicture.setNumberOfLikes(cursor.getInt(6));
			mPicture.setLiked(cursor.getInt(7) == 1 ? true : false);
			mPicture.setIsUploaded(cursor.getInt(8) == 1 ? true : false);
			mPicture.setFilePath(cursor.getString(9));
			mPicture.setFilePathThumbnil(cursor.getString(10));
			mPicture.setPictureUserPK(cursor.getString(11));
			mPicture.setPictureUserName(cursor.getString(12));
			mPicture.setPictureAvatarURL(cursor.getString(13));
			mPicture.setIsDeleted(cursor.getInt(14) == 1 ? true : false);
			mPicture.setIsFromFile(cursor.getInt(15) == 1 ? true : false);

			pictures.add(mPicture);
			cursor.moveToNext();
		}
		cursor.close();
		return pictures;
	}
	
	/**
	 * Changes only the isUploaded flag. The match is on photoId, so every row sharing that id is
	 * updated, and no row matching means nothing changes.
	 */
	public void updatePhoto(Picture picture, boolean isUploaded) {
		ContentValues values = new ContentValues();
		values.put("isUploaded", isUploaded ? 1 : 0);
		database.update("Photo", values, "photoId=?", new String[] { picture.getPictureId() });
	}
	
	/**
	 * Removes every row; image files saved on disk are left in place.
	 */
	public void deletePhotos() {
		database.delete("Photo", null, null);
	}
	
	/**
	 * Removes the row outright instead of setting its isDeleted flag.
	 */
	public void deletePhoto(Picture picture) {
		database.delete("Photo", "photoId =? ", new String[] { picture.getPictureId() });
	}
	
	/**
	 * Downloads imageUrl to <private camdy_photo dir>/Albums/<albumPk>/<fileName>.jpg and returns
	 * that file's path. It throws IOException for a path outside Albums, a malformed URL or a
	 * failed transfer.
	 */
	public String saveImageFromURL(String imageUrl, String albumPk, String fileName) throws IOException {
		ContextWrapper cw = new ContextWrapper(_context);
    	// private app directory app_camdy_photo
        File directory = cw.getDir("camdy_photo", _context.MODE_PRIVATE);
        File albumsDir = new File(directory, "Albums");
        File myDir = new File(directory.getPath()+"/Albums/" + albumPk + "/");
        String filename = fileName + ".jpg";
        File file = new File (myDir, filename);
        // The trailing separator stops a sibling folder such as "AlbumsX" from passing startsWith.
        // An albumPk of "../x" resolves outside Albums and is rejected. An empty albumPk resolves
        // to Albums itself, which lacks the trailing separator, so it is rejected too.
        String albumsPath = albumsDir.getCanonicalPath() + File.separator;
        if (!myDir.getCanonicalPath().startsWith(albumsPath)
        		|| !file.getCanonicalPath().startsWith(albumsPath)) {
        	throw new IOException("Invalid album or photo id");
        }
        // Creates the album folder and any missing parents before the file is written.
        myDir.mkdirs();
        // Any earlier download with the same name is removed, so the new bytes replace it.
        if (file.exists ()) file.delete (); 
        try {
               file.createNewFile();
        } catch (IOException e) {
               e.printStackTrace();
        }
        
        
        URL url = new URL(imageUrl);

		// Try-with-resources closes both streams even if the copy fails. A failure partway leaves
		// a partial file and passes the IOException to the caller.
		try (InputStream input = url.openStream(); OutputStream output = new FileOutputStream(file)) {
			//read from server
		    byte[] buffer = new byte[2048];
		    int bytesRead = 0;
		    while ((bytesRead = input.read(buffer)) != -1) {
		        output.write(buffer, 0, bytesRead);
		    }
		}
		
        if(file.exists())
       	 return file.getPath();
        else
       	 return file.getPath();
	}
}
