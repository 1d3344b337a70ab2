/*
 * Holds one merchandise item's details and keeps a single copy of it as JSON in the "prefs"
 * SharedPreferences under the key "merchandDetail". saveMerchandDetail writes that entry with Gson
 * and getMerchandDetail reads it back, so each save replaces the one before; the copy constructor
 * also triggers a save. Besides key, name and description, it tracks size entries, images, price
 * and point values kept as strings, several flags and a photo quantity that starts at 1.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class MerchandDetail {
	private String sub_key;
	private String description;
	private String name;
	private ArrayList<SizesWithDetailKey> _sizesWithDetailKey;
	private ArrayList<String> images;
	private String pk;

	// extra key like minimum price , minimum point, web slug, and web readys
	private String minimum_price;
	private String minimum_point;
	private boolean web_ready;
	private String web_slug;

	private int merchantType;

	private boolean isPortrait;

	/**
	 * When getMerchandDetail restores an object, Gson uses the no-argument constructor, so this
	 * default applies first and is then replaced by the saved value.
	 */
	private int photo_quanity = 1;

	public MerchandDetail() {

	}

	/**
	 * Copies sub_key, description, pk, name, sizes and images from the argument and leaves the
	 * other fields at their defaults, then saves the argument rather than the new object, so the
	 * stored JSON holds all of the argument's fields. The sizes list is shared by reference while
	 * images is copied into a new list; a null images list throws NullPointerException.
	 */
	public MerchandDetail(MerchandDetail objMerchandDetail,Context context) {
		this.setSub_key(objMerchandDetail.getSub_key());
		this.setDescription(objMerchandDetail.getDescription());
		this.setPk(objMerchandDetail.getPk());
		this.setName(objMerchandDetail.getName());
		this.setSizesWithDetailKey(objMerchandDetail.getSizesWithDetailKey());
		this.setImages(objMerchandDetail.getImages());
		
		saveMerchandDetail(objMerchandDetail,context);
	}

	public static void saveMerchandDetail(MerchandDetail objMerchandDetail,Context cont) {

		SharedPreferences pref = cont.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		Gson gson = new Gson();
		String json = gson.toJson(objMerchandDetail);

		edit.putString("merchandDetail", json);
		// commit writes synchronously and returns whether it succeeded; the result is not checked.
		edit.commit();
	}

	public static MerchandDetail getMerchandDetail(Context cont) {

		SharedPreferences pref = cont.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);

		Gson gson = new Gson();
		// With no saved entry the default is an empty string, for which Gson's fromJson returns
		// null, so callers get null until something has been saved.
		String json = pref.getString("merchandDetail", "");

		MerchandDetail obj = gson.fromJson(json, MerchandDetail.class);
		return obj;

	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	/**
	 * Copies the array's elements one by one into a fresh list; an empty array gives an empty list
	 * and a null array throws NullPointerException.
	 */
	public void setImages(String[] images) {
		this.images = new ArrayList<String>();

		for (int i = 0; i < images.length; i++) {
			this.images.add(images[i]);
		}
	}

	public void setImages(ArrayList<String> images) {
		this.images = new ArrayList<String>(images);
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public ArrayList<SizesWithDetailKey> getSizesWithDetailKey() {
		return _sizesWithDetailKey;
	}

	public void setSizesWithDetailKey(
			ArrayList<SizesWithDetailKey> _sizesWithDetailKey) {
		this._sizesWithDetailKey = _sizesWithDetailKey;
	}

	public String getSub_key() {
		// Returns an empty string rather than null when unset, unlike the other String getters
		// here, which pass null through.
		return sub_key==null?"":sub_key;
	}

	public void setSub_key(String sub_key) {
		this.sub_key = sub_key;
	}

	public String getMinimum_price() {
		return minimum_price;
	}

	public void setMinimum_price(String minimum_price) {
		this.minimum_price = minimum_price;
	}

	public String getMinimum_point() {
		return minimum_point;
	}

	public void setMinimum_point(String minimum_point) {
		this.minimum_point = minimum_point;
	}

	public boolean isWeb_ready() {
		return web_ready;
	}

	public void setWeb_ready(boolean web_ready) {
		this.web_ready = web_ready;
	}

	public String getWeb_slug() {
		return web_slug;
	}

	public void setWeb_slug(String web_slug) {
		this.web_slug = web_slug;
	}

	public int getMerchantType() {
		return merchantType;
	}

	public void setMerchantType(int merchantType) {
		this.merchantType = merchantType;
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	public void setPortrait(boolean isPortrait) {
		this.isPortrait = isPortrait;
	}

	private boolean isThreeImage;

	public int getPhoto_quanity() {
		return photo_quanity;
	}

	public void setPhoto_quanity(int photo_quanity) {
		this.photo_quanity = photo_quanity;
	}

	public boolean isThreeImage() {
		return isThreeImage;
	}

	public void setThreeImage(boolean isThreeImage) {
		this.isThreeImage = isThreeImage;
	}

}
