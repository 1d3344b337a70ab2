/*
 * Stores merchandise types as rows of a MerchandiseType table and downloads each picture to
 * app-private storage. Callers must call open or read first, because every query uses the handle
 * those methods set, and call close afterwards. Adding a row starts a background download and
 * inserts the row at once. Reading rebuilds the objects by column position.
 */
package com.garsanor.dropp.Model;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

public class MerchandiseTypeModel {

  private SQLiteDatabase database;
  private DBHandler dbHelper;
  Context _context;

  public MerchandiseTypeModel(Context context) {
	dbHelper = new DBHandler(context);
	_context = context;
  }

  /**
   * One of open or read must run before add, get or delete; until then database is null.
   */
  public void open() throws SQLException {
	database = dbHelper.getWritableDatabase();
  }
  public void read() throws SQLException {
	database = dbHelper.getReadableDatabase();
  }

  public void close() {
	dbHelper.close();
  }

  /**
   * Booleans are stored as SQLite integers 1 or 0, which getMerchandiseTypes turns back into
   * flags, and the slide image list is stored as JSON text.
   */
  public void AddMerchandiseType(final MerchandiseType merchandiseType) {
	ContentValues values = new ContentValues();
	values.put("pictureURL", merchandiseType.getPictureURL());
	values.put("pictureName", merchandiseType.getPictureName());
	values.put("pk", merchandiseType.getPk());
	values.put("description", merchandiseType.getDescription());
	values.put("web_ready", merchandiseType.getweb_ready());
	values.put("is_featured", merchandiseType.getis_featured());
	values.put("minimum_price", merchandiseType.getMinimum_price());
	values.put("is_availability_on", merchandiseType.getIs_availability_on());
	Gson gson = new Gson();
	String slideImages = gson.toJson(merchandiseType.getSlideImages());
	values.put("slideImages", slideImages);

	ContextWrapper cw = new ContextWrapper(_context);
	File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
	File myDir =  new File(directory.getPath() + "/MerchandiseType/");
	myDir.mkdirs();
	// Create a name for the saved image
	String fname =  new File(merchandiseType.getPictureName() + ".jpg").getName();
	// Because getName drops any directory part of the name, a picture named a/b is saved as b.jpg
	// in the MerchandiseType folder.
	final File file = new File (myDir, fname);
	// Removes an old file of the same name so the download writes a fresh copy.
	if (file.exists ()) 
		file.delete (); 

	values.put("pictureLocalPath", file.getPath());

	// Download the picture in the background
	Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
			try {
				saveImageFromURL(merchandiseType.getPictureURL(),file);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	};

	// The insert below does not wait for this thread, so the stored local path can be in the table
	// before the file is fully written; download errors are only logged.
	Thread thread = new Thread(runnable);
	thread.start();

	database.insert("MerchandiseType", null, values);

  }

  /**
   * Streams the URL into the file in 2048-byte chunks and returns the file path. Errors opening
   * the URL or writing the file propagate as IOException, and try-with-resources closes both
   * streams.
   */
  public String saveImageFromURL(String url,File file) throws IOException{
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		URL u = new URL(url);
		try (InputStream is = u.openStream(); OutputStream os = new FileOutputStream(file)) {
			byte[] b = new byte[2048];
			int length;

			while ((length = is.read(b)) != -1) {
				os.write(b, 0, length);
			}
		}

		if(file.exists()){
			return file.getPath();
		}

		return file.getPath();
	}

  public ArrayList<MerchandiseType> getMerchandiseTypes() {
	ArrayList<MerchandiseType> _merchandiseType = new ArrayList<MerchandiseType>();

	Cursor _cursor = database.rawQuery("SELECT * FROM " + "MerchandiseType" + " ORDER BY id ASC", null);

	_cursor.moveToFirst();
	while (!_cursor.isAfterLast()) {
		MerchandiseType merchandiseType = new MerchandiseType();
		// Columns are read by index, so the table must keep the order id, pictureURL, pictureName,
		// pk, pictureLocalPath, description, web_ready, is_featured, minimum_price, slideImages,
		// is_availability_on.
		merchandiseType.setId(_cursor.getInt(0));
		merchandiseType.setPictureURL(_cursor.getString(1));
		merchandiseType.setPictureName(_cursor.getString(2));
		merchandiseType.setPk(_cursor.getString(3));
		merchandiseType.setPictureLocalPath(_cursor.getString(4));
		merchandiseType.setIsFromDataBase(true);
		merchandiseType.setDescription(_cursor.getString(5));
		merchandiseType.setweb_ready(_cursor.getInt(6) == 1 ? true : false);
		merchandiseType.setis_featured(_cursor.getInt(7) == 1 ? true : false);
		merchandiseType.setMinimum_price(_cursor.getFloat(8));


		Gson gson = new Gson();
		// The TypeToken keeps the generic element type, so Gson builds an ArrayList of String from
		// the stored JSON text.
		Type type = new TypeToken<ArrayList<String>>(){}.getType();
		String json = _cursor.getString(9);
		ArrayList<String> obj = gson.fromJson(json, type);

		merchandiseType.setSlideImages( obj );

		merchandiseType.setIs_availability_on(_cursor.getInt(10) == 1? true : false);

		_merchandiseType.add(merchandiseType);
		_cursor.moveToNext();
	}
	_cursor.close();
	return _merchandiseType;
  }

  /**
   * A null where clause removes every row.
   */
  public void deleteAllMerchandiseTypes() {
	database.delete("MerchandiseType", null, null);
  }

}
