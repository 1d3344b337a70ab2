/*
 * Defines the app's SQLite schema and hands out connections through SQLiteOpenHelper, under a
 * fixed database name at version 7. The table names are public constants that model classes use in
 * their queries; the CREATE statements are instance strings run by onCreate when the database file
 * does not yet exist. When an installed database has a lower version, onUpgrade drops the tables
 * and rebuilds them through onCreate, so stored rows are discarded rather than migrated. Model
 * classes such as ContactOtherUserModel and DeleteAllTable each build their own DBHandler and open
 * it for reading or writing.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * the tables it drops; setting it below an installed version makes the default onDowngrade
	 * throw.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "Camdy";

	// Table names
	public static final String TABLE_Album = "Album";
	/**
	 * These constants name the tables both in the CREATE and DROP statements and in the model
	 * classes' queries, so renaming one only takes effect on a fresh create or after a version
	 * bump rebuilds the schema.
	 */
	public static final String TABLE_MerchandiseType = "MerchandiseType";
	public static final String TABLE_AlbumProfile = "AlbumProfile";
	public static final String TABLE_AlbumCollection = "AlbumCollection";
	public static final String TABLE_CamdyAlbum = "CamdyAlbum";
	public static final String TABLE_Photo_Upload = "PhotoUpload";
	public static final String TABLE_Photos = "Photo";
	public static final String TABLE_SearchHistory = "SearchHistory";
	public static final String TABLE_CamdyContact = "CamdyContact";
	public static final String TABLE_OtherContactUser = "OtherContactUser";
	public static final String TABLE_LocalPhoto = "LocalPhoto";
	
	
	// Album table
	private String CREATE_Album_TABLE = "CREATE TABLE " + TABLE_Album + " ("
			+ "id INTEGER PRIMARY KEY, " + "albumPK TEXT, " + "albumName TEXT, "
			+ "albumLocation TEXT, " + "backgroundImageURL TEXT, "
			+ "passcode TEXT, " + "isPrivateAlbum INTEGER, " + "userPK TEXT, "
			+ "userName TEXT, " + "userAvatarURL TEXT, " + "albumDate TEXT, "
			+ "caption TEXT, " + "numberOfParticipants INTEGER, "
			+ "numberOfPhotos INTEGER, " + "isCollected INTEGER, "
			+ "backgroundImageLocalPath TEXT, " + "userAvatarLocalPath TEXT, "
			+ "isDiscoverable INTEGER" + ")";

	// merchandise type table
	private String CREATE_Merchandise_Type_TABLE = "CREATE TABLE "+ TABLE_MerchandiseType + " ("
			+ "id INTEGER PRIMARY KEY, " + "pictureURL TEXT, "
			+ "pictureName TEXT, " + "pk TEXT, " + "pictureLocalPath TEXT, "
			+ "description TEXT, " + "web_ready INTEGER, "
			+ "is_featured INTEGER, " + "minimum_price REAL, "
			+ "slideImages TEXT, " + "is_availability_on INTEGER " + ")";

	// AlbumProfile table
	private String CREATE_AlbumProfile_TABLE = "CREATE TABLE "
			+ TABLE_AlbumProfile + " (" + "id INTEGER PRIMARY KEY, "
			+ "albumPK TEXT, " + "albumName TEXT, " + "albumLocation TEXT, "
			+ "backgroundImageURL TEXT, " + "passcode TEXT, "
			+ "isPrivateAlbum INTEGER, " + "userPK TEXT, " + "userName TEXT, "
			+ "userAvatarURL TEXT, " + "albumDate TEXT, " + "caption TEXT, "
			+ "numberOfParticipants INTEGER, " + "numberOfPhotos INTEGER, "
			+ "isCollected INTEGER, " + "backgroundImageLocalPath TEXT, "
			+ "userAvatarLocalPath TEXT, " + "isDiscoverable INTEGER" + ")";

	// Album Collection table
	private String CREATE_AlbumCollection_TABLE = "CREATE TABLE "
			+ TABLE_AlbumCollection + " (" + "id INTEGER PRIMARY KEY, "
			+ "albumPK TEXT, " + "albumName TEXT, " + "albumLocation TEXT, "
			+ "backgroundImageURL TEXT, " + "passcode TEXT, "
			+ "isPrivateAlbum INTEGER, " + "userPK TEXT, " + "userName TEXT, "
			+ "userAvatarURL TEXT, " + "albumDate TEXT, " + "caption TEXT, "
			+ "numberOfParticipants INTEGER, " + "numberOfPhotos INTEGER, "
			+ "isCollected INTEGER, " + "backgroundImageLocalPath TEXT, "
			+ "userAvatarLocalPath TEXT, " + "isDiscoverable INTEGER" + ")";

	/**
	 * Keeps the same column list as Album, AlbumProfile and AlbumCollection; a column added to one
	 * of these strings is not added to the others.
	 */
	private String CREATE_CamdyAlbum_TABLE = "CREATE TABLE "
			+ TABLE_CamdyAlbum + " (" + "id INTEGER PRIMARY KEY, "
			+ "albumPK TEXT, " + "albumName TEXT, " + "albumLocation TEXT, "
			+ "backgroundImageURL TEXT, " + "passcode TEXT, "
			+ "isPrivateAlbum INTEGER, " + "userPK TEXT, " + "userName TEXT, "
			+ "userAvatarURL TEXT, " + "albumDate TEXT, " + "caption TEXT, "
			+ "numberOfParticipants INTEGER, " + "numberOfPhotos INTEGER, "
			+ "isCollected INTEGER, " + "backgroundImageLocalPath TEXT, "
			+ "userAvatarLocalPath TEXT, " + "isDiscoverable INTEGER" + ")";

	// upload photo table
	private String CREATE_Photo_Upload_TABLE = "CREATE TABLE " + TABLE_Photo_Upload + " (" +
			"id INTEGER PRIMARY KEY, " +
			"photoId TEXT, " +
			"albumPK TEXT, " +
			"photoURL TEXT, " +
			"isUploaded INTEGER, " +
			"userPK TEXT, "+
			"datePhotoUpdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +")";

	// table Photos
	private String CREATE_Photo_TABLE = "CREATE TABLE "
			+ TABLE_Photos + " (" + "id INTEGER PRIMARY KEY, " + "photoId"
			+ " TEXT, " + "albumPK" + " TEXT, " + "dateCreated"
			+ " TEXT, " + "photoURL" + " TEXT, " + "photoCaption"
			+ " TEXT, " + "numberOfLikes" + " INTEGER, "
			+ "isLiked" + " INTEGER, " + "isUploaded"
			+ " INTEGER, " + "filePath" + " TEXT, " +  "filePathThumbnil" +" TEXT,"+ "photoUserPK" + " TEXT, "
			+ "photoUserName" + " TEXT, " + "photoAvatarURL"
			+ " TEXT, "  + "isDeleted" + " INTEGER, " + "isFromLocal"+ " INTEGER, " + "datePhotoUpdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP"+  ")";

	// local photo table
	private String CREATE_LocalPhoto_TABLE = "CREATE TABLE "
			+ TABLE_LocalPhoto + " (" + "id INTEGER PRIMARY KEY, " + "photoId"
			+ " TEXT, " + "albumPK" + " TEXT, " + "dateCreated"
			+ " TEXT, " + "photoURL" + " TEXT, " + "photoCaption"
			+ " TEXT, " + "numberOfLikes" + " INTEGER, "
			+ "isLiked" + " INTEGER, " + "isUploaded"
			+ " INTEGER, " + "filePath" + " TEXT, " +  "filePathThumbnil" +" TEXT,"+ "photoUserPK" + " TEXT, "
			+ "photoUserName" + " TEXT, " + "photoAvatarURL"
			+ " TEXT, "  + "isDeleted" + " INTEGER, " + "isFromLocal"+ " INTEGER, " + "datePhotoUpdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP"+  ")";

	
	
	
	
	// search history
	private String CREATE_SearchHistory_TABLE = "CREATE TABLE "
			+ TABLE_SearchHistory + " (" + "id INTEGER PRIMARY KEY, " + "searchText"
			+ " TEXT, " + "userPK" + " TEXT, " + "dateCreated"
			+ " TEXT, " + "dateUpdated" + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +  ")";
	
	
	//Camdy contact table
	private String CREATE_CamdyContact_TABLE = "CREATE TABLE "
			+ TABLE_CamdyContact + " (" + "id INTEGER PRIMARY KEY, " + "pk"
			+ " TEXT, " + "name" + " TEXT, " + "avatar_url"
			+ " TEXT, " + "real_Name" + "  TEXT, " + "contact_number" + " TEXT " + ")";
	
	//Other user contact table
	private String CREATE_OtherContactUser_TABLE = "CREATE TABLE "
			+ TABLE_OtherContactUser + " (" + "id INTEGER PRIMARY KEY, " + "value"
			+ " TEXT, " + "name" + " TEXT, " + "type"
			+ " TEXT, " + "source" + " TEXT, " + "date_created" + " TEXT " + ")";
	
	/**
	 * Creating the helper opens nothing; the file is created or upgraded on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public DBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the database file is first created, inside a transaction managed by the
	 * helper, so an exception from any statement leaves the database uncreated.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each table created here declares id INTEGER PRIMARY KEY, which SQLite treats as the row
		// id, so an insert that omits id receives the next number, for example 1 for the first
		// row; datePhotoUpdate defaults to CURRENT_TIMESTAMP, stored as UTC text in year-month-day
		// hour:minute:second form when not supplied.
		db.execSQL(CREATE_Album_TABLE);
		db.execSQL(CREATE_Merchandise_Type_TABLE);
		db.execSQL(CREATE_AlbumProfile_TABLE);
		db.execSQL(CREATE_AlbumCollection_TABLE);
		db.execSQL(CREATE_CamdyAlbum_TABLE);
		db.execSQL(CREATE_Photo_Upload_TABLE);
		db.execSQL(CREATE_Photo_TABLE);
		db.execSQL(CREATE_CamdyContact_TABLE);
		db.execSQL(CREATE_OtherContactUser_TABLE);
		db.execSQL(CREATE_LocalPhoto_TABLE);
		
	}

	/**
	 * Ignores oldVersion and newVersion, so every version step drops the same tables and recreates
	 * them, losing their rows; DROP TABLE IF EXISTS keeps a drop from failing on a table an older
	 * schema never had.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Album);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MerchandiseType);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AlbumProfile);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AlbumCollection);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CamdyAlbum);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Photo_Upload);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Photos);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CamdyContact);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OtherContactUser);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LocalPhoto);
		// Must follow the drops, because CREATE TABLE without IF NOT EXISTS fails on a table that
		// still exists.
		this.onCreate(db);

	}

	
}
