/*
 * Holds one product summary entry: name, size, points, price and quantity, plus a picture that
 * comes either from a path, possibly a URL, or from an in-memory Bitmap.
 */
package com.garsanor.dropp.Model;

import android.graphics.Bitmap;

public class SummaryProduct {
	private String productName;
	private String size;
	private String points;
	private String price;
	/**
	 * An int that is 0 until setQuantity runs; no range check is applied.
	 */
	private int quantity;
	private String path;
	/**
	 * isUrl and isBitmap are separate flags set by the caller; nothing here ties them to path or
	 * bitmapImg.
	 */
	private boolean isUrl;
	private boolean isBitmap;
	private Bitmap bitmapImg;

	public SummaryProduct() {

	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getIsUrl() {
		return isUrl;
	}

	public void setIsUrl(boolean isUrl) {
		this.isUrl = isUrl;
	}

	public boolean getIsBitmap() {
		return isBitmap;
	}

	public void setIsBitmap(boolean isBitmap) {
		this.isBitmap = isBitmap;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}

	public void setBitmapImg(Bitmap bitmapImg) {
		this.bitmapImg = bitmapImg;
	}
}
