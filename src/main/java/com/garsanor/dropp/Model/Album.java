/*
 * Album model built either from a server JSON object or by direct setters, and read through
 * getters that turn missing values into defaults. The JSON constructor flattens each object level
 * into a string map and maps server keys such as name, banner_url and number_of_images onto the
 * fields. saveAlbum and getAlbum keep a single album in shared preferences as Gson JSON, written
 * under the @SerializedName keys. A default Gson instance ignores @Expose, so the local paths, id,
 * pictures and sample images are stored too.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsanor.dropp.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album {
	@Expose
	@SerializedName("albumPK")
	private String albumPK;
	@Expose
	@SerializedName("albumName")
	private String albumName;
	@Expose
	@SerializedName("albumLocation")
	private String albumLocation;
	@Expose
	@SerializedName("backgroundImageURL")
	private String backgroundImageURL;
	@Expose
	@SerializedName("isPrivateAlbum")
	private Boolean isPrivateAlbum;
	@Expose
	@SerializedName("userPK")
	private String userPK;
	@Expose
	@SerializedName("userName")
	private String userName;
	@Expose
	@SerializedName("userAvatarURL")
	private String userAvatarURL;
	@Expose
	@SerializedName("albumDate")
	private String albumDate;
	@Expose
	@SerializedName("numberOfParticipants")
	private int numberOfParticipants;
	@Expose
	@SerializedName("numberOfPhotos")
	private int numberOfPhotos;
	@Expose
	@SerializedName("caption")
	private String caption;
	@Expose
	@SerializedName("isCollected")
	private Boolean isCollected;
	@Expose
	@SerializedName("isDefault")
	private Boolean isDefault;
	@Expose
	@SerializedName("isDiscoverable")
	private Boolean isDiscoverable;
	@Expose
	@SerializedName("passcode")
	private String passcode;
	/**
	 * Local paths and id carry no server key; callers fill them after loading.
	 */
	private String userAvatarLocalPath;
	private String backgroundImageLocalPath;
	private int id;
	
	/**
	 * Only getIsFromDataBase maps a null here to false.
	 */
	private Boolean isFromDataBase = false;
	private ArrayList<String> sample_image;
	private ArrayList<Picture> pictures;
	public Album(){
		
	}
	/**
	 * Leaves isDefault, isDiscoverable and passcode unset, so their getters fall back to their
	 * defaults.
	 */
	public Album(String albumPK, String albumName, String albumLocation,
			String backgroundImageURL, Boolean isPrivateAlbum, String userPK,
			String userName, String userAvatarURL, String albumDate,ArrayList<Picture> pictures,
			int numberOfParticipants, int numberOfPhotos, String caption, Boolean isCollected) {
		super();
		this.albumPK = albumPK;
		this.albumName = albumName;
		this.albumLocation = albumLocation;
		this.backgroundImageURL = backgroundImageURL;
		this.isPrivateAlbum = isPrivateAlbum;
		this.userPK = userPK;
		this.userName = userName;
		this.userAvatarURL = userAvatarURL;
		this.albumDate = albumDate;
		this.numberOfParticipants = numberOfParticipants;
		this.numberOfPhotos = numberOfPhotos;
		this.caption = caption;
		this.isCollected = isCollected;
		this.pictures = pictures;
		
	}
	/**
	 * Reads every value as text, so booleans are compared with string literals and counts are
	 * parsed back into ints.
	 */
	public Album(JSONObject albumObject)
	{
		// Holds each top-level key as its string form, which lets the checks below use containsKey
		// and toString.
		Map<String,Object> albumObj=new WeakHashMap<String, Object>();
		Iterator iter = albumObject.keys();
		while(iter.hasNext()){
		    String oKey = (String)iter.next();
		    Object value = null;
			try {
				value = albumObject.getString(oKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		    albumObj.put(oKey, value);
		}
		setAlbumPK(albumObj.containsKey("pk")?albumObj.get("pk").toString():"");
		setAlbumName(albumObj.containsKey("name")?albumObj.get("name").toString():"");
		// is_private is read without a presence check, so the input must carry it; any text other
		// than "false" marks the album private.
		String isPrivateAlbum=(albumObj.get("is_private")).toString();
		if(isPrivateAlbum.equals("false")){
			setIsPrivateAlbum(false);
		}
		else{
			setIsPrivateAlbum(true);
			// The passcode is read only for private albums; for public ones it stays null.
			setPasscode(albumObj.containsKey("passcode")?albumObj.get("passcode").toString():"");
		}
		setAlbumLocation(albumObj.containsKey("address")?albumObj.get("address").toString():"");
		setBackgroundImageURL(albumObj.containsKey("banner_url")?albumObj.get("banner_url").toString():"");
		setAlbumDate(albumObj.containsKey("date_created")?albumObj.get("date_created").toString():"");
		// Missing or null counts default to 0, but a value that is not integer text throws
		// NumberFormatException.
		setNumberOfParticipants(Integer.parseInt(albumObj.containsKey("number_of_collectors")&&!albumObject.isNull("number_of_collectors")?albumObj.get("number_of_collectors").toString():"0"));
		setNumberOfPhotos(Integer.parseInt(albumObj.containsKey("number_of_images")&&!albumObject.isNull("number_of_images")?albumObj.get("number_of_images").toString():"0"));
		// Absent is_collected means false; any text other than "false", such as "true", means
		// true.
		if(albumObj.containsKey("is_collected")){
			String isCollectedAlbum=(albumObj.get("is_collected")).toString();
			if(isCollectedAlbum.equals("false")){
				setIsCollected(false);
			}
			else{
				setIsCollected(true);
			}
		}else
		{
			setIsCollected(false);
		}
		// is_default follows the same rule as is_collected.
		if(albumObj.containsKey("is_default"))
		{
			String defaultAlbum=(albumObj.get("is_default")).toString();
			if(defaultAlbum.equals("false")){
				setIsDefault(false);
			}
			else
			{
				setIsDefault(true);
			}
		}
		else
		{
			setIsDefault(false);
		}
		
		// Only "yes", in any letter case, makes an album discoverable, so "true" gives false; an
		// absent key gives true.
		if(albumObj.containsKey("discoverable"))
		{
			String defaultAlbum=(albumObj.get("discoverable")).toString();
			if(defaultAlbum.toLowerCase().equals("yes")){
				setIsDiscoverable(true);
			}
			else
			{
				setIsDiscoverable(false);
			}
		}
		else
		{
			setIsDiscoverable(true);
		}
		
		setCaption(albumObj.containsKey("caption")?albumObj.get("caption").toString():"");
		//Set User Data
		if(!albumObject.isNull("user"))
		{
			JSONObject userObject=null;
			try {
				userObject = (JSONObject) albumObject.get("user");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String,Object> userObj=new HashMap<String, Object>();
			Iterator ite = userObject.keys();
			while(ite.hasNext()){
			    String oKey = (String)ite.next();
			    String s = null;
				try {
					s = userObject.getString(oKey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			    userObj.put(oKey, s);
			}
			// The nested user object must hold pk, name and avatar_url, because each value is read
			// with toString and no presence check.
			setUserPK(userObj.get("pk").toString());
			setUserName(userObj.get("name").toString());
			setUserAvatarURL(userObj.get("avatar_url").toString());
			
		}
		else{
			// Without a user object, the album takes the signed-in user's details, but only when
			// the base context has been set; otherwise the user fields stay null.
			if(BaseActivity._Base_Context!=null)
			{
				User currentUser=User.getUser(BaseActivity._Base_Context);
				setUserPK(currentUser.userId);
				setUserName(currentUser.username);
				setUserAvatarURL(currentUser.avatarURL);
			}
		}
		
		
		// The array arrives as text in albumObj, so it is parsed again into a JSONArray.
		if(albumObj.containsKey("sample_images") == true){

			JSONArray sampleImagesArray = null;
			try {
				sampleImagesArray = new JSONArray(albumObj.get("sample_images").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ArrayList<String> images_url =new ArrayList<String>();
			// One map is reused for every entry without clearing, so each entry's url overwrites
			// the previous one before it is read; [{"url":"a"},{"url":"b"}] gives ["a","b"].
			Map<String,Object> objSmapleImages=new HashMap<String, Object>();
			for(int idx = 0; sampleImagesArray != null && idx < sampleImagesArray.length(); idx++) {
		        JSONObject object = null;
				try {
					object = sampleImagesArray.getJSONObject(idx);
				} catch (JSONException e) {
					e.printStackTrace();
				}		        
		        Iterator imageIter = object.keys();
				while(imageIter.hasNext()){
				    String oKey = (String)imageIter.next();
				    Object value = null;
					try {
						value = object.getString(oKey);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				    objSmapleImages.put(oKey, value);
				}
		        images_url.add(objSmapleImages.get("url").toString());
		        
			}
			setSample_image(images_url);
		}
		
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAlbumPK() {
		
		// Returns "" for a null key, so callers can compare or concatenate it without a null
		// check.
		return albumPK==null?"":albumPK;
	}
	public void setAlbumPK(String albumPK) {
		this.albumPK = albumPK;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getAlbumLocation() {
		return albumLocation;
	}
	public void setAlbumLocation(String albumLocation) {
		this.albumLocation = albumLocation;
	}
	public String getBackgroundImageURL() {
		return backgroundImageURL;
	}
	public void setBackgroundImageURL(String backgroundImageURL) {
		this.backgroundImageURL = backgroundImageURL;
	}
	public Boolean getIsPrivateAlbum() {
		return isPrivateAlbum;
	}
	public void setIsPrivateAlbum(Boolean isPrivateAlbum) {
		this.isPrivateAlbum = isPrivateAlbum;
	}
	
	public Boolean getIsDefault() {
		// An album built without is_default reads as not default.
		return isDefault==null?false:isDefault;
	}
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
	public Boolean getIsDiscoverable() {
		// Defaults to true, which matches the constructor's rule for a missing discoverable key.
		return isDiscoverable==null?true:isDiscoverable;
	}
	public void setIsDiscoverable(Boolean isDiscoverable) {
		this.isDiscoverable = isDiscoverable;
	}
	public String getUserPK() {
		return userPK==null?"":userPK;
	}
	public void setUserPK(String userPK) {
		this.userPK = userPK;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserAvatarURL() {
		// An empty avatar URL comes back as null, while a null stays null, so callers test for
		// null alone.
		return userAvatarURL!=null && userAvatarURL.equals("") ?null:userAvatarURL;
	}
	public void setUserAvatarURL(String userAvatarURL) {
		this.userAvatarURL = userAvatarURL;
	}
	public String getAlbumDate() {
		return albumDate;
	}
	public void setAlbumDate(String albumDate) {
		this.albumDate = albumDate;
	}
	public String getPasscode() {
		return passcode;
	}
	public void setPasscode(String passcode) {
		this.passcode = passcode;
	}
	public int getNumberOfParticipants() {
		// Adds one to the stored count, so number_of_collectors 3 reads as 4; the setter stores
		// its argument unchanged, so a set-then-get pair differs by one.
		return numberOfParticipants+1;
	}
	public void setNumberOfParticipants(int numberOfParticipants) {
		this.numberOfParticipants = numberOfParticipants;
	}
	public int getNumberOfPhotos() {
		return numberOfPhotos;
	}
	public void setNumberOfPhotos(int numberOfPhotos) {
		this.numberOfPhotos = numberOfPhotos;
	}
	public Boolean getIsCollected() {
		// Null reads as false, which covers albums built through the no-argument constructor.
		return isCollected==null?false:isCollected;
	}
	public void setIsCollected(Boolean isCollected) {
		this.isCollected = isCollected;
	}
	public Boolean getIsFromDataBase() {
		return isFromDataBase==null?false:isFromDataBase;
	}
	public void setIsFromDataBase(Boolean isFromDataBase) {
		this.isFromDataBase = isFromDataBase;
	}
	public String getBackgroundImageLocalPath() {
		// Null becomes "", unlike getUserAvatarLocalPath, which can return null.
		return backgroundImageLocalPath==null?"":backgroundImageLocalPath;
	}
	public void setBackgroundImageLocalPath(String backgroundImageLocalPath) {
		this.backgroundImageLocalPath = backgroundImageLocalPath;
	}
	public String getUserAvatarLocalPath() {
		return userAvatarLocalPath;
	}
	public void setUserAvatarLocalPath(String userAvatarLocalPath) {
		this.userAvatarLocalPath = userAvatarLocalPath;
	}
	public String getCaption() {
		
		// Null and the placeholder text "album description..." both come back as "", so the
		// placeholder is never shown as a caption.
		return caption==null?"":caption.equals("album description...")?"":caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}	
	public void setSample_image(ArrayList<String> tmp_sample_images)
	{
		sample_image =  tmp_sample_images;
	}
	public ArrayList<String> getSample_image()
	{
		// Creates and keeps an empty list on first use, so items added to the returned list stay
		// on the album.
		if(sample_image == null)
			sample_image = new ArrayList<String>();
		return sample_image;
	}
	
	public ArrayList<Picture> getPictures() {
		return pictures;
	}
	public void setPictures(ArrayList<Picture> pictures) {
		this.pictures = pictures;
	}
	/**
	 * Only one album is kept: each call overwrites the "Album" entry in the "prefs" file.
	 */
	public static void saveAlbum(Album album,Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		Gson gson = new Gson();

		String json = gson.toJson(album);


		edit.putString("Album", json);


		// commit writes synchronously on the calling thread and returns a success flag, which is
		// ignored here.
		edit.commit();
	}
	public static Album getAlbum(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Gson gson = new Gson();

		// When nothing has been saved, the empty default makes Gson return null, so callers must
		// handle a null album.
		String json = pref.getString("Album", "");

		// Gson fills fields directly, bypassing the constructors, so any field absent from the
		// stored JSON keeps its Java default, such as null or 0.
		Album album = gson.fromJson(json, Album.class);
		return album;
	}
	
	
}
