/*
 * Holds one selectable picture's state, namely its URL or file path, whether it came from a file,
 * whether it is selected, an optional loaded bitmap, a quantity and a zoom level, exposed through
 * plain getters and setters.
 */
package com.garsanor.dropp.Model;

import android.graphics.Bitmap;

public class Badges {

    private String pictureURL;
    /**
     * Boxed Booleans default to false here, but the four-argument constructor and the setters
     * accept null, which a caller unboxing the getter's result would hit as a
     * NullPointerException.
     */
    private Boolean isFromFile = false;
    private Boolean isPictureSelected = false;
    private String filePath = "";
    private Bitmap img_ref;
    /**
     * A new instance starts with quantity_count 1 and currentZoomPostion 1; neither setter checks
     * its range.
     */
    private int quantity_count = 1;
    private float currentZoomPostion = 1;

    public Badges() {
    }

    /**
     * Sets only the source and selection fields; quantity_count, currentZoomPostion and img_ref
     * keep their defaults.
     */
    public Badges(String pictureURL, Boolean isFromFile, String filePath, Boolean isPictureSelected) {
        this.pictureURL = pictureURL;
        this.isFromFile = isFromFile;
        this.filePath = filePath;
        this.isPictureSelected = isPictureSelected;
    }

    public int getQuantity_count() {
        return quantity_count;
    }

    public void setQuantity_count(int quantity_count) {
        this.quantity_count = quantity_count;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Boolean getIsFromFile() {
        return isFromFile;
    }

    public void setIsFromFile(Boolean isFromFile) {
        this.isFromFile = isFromFile;
    }

    public Boolean getIsPictureSelected() {
        return isPictureSelected;
    }

    public void setIsPictureSelected(Boolean isPictureSelected) {
        this.isPictureSelected = isPictureSelected;
    }

    public Bitmap getImg_ref() {
        return img_ref;
    }

    public void setImg_ref(Bitmap img_ref) {
        this.img_ref = img_ref;
    }

    public float getCurrentZoomPostion() {
        return currentZoomPostion;
    }

    public void setCurrentZoomPostion(float currentZoomPostion) {
        this.currentZoomPostion = currentZoomPostion;
    }
}
