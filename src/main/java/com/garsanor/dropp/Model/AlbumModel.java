/*
 * Caches album records in four SQLite tables (Album, AlbumProfile, AlbumCollection and CamdyAlbum)
 * through a DBHandler, with an add, a list and a clear-all method for each table. A caller must
 * first call open() or read() to set the shared database field, then use the table methods, then
 * call close(). Every add method maps the same fifteen album fields into ContentValues, and every
 * method that returns albums rebuilds Album objects by column position and flags each one as
 * loaded from the database. AddProfileMyAlbum also records a local path for the album's background
 * image and downloads that image into app-private storage on a new thread.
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

public class AlbumModel {

    /**
     * Null until open() or read() runs; every query, insert, update and delete goes through this
     * handle, so calling any of them first throws a NullPointerException.
     */
    private SQLiteDatabase database;
    private DBHandler dbHelper;

    /**
     * Kept for AddProfileMyAlbum, which needs it to resolve the app-private image directory.
     */
    Context _context;

    public AlbumModel(Context context) {
        dbHelper = new DBHandler(context);
        _context = context;
    }


    /**
     * Gets a writable handle, which the add, update and delete methods need.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Gets a handle for the list methods; callers that go on to write should use open() instead.
     */
    public void read() throws SQLException{
        database = dbHelper.getReadableDatabase();
    }

    /**
     * Closes the helper's database; open() or read() must be called again before the table methods
     * are used.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts one Album row; backgroundImageLocalPath and userAvatarLocalPath are not written
     * here. The row id returned by insert, -1 on failure, is discarded.
     */
    public void AddAlbum(Album _album) {
        ContentValues values = new ContentValues();

        values.put("albumPK", _album.getAlbumPK());
        values.put("albumName", _album.getAlbumName());
        values.put("albumLocation", _album.getAlbumLocation());
        values.put("backgroundImageURL", _album.getBackgroundImageURL());
        values.put("passcode", _album.getPasscode());
        values.put("isPrivateAlbum", _album.getIsPrivateAlbum());
        values.put("userPK", _album.getUserPK());
        values.put("userName", _album.getUserName());
        values.put("userAvatarURL", _album.getUserAvatarURL());
        values.put("albumDate", _album.getAlbumDate());
        values.put("caption", _album.getCaption());
        values.put("numberOfParticipants", _album.getNumberOfParticipants());
        values.put("numberOfPhotos", _album.getNumberOfPhotos());
        values.put("isCollected", _album.getIsCollected());
        values.put("isDiscoverable", _album.getIsDiscoverable());

        database.insert("Album", null, values);
    }

    /**
     * Creates the file, streams the URL's content into it and returns the file's path. A failure
     * in createNewFile is only printed, because FileOutputStream creates or truncates the file on
     * its own; a malformed URL or any read or write error is thrown to the caller.
     */
    public String saveImageFromURL(String imageURLVal, File file) throws IOException {

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        URL url = new URL(imageURLVal);
        // try-with-resources closes both streams even when the copy fails, so a partly written
        // file stays on disk without open handles.
        try (InputStream is = url.openStream(); OutputStream os = new FileOutputStream(file)) {
            // Copies in 2048-byte chunks; read returns -1 only at end of stream and may fill less
            // than the buffer, so only the first length bytes are written each time. A 5000-byte
            // image, for example, can arrive as reads of 2048, 2048 and 904 bytes.
            byte[] buffer = new byte[2048];
            int length;

            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        }

        if (file.exists()) {
            return file.getPath();
        } else {
            return file.getPath();
        }
    }

    /**
     * Returns at most 15 Album rows, highest id first. An empty table gives an empty list, because
     * the cursor is already after the last row and the loop never runs.
     */
    public ArrayList<Album> getAlbums() {
        ArrayList<Album> albumArrayList = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "Album" + " ORDER BY id DESC LIMIT 15", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            Album _album = new Album();
            // Columns are read by position, so this depends on the table keeping id at 0, the
            // inserted fields at 1 to 14 and 17, and the two local paths at 15 and 16; a reordered
            // schema would shift values into the wrong setters.
            _album.setId(_cursor.getInt(0));
            _album.setAlbumPK(_cursor.getString(1));
            _album.setAlbumName(_cursor.getString(2));
            _album.setAlbumLocation(_cursor.getString(3));
            _album.setBackgroundImageURL(_cursor.getString(4));
            _album.setPasscode(_cursor.getString(5));
            // Booleans are stored as integers, so only 1 reads as true and every other value reads
            // as false.
            _album.setIsPrivateAlbum((_cursor.getInt(6) == 1) ? true : false);
            _album.setUserPK(_cursor.getString(7));
            _album.setUserName(_cursor.getString(8));
            _album.setUserAvatarURL(_cursor.getString(9));
            _album.setAlbumDate(_cursor.getString(10));
            _album.setCaption(_cursor.getString(11));
            _album.setNumberOfParticipants(_cursor.getInt(12));
            _album.setNumberOfPhotos(_cursor.getInt(13));
            _album.setIsCollected((_cursor.getInt(14) == 1) ? true : false);
            _album.setBackgroundImageLocalPath(_cursor.getString(15));
            _album.setUserAvatarLocalPath(_cursor.getString(16));
            _album.setIsDiscoverable((_cursor.getInt(17) == 1) ? true : false);
            // Every album returned by this method carries this flag.
            _album.setIsFromDataBase(true);

            albumArrayList.add(_album);
            _cursor.moveToNext();
        }
        _cursor.close();
        return albumArrayList;
    }

    /**
     * Removes every row of Album.
     */
    public void deleteAllAlbums() {
        database.delete("Album", null, null);
    }

    /**
     * Inserts an album into AlbumProfile and, when the target path passes both checks, also
     * records the local path of its background image and starts downloading that image into it.
     */
    public void AddProfileMyAlbum(final Album _album) {

        ContentValues values = new ContentValues();

        values.put("albumPK", _album.getAlbumPK());
        values.put("albumName", _album.getAlbumName());
        values.put("albumLocation", _album.getAlbumLocation());
        values.put("backgroundImageURL", _album.getBackgroundImageURL());
        values.put("passcode", _album.getPasscode());
        values.put("isPrivateAlbum", _album.getIsPrivateAlbum());
        values.put("userPK", _album.getUserPK());
        values.put("userName", _album.getUserName());
        values.put("userAvatarURL", _album.getUserAvatarURL());
        values.put("albumDate", _album.getAlbumDate());
        values.put("caption", _album.getCaption());
        values.put("numberOfParticipants", _album.getNumberOfParticipants());
        values.put("numberOfPhotos", _album.getNumberOfPhotos());
        values.put("isCollected", _album.getIsCollected());
        values.put("isDiscoverable", _album.getIsDiscoverable());

        // getDir with MODE_PRIVATE gives the app-private 'camdy_photo' directory, creating it if
        // needed; the image goes to Albums/<albumPK>/<albumName>.jpg below it.
        ContextWrapper cw = new ContextWrapper(_context);
        File directory = cw.getDir("camdy_photo", Context.MODE_PRIVATE);
        File albumsDir = new File(directory, "Albums");
        File myDir = new File(directory.getPath() + "/Albums/"+ _album.getAlbumPK()+"/");

        String fname = _album.getAlbumName() + ".jpg";
        final File file = new File(myDir, fname);

        // Both checks must pass before anything is written: the album directory must resolve
        // inside Albums and the file inside that directory. A PK such as '../x' resolves to
        // camdy_photo/x, fails the first check, and the row is still inserted below, only without
        // a local path and without a download.
        if (isInsideDirectory(albumsDir, myDir) && isInsideDirectory(myDir, file)) {
            // mkdirs creates Albums and the album directory as needed; its result is not checked,
            // so a failure shows up later as an IOException caught in the download thread.
            myDir.mkdirs();

            // A previous image with the same name is removed so the download starts from a new
            // file.
            if (file.exists()) {
                file.delete();
            }

            // The path is stored before the download runs, so a reader of the row can see it
            // before the file exists or is complete.
            values.put("backgroundImageLocalPath", file.getPath());

            // The local path is stored right away; the image itself is downloaded on a separate thread
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Download failures are only printed; the row keeps its local path even if no
                    // image arrives.
                    try {
                        saveImageFromURL(_album.getBackgroundImageURL(), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            // One new thread per call, never joined: the insert below runs at once on the caller's
            // thread, and the download's outcome is not reported back.
            Thread thread = new Thread(runnable);
            thread.start();
        }

        // Runs whether or not the path checks passed.
        database.insert("AlbumProfile", null, values);
    }

    /**
     * Checks that target lies strictly below base after both are made canonical, which resolves
     * '..' and symbolic links. The appended separator keeps a sibling with a shared prefix from
     * matching: with base /d/Albums, /d/Albums/x passes while /d/AlbumsX/x and /d/Albums itself
     * fail. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Overwrites every field of the AlbumProfile rows whose albumPK matches, except the key and
     * the two local paths; if no row matches, nothing changes and no row is added.
     */
    public void UpdateProfileMyAlbum(Album _album) {
        ContentValues values = new ContentValues();

        values.put("albumName", _album.getAlbumName());
        values.put("albumLocation", _album.getAlbumLocation());
        values.put("backgroundImageURL", _album.getBackgroundImageURL());
        values.put("passcode", _album.getPasscode());
        values.put("isPrivateAlbum", _album.getIsPrivateAlbum());
        values.put("userPK", _album.getUserPK());
        values.put("userName", _album.getUserName());
        values.put("userAvatarURL", _album.getUserAvatarURL());
        values.put("albumDate", _album.getAlbumDate());
        values.put("caption", _album.getCaption());
        values.put("numberOfParticipants", _album.getNumberOfParticipants());
        values.put("numberOfPhotos", _album.getNumberOfPhotos());
        values.put("isCollected", _album.getIsCollected());
        values.put("isDiscoverable", _album.getIsDiscoverable());

        database.update("AlbumProfile", values, "albumPK" + " = ?", new String[]{_album.getAlbumPK()});
    }

    /**
     * Returns every AlbumProfile row in ascending id order, read by the same column positions as
     * getAlbums.
     */
    public ArrayList<Album> getProfileMyAlbums() {
        ArrayList<Album> albumArrayList = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "AlbumProfile" + " ORDER BY id ASC", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            Album _album = new Album();
            _album.setId(_cursor.getInt(0));
            _album.setAlbumPK(_cursor.getString(1));
            _album.setAlbumName(_cursor.getString(2));
            _album.setAlbumLocation(_cursor.getString(3));
            _album.setBackgroundImageURL(_cursor.getString(4));
            _album.setPasscode(_cursor.getString(5));
            _album.setIsPrivateAlbum((_cursor.getInt(6) == 1) ? true : false);
            _album.setUserPK(_cursor.getString(7));
            _album.setUserName(_cursor.getString(8));
            _album.setUserAvatarURL(_cursor.getString(9));
            _album.setAlbumDate(_cursor.getString(10));
            _album.setCaption(_cursor.getString(11));
            _album.setNumberOfParticipants(_cursor.getInt(12));
            _album.setNumberOfPhotos(_cursor.getInt(13));
            _album.setIsCollected((_cursor.getInt(14) == 1) ? true : false);
            _album.setBackgroundImageLocalPath(_cursor.getString(15));
            _album.setUserAvatarLocalPath(_cursor.getString(16));
            _album.setIsDiscoverable((_cursor.getInt(17) == 1) ? true : false);
            _album.setIsFromDataBase(true);

            albumArrayList.add(_album);
            _cursor.moveToNext();
        }
        _cursor.close();
        return albumArrayList;
    }


    /**
     * Returns only the albumPK column (position 1) of each AlbumProfile row, in ascending id
     * order; an album inserted twice appears twice.
     */
    public ArrayList<String> getProfileMyAlbumPks() {
        ArrayList<String> myAlbumsPKs = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "AlbumProfile" + " ORDER BY id ASC", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            myAlbumsPKs.add(_cursor.getString(1));

            _cursor.moveToNext();
        }
        _cursor.close();
        return myAlbumsPKs;
    }

    /**
     * Removes every AlbumProfile row; image files already downloaded under camdy_photo stay on
     * disk.
     */
    public void deleteAllProfileMyAlbums() {
        database.delete("AlbumProfile", null, null);
    }


    /*    ------      Methods goes here for MyCollectionAlbums     ------        */
    public void AddMyCollectionAlbum(Album _album) {
        // Builds the same fifteen fields as AddAlbum for an AlbumCollection row; local paths are
        // not written.
        ContentValues values = new ContentValues();

        values.put("albumPK", _album.getAlbumPK());
        values.put("albumName", _album.getAlbumName());
        values.put("albumLocation", _album.getAlbumLocation());
        values.put("backgroundImageURL", _album.getBackgroundImageURL());
        values.put("passcode", _album.getPasscode());
        values.put("isPrivateAlbum", _album.getIsPrivateAlbum());
        values.put("userPK", _album.getUserPK());
        values.put("userName", _album.getUserName());
        values.put("userAvatarURL", _album.getUserAvatarURL());
        values.put("albumDate", _album.getAlbumDate());
        values.put("caption", _album.getCaption());
        values.put("numberOfParticipants", _album.getNumberOfParticipants());
        values.put("numberOfPhotos", _album.getNumberOfPhotos());
        values.put("isCollected", _album.getIsCollected());
        values.put("isDiscoverable", _album.getIsDiscoverable());

        database.insert("AlbumCollection", null, values);
    }

    /**
     * Returns all AlbumCollection rows in ascending id order, built column by column like
     * getAlbums and relying on the same column positions.
     */
    public ArrayList<Album> getMyCollectionAlbums() {
        ArrayList<Album> myAlbumArrayList = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "AlbumCollection" + " ORDER BY id ASC", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            Album _myCollectionAlbum = new Album();
            _myCollectionAlbum.setId(_cursor.getInt(0));
            _myCollectionAlbum.setAlbumPK(_cursor.getString(1));
            _myCollectionAlbum.setAlbumName(_cursor.getString(2));
            _myCollectionAlbum.setAlbumLocation(_cursor.getString(3));
            _myCollectionAlbum.setBackgroundImageURL(_cursor.getString(4));
            _myCollectionAlbum.setPasscode(_cursor.getString(5));
            _myCollectionAlbum.setIsPrivateAlbum((_cursor.getInt(6) == 1) ? true : false);
            _myCollectionAlbum.setUserPK(_cursor.getString(7));
            _myCollectionAlbum.setUserName(_cursor.getString(8));
            _myCollectionAlbum.setUserAvatarURL(_cursor.getString(9));
            _myCollectionAlbum.setAlbumDate(_cursor.getString(10));
            _myCollectionAlbum.setCaption(_cursor.getString(11));
            _myCollectionAlbum.setNumberOfParticipants(_cursor.getInt(12));
            _myCollectionAlbum.setNumberOfPhotos(_cursor.getInt(13));
            _myCollectionAlbum.setIsCollected((_cursor.getInt(14) == 1) ? true : false);
            _myCollectionAlbum.setBackgroundImageLocalPath(_cursor.getString(15));
            _myCollectionAlbum.setUserAvatarLocalPath(_cursor.getString(16));
            _myCollectionAlbum.setIsDiscoverable((_cursor.getInt(17) == 1) ? true : false);
            _myCollectionAlbum.setIsFromDataBase(true);

            myAlbumArrayList.add(_myCollectionAlbum);
            _cursor.moveToNext();
        }
        _cursor.close();
        return myAlbumArrayList;
    }

    /**
     * Removes every row of AlbumCollection.
     */
    public void deleteAllMyCollectionAlbums() {
        database.delete("AlbumCollection", null, null);
    }


    /*    ------      Methods goes here for CamdyAlbum     ------        */
    public void AddCamdyAlbum(Album _album) {
        // Builds the same fifteen fields as AddAlbum for a CamdyAlbum row; local paths are not
        // written.
        ContentValues values = new ContentValues();


        values.put("albumPK", _album.getAlbumPK());
        values.put("albumName", _album.getAlbumName());
        values.put("albumLocation", _album.getAlbumLocation());
        values.put("backgroundImageURL", _album.getBackgroundImageURL());
        values.put("passcode", _album.getPasscode());
        values.put("isPrivateAlbum", _album.getIsPrivateAlbum());
        values.put("userPK", _album.getUserPK());
        values.put("userName", _album.getUserName());
        values.put("userAvatarURL", _album.getUserAvatarURL());
        values.put("albumDate", _album.getAlbumDate());
        values.put("caption", _album.getCaption());
        values.put("numberOfParticipants", _album.getNumberOfParticipants());
        values.put("numberOfPhotos", _album.getNumberOfPhotos());
        values.put("isCollected", _album.getIsCollected());
        values.put("isDiscoverable", _album.getIsDiscoverable());

        database.insert("CamdyAlbum", null, values);
    }

    /**
     * Returns all CamdyAlbum rows in ascending id order, or an empty list when the table is empty.
     */
    public ArrayList<Album> getCamdyAlbum() {
        ArrayList<Album> myAlbumArrayList = new ArrayList<>();
        Cursor _cursor = database.rawQuery("SELECT * FROM " + "CamdyAlbum" + " ORDER BY id ASC", null);

        _cursor.moveToFirst();
        while (!_cursor.isAfterLast()) {
            Album _camdyAlbum = new Album();
            _camdyAlbum.setId(_cursor.getInt(0));
            _camdyAlbum.setAlbumPK(_cursor.getString(1));
            _camdyAlbum.setAlbumName(_cursor.getString(2));
            _camdyAlbum.setAlbumLocation(_cursor.getString(3));
            _camdyAlbum.setBackgroundImageURL(_cursor.getString(4));
            _camdyAlbum.setPasscode(_cursor.getString(5));
            _camdyAlbum.setIsPrivateAlbum((_cursor.getInt(6) == 1) ? true : false);
            _camdyAlbum.setUserPK(_cursor.getString(7));
            _camdyAlbum.setUserName(_cursor.getString(8));
            _camdyAlbum.setUserAvatarURL(_cursor.getString(9));
            _camdyAlbum.setAlbumDate(_cursor.getString(10));
            _camdyAlbum.setCaption(_cursor.getString(11));
            _camdyAlbum.setNumberOfParticipants(_cursor.getInt(12));
            _camdyAlbum.setNumberOfPhotos(_cursor.getInt(13));
            _camdyAlbum.setIsCollected((_cursor.getInt(14) == 1) ? true : false);
            _camdyAlbum.setBackgroundImageLocalPath(_cursor.getString(15));
            _camdyAlbum.setUserAvatarLocalPath(_cursor.getString(16));
            _camdyAlbum.setIsDiscoverable((_cursor.getInt(17) == 1) ? true : false);
            _camdyAlbum.setIsFromDataBase(true);

            myAlbumArrayList.add(_camdyAlbum);
            _cursor.moveToNext();
        }
        _cursor.close();
        return myAlbumArrayList;
    }

    /**
     * Removes every row of CamdyAlbum.
     */
    public void deleteCamdyAlbum() {
        database.delete("CamdyAlbum", null, null);
    }

}
