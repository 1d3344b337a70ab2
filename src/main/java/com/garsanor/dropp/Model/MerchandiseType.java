/*
 * Holds one merchandise type read from a server-supplied map, and keeps a single copy of such an
 * object as JSON in shared preferences. The map constructor turns each optional key into a fixed
 * default. The copy constructor duplicates another instance and also writes that source instance
 * to preferences, and getMerchandiseType reads the saved copy back. MerchandiseTypeModel stores
 * the same fields in a database table and marks the objects it rebuilds with isFromDataBase.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MerchandiseType {

	private String pictureURL;
	private String pictureName;
	private String pictureLocalPath;
	private String pk;
	private String description;
	private float minimum_price;
	/**
	 * Stays true only for instances built with the no-arg constructor; the map constructor sets
	 * false when the key is absent.
	 */
	private boolean web_ready = true;
	private boolean is_featured = false;
	private int merchantType = 0;
	/**
	 * Boxed, so it can hold null if a caller sets it that way; the map constructor treats an
	 * absent availability_on as available.
	 */
	private Boolean is_availability_on = true;
	ArrayList<String> slideImages;

	/**
	 * Set to true for objects rebuilt from database rows; read it through getIsFromDataBase, which
	 * maps null to false.
	 */
	private Boolean isFromDataBase = false;
	private int id;

	public MerchandiseType(){

	}
	/**
	 * Copies values through the setters, so the slide image list is the same list object as the
	 * source's; persisting is a side effect of construction.
	 */
	public MerchandiseType( MerchandiseType merchandiseType,Context context ){
		this.setDescription(merchandiseType.getDescription());
		this.setMinimum_price(merchandiseType.getMinimum_price());
		this.setweb_ready(merchandiseType.getweb_ready());
		this.setPk(merchandiseType.getPk());
		this.setPictureName(merchandiseType.getPictureName());
		this.setPictureLocalPath(merchandiseType.getPictureLocalPath());
		this.setId(merchandiseType.getId());
		this.setis_featured(merchandiseType.getis_featured());
		this.setIsFromDataBase(merchandiseType.getIsFromDataBase());
		this.setSlideImages(merchandiseType.getSlideImages());
		this.setPictureURL(merchandiseType.getPictureURL());

		// Writes the source object to preferences, replacing any merchandise type saved earlier
		// under the single key.
		MerchandiseType.saveMerchandiseType(merchandiseType, context);

	}


	/**
	 * Requires the name, image and pk keys: if one is missing, get returns null and toString
	 * throws NullPointerException. Every other key is optional and gets a default.
	 */
	public MerchandiseType( Map<String,Object> merchandiseObj  ){
		this.setPictureName(merchandiseObj.get("name").toString());
		this.setPictureURL(merchandiseObj.get("image").toString());
		this.setPk(merchandiseObj.get("pk").toString());

		if(merchandiseObj.containsKey("description"))
			this.setDescription(merchandiseObj.get("description").toString());
		else
			this.setDescription("");

		// Only the exact text true counts as true, so TRUE or 1 yields false, as does an absent
		// key.
		if(merchandiseObj.containsKey("web_ready")){
			if(merchandiseObj.get("web_ready").toString().equals("true"))
				this.setweb_ready(true);
			else
				this.setweb_ready(false);
		}else{
			this.setweb_ready(false);
		}
		if(merchandiseObj.containsKey("is_featured")){
			if(merchandiseObj.get("is_featured").toString().equals("true"))
				this.setis_featured(true);
			else
				this.setis_featured(false);
		}else{
			this.setis_featured(false);
		}

		// A value that is not a valid float makes Float.parseFloat throw NumberFormatException out
		// of the constructor.
		if(merchandiseObj.containsKey("minimum_price"))
			this.setMinimum_price(Float.parseFloat(merchandiseObj.get("minimum_price").toString()));
		else
			this.setMinimum_price((float) 0.0);


		// The list is always set, even when empty, so getSlideImages is non-null for objects built
		// here.
		ArrayList<String> images = new ArrayList<String>();
		if(merchandiseObj.containsKey("images")){
			JSONArray jSONArray = null;
			try {
				// The value is expected to be JSON array text such as ["a.jpg","b.jpg"]; a parse
				// failure is only logged and leaves the list empty.
				jSONArray = new JSONArray(merchandiseObj.get("images").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jSONArray != null && jSONArray.length() > 0){
				for (int idx = 0; idx < jSONArray.length(); idx++){
					try {
						images.add( jSONArray.get(idx).toString() );


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		this.setSlideImages(images);

		// Available only when targeted at Android or at all platforms
		if(merchandiseObj.containsKey("availability_on")){
			String availability_on = merchandiseObj.get("availability_on").toString();
			// The comparison ignores case, so Android or ALL give true, while a value like ios
			// gives false.
			if(availability_on.toLowerCase().equals("android") || availability_on.toLowerCase().equals("all")){
				this.setIs_availability_on(true);
			}else{
				this.setIs_availability_on(false);
			}
		}else{
			this.setIs_availability_on(true);
		}

	}
	
	/**
	 * Serializes the object's fields with Gson and commits synchronously, so the write has
	 * finished when this returns.
	 */
	public static void saveMerchandiseType( MerchandiseType merchandiseType,Context context){
	    SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor edit = pref.edit();
	    Gson gson = new Gson();
	    String json = gson.toJson(merchandiseType);
	    edit.putString("merchandiseType", json);
	    edit.commit();
	  }

	  public static MerchandiseType getMerchandiseType(Context context){
	    SharedPreferences pref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	    Gson gson = new Gson();
	    // Returns null when nothing was saved, since Gson yields null for the empty default
	    // string.
	    String json = pref.getString("merchandiseType", "");
	    MerchandiseType obj = gson.fromJson(json, MerchandiseType.class);
	    return obj;
	  }

	public int getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(int merchantType) {
		this.merchantType = merchantType;
	}

	public Boolean getIs_availability_on() {
		return is_availability_on;
	}
	public void setIs_availability_on(Boolean is_availability_on) {
		this.is_availability_on = is_availability_on;
	}
	public String getPictureURL() {
		return pictureURL;
	}
	public void setPictureURL(String pictureURL) {

		this.pictureURL = pictureURL;
	}
	public String getPictureName() {
		return pictureName;
	}
	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
	public String getPk() {
		return pk;
	}
	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public float getMinimum_price() {
		return minimum_price;
	}
	public void setMinimum_price(float minimum_price) {
		this.minimum_price = minimum_price;
	}
	public boolean getweb_ready() {
		return web_ready;
	}
	public void setweb_ready(boolean webReady) {
		this.web_ready = webReady;
	}
	public boolean getis_featured() {
		return is_featured;
	}
	public void setis_featured(boolean is_featured) {
		this.is_featured = is_featured;
	}
	public ArrayList<String> getSlideImages() {
		return slideImages;
	}
	public void setSlideImages(ArrayList<String> slideImages) {
		this.slideImages = slideImages;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Boolean getIsFromDataBase() {
		// Maps a null flag to false so callers can unbox the result without a null check.
		return isFromDataBase == null? false : isFromDataBase;
	}
	public void setIsFromDataBase(Boolean isFromDataBase) {
		this.isFromDataBase = isFromDataBase;
	}
	public String getPictureLocalPath() {
		return pictureLocalPath;
	}
	public void setPictureLocalPath(String pictureLocalPath) {
		this.pictureLocalPath = pictureLocalPath;
	}


}
