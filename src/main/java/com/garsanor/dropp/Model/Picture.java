/*
 * Holds one photo's data, whichever of several sources it came from: a server JSON object, a local
 * File (optionally with a thumbnail and a selection flag), or a PhotoUploadModel row. Getters for
 * text and flag fields turn null into "" or false, so callers can use them without null checks.
 * Two static methods save a list of pictures as Gson JSON under the "pictures" key of the "prefs"
 * SharedPreferences file and load it back.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Picture implements Serializable {
	private int id;
	private String pictureId;
	private String albumId;
	private String dateCreated;
	private String pictureURL;
	private String pictureCaption;
	/**
	 * Stays 0 unless a caller or the JSON constructor sets it.
	 */
	private int numberOfLikes = 0;
	private Boolean isLiked;
	/**
	 * Defaults to true, so every Picture is treated as uploaded until setIsUploaded(false);
	 * PhotoUploadModel gives such pictures their own server id instead of a new UUID.
	 */
	private Boolean isUploaded = true;
	private Boolean isDeleted;
	private String pictureUserName;
	private String pictureAvatarURL;
	private String pictureEmail;
	private String pictureUserPK;
	private Bitmap photoBitmap;
	private Bitmap img_ref;
	private Boolean isFromFile = false;
	private File file;
	private File thumbnil_File = null;
	private String filePath = "";
	private String filePathThumbnil = "";
	private Boolean isLoaderRunOnces = false;
	/**
	 * Starts at 1.0f, meaning no zoom applied.
	 */
	private float currentZoomPostion = 1.0f;


	private Boolean isSelected = false;

	public Picture() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPictureId() {
		return pictureId == null ? "" : pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getDateCreated() {
		return dateCreated == null ? "" : dateCreated;
	}

	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getPictureURL() {
		return pictureURL == null ? "" : pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getPictureUserName() {
		return pictureUserName;
	}

	public void setPictureUserName(String pictureUserName) {
		this.pictureUserName = pictureUserName;
	}

	/**
	 * An empty avatar URL is returned as null, so callers need only check for null; the JSON
	 * constructor stores "" when the user object has no avatar_url.
	 */
	public String getPictureAvatarURL() {
		if (pictureAvatarURL != null && pictureAvatarURL.equals("")) {
			return null;
		}
		return pictureAvatarURL;
	}

	public void setPictureAvatarURL(String pictureAvatarURL) {
		this.pictureAvatarURL = pictureAvatarURL;
	}

	public String getPictureEmail() {
		return pictureEmail;
	}

	public void setPictureEmail(String pictureEmail) {
		this.pictureEmail = pictureEmail;
	}

	public String getPictureUserPK() {
		return pictureUserPK;
	}

	public void setPictureUserPK(String pictureUserPK) {
		this.pictureUserPK = pictureUserPK;
	}

	public Boolean getLiked() {
		return isLiked == null ? false : isLiked;
	}

	public void setLiked(Boolean isLiked) {
		this.isLiked = isLiked;
	}

	public Boolean getIsDeleted() {
		return isDeleted == null ? false : isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Boolean getIsSelected() {
		return isSelected == null ? false : isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Boolean getIsUploaded() {
		return this.isUploaded;
	}

	public void setIsUploaded(Boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public int getNumberOfLikes() {
		return numberOfLikes;
	}

	public void setNumberOfLikes(int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;
	}

	public String getPictureCaption() {
		// "temp" is a placeholder caption and is shown as empty
		if (pictureCaption != null && pictureCaption.equals("temp")) {
			return "";
		}
		return pictureCaption;
	}

	public void setPictureCaption(String pictureCaption) {
		this.pictureCaption = pictureCaption;
	}

	public void setIsFromFile(Boolean isFromFile) {
		this.isFromFile = isFromFile;
	}

	public boolean getIsFromFile() {
		return this.isFromFile;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePathThumbnil(String filePath) {
		this.filePathThumbnil = filePath;
	}

	public String getFilePathThumbnil() {
		return this.filePathThumbnil;
	}

	public void setIsLoaderRunOnces(Boolean isLoaderRunOnces) {
		this.isLoaderRunOnces = isLoaderRunOnces;
	}

	public boolean getIsLoaderRunOnces() {
		return this.isLoaderRunOnces;
	}

	/**
	 * None of the three File constructors changes isUploaded, so file-based pictures still report
	 * true until it is set.
	 */
	public Picture(File file, File thumbnil_File, Boolean isFromFile) {
		this.file = file;
		this.isFromFile = isFromFile;
		this.thumbnil_File = thumbnil_File;
	}

	public Picture(File file, Boolean isFromFile) {
		this.file = file;
		this.isFromFile = isFromFile;
	}

	public Picture(File file, Boolean isSelected, Boolean isFromFile) {
		this.file = file;
		this.isSelected = isSelected;
		this.isFromFile = isFromFile;
	}

	public File getfile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Bitmap getPhotoBitmap() {
		return photoBitmap;
	}

	public void setPhotoBitmap(Bitmap _photoBitmap) {
		this.photoBitmap = _photoBitmap;
	}

	public Bitmap getImg_ref() {
		return img_ref;
	}

	public void setImg_ref(Bitmap img_re) {
		this.img_ref = img_re;
	}

	public File getThumbnil_File() {
		return thumbnil_File;
	}

	public void setThumbnil_File(File thumbnil_File) {
		this.thumbnil_File = thumbnil_File;
	}
	public float getCurrentZoomPostion()
	{
		return currentZoomPostion;
	} 

	public void setCurrentZoomPostion(float currentZoomPostion)
	{
		this.currentZoomPostion = currentZoomPostion;
	}

	/**
	 * Copies each top-level key into a map of strings with getString, then fills fields from that
	 * map, using "" for missing text and "0" for missing likes. A key whose getString throws is
	 * stored with a null value.
	 */
	public Picture(JSONObject albumObject) {
		Map<String, Object> albumObj = new HashMap<String, Object>();
		Iterator<?> iter = albumObject.keys();
		while (iter.hasNext()) {
			String oKey = (String) iter.next();
			String s = null;
			try {
				s = albumObject.getString(oKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			albumObj.put(oKey, s);
		}
		setPictureId(albumObj.containsKey("_id") ? albumObj.get("_id").toString() : "");
		setPictureURL(albumObj.containsKey("url") ? albumObj.get("url").toString() : "");
		setDateCreated(albumObj.containsKey("date_created") ? albumObj.get("date_created").toString() : "");
		// parseInt throws NumberFormatException when "likes" is not a whole number, for example
		// "12.0".
		setNumberOfLikes(Integer.parseInt(albumObj.containsKey("likes") ? albumObj.get("likes").toString() : "0"));
		setPictureCaption(albumObj.containsKey("caption") ? albumObj.get("caption").toString() : "");
		// Only the exact text "false" clears the flag; any other value, such as "0", marks the
		// picture liked, and a missing key counts as not liked.
		if (albumObj.containsKey("is_liked")) {
			if (albumObj.get("is_liked").toString().equals("false")) {
				setLiked(false);
			} else {
				setLiked(true);
			}
		} else {
			setLiked(false);
		}
		// The nested "user" object is read from the original JSONObject, because the flat map
		// holds only its string form. Missing name, avatar_url or pk become "".
		if (albumObj.containsKey("user")) {
			JSONObject userObject = null;
			try {
				userObject = (JSONObject) albumObject.get("user");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String, Object> userObj = new HashMap<String, Object>();
			Iterator<?> ite = userObject.keys();
			while (ite.hasNext()) {
				String key = (String) ite.next();
				String s = null;
				try {
					s = userObject.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				userObj.put(key, s);
			}
			setPictureUserName(userObj.containsKey("name") ? userObj.get("name").toString() : "");
			setPictureAvatarURL(userObj.containsKey("avatar_url") ? userObj.get("avatar_url").toString() : "");
			setPictureUserPK(userObj.containsKey("pk") ? userObj.get("pk").toString() : "");

		}
	}

	/**
	 * mode 0 is Context.MODE_PRIVATE. commit() writes synchronously and replaces any list saved
	 * before.
	 */
	public static void savePicture(ArrayList<Picture> picture, Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prefs", 0);
		SharedPreferences.Editor edit = pref.edit();
		Gson gson = new Gson();
		String json = gson.toJson(picture);
		edit.putString("pictures", json);
		edit.commit();
	}

	/**
	 * Gson returns null for the "" default, so callers get null, not an empty list, when nothing
	 * has been saved.
	 */
	public static ArrayList<Picture> getPicture(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("prefs", 0);
		Gson gson = new Gson();
		String json = pref.getString("pictures", "");
		Type type = new TypeToken<ArrayList<Picture> >(){}.getType();
		ArrayList<Picture> obj = gson.fromJson(json, type);
		return obj;
	}

}
