/*
 * Mutable holder for one image in a multi-image set, with its location, order, cover flag, zoom
 * and size; it does nothing beyond its getters and setters.
 */
package com.garsanor.dropp.Model;

import android.graphics.Bitmap;

public class MultipleImage {

	private String photoPath;
	private Boolean isFrontCover = false;
	/**
	 * Tells whether photoPath is a remote URL rather than a local path; false by default.
	 */
	private Boolean isUrl = false;
	private int imageNumber = 0;
	private String referencePhotoPath;
	/**
	 * Zoom defaults to 1, while height and width default to 0 until a caller sets them.
	 */
	private float currentZoomPostion = 1;
	private Bitmap img_ref ;
	private int imageHeight = 0;
	private int imageWidth = 0;

	
	public MultipleImage() {
		super();
	}

	/**
	 * Leaves the front cover flag false, zoom at 1 and both sizes at 0; the reference path and
	 * bitmap stay null.
	 */
	public MultipleImage(String photoPath, Boolean isUrl, int imageNumber) {
		super();
		this.photoPath = photoPath;
		this.isUrl = isUrl;
		this.imageNumber = imageNumber;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public Boolean getIsUrl() {
		return isUrl;
	}

	public void setIsUrl(Boolean isUrl) {
		this.isUrl = isUrl;
	}

	public int getImageNumber() {
		return imageNumber;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	public String getReferencePhotoPath() {
		return referencePhotoPath;
	}

	public void setReferencePhotoPath(String referencePhotoPath) {
		this.referencePhotoPath = referencePhotoPath;
	}

	public float getCurrentZoomPostion() {
		return currentZoomPostion;
	}

	public void setCurrentZoomPostion(float currentZoomPostion) {
		this.currentZoomPostion = currentZoomPostion;
	}

	public Bitmap getImg_ref() {
		return img_ref;
	}

	public void setImg_ref(Bitmap img_ref) {
		this.img_ref = img_ref;
	}

	public Boolean getIsFrontCover() {
		return isFrontCover;
	}

	public void setIsFrontCover(Boolean isFrontCover) {
		this.isFrontCover = isFrontCover;
	}
	
	

}
