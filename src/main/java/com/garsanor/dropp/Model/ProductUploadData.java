/*
 * Holds one product order for upload: the merchandise detail and type, quantity, colour, size,
 * price, points and name, plus images and cover settings for multi-item and photo-book products.
 * Most members are plain accessors. A static pair saves the whole object as Gson JSON under the
 * "ProductUploadData" key of the "prefs" SharedPreferences file, the same file Picture uses, and
 * reads it back.
 */
package com.garsanor.dropp.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProductUploadData {

	private MerchandDetail merchandDetail;
	/**
	 * Starts at 0 until set; the shown code gives the number no other meaning.
	 */
	private int merchandType = 0;
	/**
	 * Starts at 1; see getQuantity for how 0 is handled.
	 */
	private int quantity = 1;
	private String color;
	private String pk;
	/**
	 * Price and points are kept as strings, so they are not parsed or checked here.
	 */
	private String price;
	private String size;
	private String points;
	private String name;
	private String coverCaption;
	private ArrayList<Bitmap> bitmap_orignal_image;
	private ArrayList<Bitmap> bitmap_ref_image;
	private Bitmap bitmap_ref_front_cover;
	private boolean isMultipleItems = false;
	private boolean isPhotoBook = false;
	private boolean isFrontCover = false;
	private boolean isBackCover = false;
	/**
	 * The list fields start out empty, but their setters accept any list, including null, so
	 * getters can return null after a set.
	 */
	private ArrayList<String> quantity_for_multiple_items = new ArrayList<String>();
	private ArrayList<MultipleImage> orignal_images = new ArrayList<MultipleImage>();
	private ArrayList<MultipleImage> ref_images = new ArrayList<MultipleImage>();

	public int getMerchandType() {
		return merchandType;
	}

	public void setMerchandType(int merchandType) {
		this.merchandType = merchandType;
	}

	public void setMerchandDetail(MerchandDetail merchandDetail) {
		this.merchandDetail = merchandDetail;
	}

	public MerchandDetail getMerchandDetail() {
		return merchandDetail;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getPk() {
		return pk;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSize() {
		return size;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPoints() {
		return points;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCoverCaption(String coverCaption) {
		this.coverCaption = coverCaption;
	}

	public String getCoverCaption() {
		return coverCaption;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Reads 0 as 1, so setQuantity(0) followed by getQuantity() gives 1. Negative values are
	 * returned unchanged.
	 */
	public int getQuantity() {
		if (this.quantity == 0) {
			return 1;
		}
		return quantity;
	}

	public void setMultipleItems(boolean isMultipleItems) {
		this.isMultipleItems = isMultipleItems;
	}

	public boolean getMultipleItems() {
		return this.isMultipleItems;
	}

	public void setIsPhotoBook(boolean isPhotoBook) {
		this.isPhotoBook = isPhotoBook;
	}

	public boolean getIsPhotoBook() {
		return this.isPhotoBook;
	}

	public void setQuantity_for_multiple_items(ArrayList<String> quantity_for_multiple_items) {
		this.quantity_for_multiple_items = quantity_for_multiple_items;
	}

	public ArrayList<String> getQuantity_for_multiple_items() {
		return this.quantity_for_multiple_items;
	}

	public void setOrignal_images(ArrayList<MultipleImage> orignal_images) {
		this.orignal_images = orignal_images;
	}

	public ArrayList<MultipleImage> getOrignal_images() {
		return this.orignal_images;
	}

	public void setRef_images(ArrayList<MultipleImage> ref_images) {
		this.ref_images = ref_images;
	}

	public ArrayList<MultipleImage> getRef_images() {
		return this.ref_images;
	}

	public void setFrontCover(boolean isFrontCover) {
		this.isFrontCover = isFrontCover;
	}

	public boolean getFrontCover() {
		return this.isFrontCover;
	}

	public void setBackCover(boolean isBackCover) {
		this.isBackCover = isBackCover;
	}

	public boolean getBackCover() {
		return this.isBackCover;
	}

	public ArrayList<Bitmap> getBitmap_orignal_image() {
		return bitmap_orignal_image;
	}

	public void setBitmap_orignal_image(ArrayList<Bitmap> bitmap_orignal_image) {
		this.bitmap_orignal_image = bitmap_orignal_image;
	}

	public ArrayList<Bitmap> getBitmap_ref_image() {
		return bitmap_ref_image;
	}

	public void setBitmap_ref_image(ArrayList<Bitmap> bitmap_ref_image) {
		this.bitmap_ref_image = bitmap_ref_image;
	}

	public Bitmap getBitmap_ref_front_cover() {
		return bitmap_ref_front_cover;
	}

	public void setBitmap_ref_front_cover(Bitmap bitmap_ref_front_cover) {
		this.bitmap_ref_front_cover = bitmap_ref_front_cover;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	/**
	 * Serializes every field of the object, including the image lists, to one JSON string.
	 * commit() writes synchronously and replaces any earlier saved product.
	 */
	public static void saveProductUploadData(ProductUploadData productUploadData, Context context) {
		SharedPreferences pref = context.getSharedPreferences("prefs", 0);
		SharedPreferences.Editor edit = pref.edit();
		Gson gson = new Gson();
		String json = gson.toJson(productUploadData);
		edit.putString("ProductUploadData", json);
		edit.commit();
	}

	/**
	 * Gson returns null for the "" default, so callers must handle null when nothing has been
	 * saved. The JSON must match this class's field names to load back into the same values.
	 */
	public static ProductUploadData getProductUploadData(Context context) {
		SharedPreferences pref = context.getSharedPreferences("prefs", 0);
		Gson gson = new Gson();
		String json = pref.getString("ProductUploadData", "");
		ProductUploadData productUploadData = gson.fromJson(json, ProductUploadData.class);
		return productUploadData;
	}

}
