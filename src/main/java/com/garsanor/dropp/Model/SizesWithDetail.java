/*
 * Bundles the details of one size option of a product, with its numbers kept as Strings and its
 * layout in a nested Dimensions object; setters fill it after the no-argument constructor, and
 * getters hand back the same references.
 */
package com.garsanor.dropp.Model;

public class SizesWithDetail {
	private String key;
	private String pk;
	private String price;
	private String color;
	private String description;
	private String template_image;
	private String points;
	private String size;
	/**
	 * The array reference is stored and returned as given, so a change to its elements through one
	 * holder shows through the other.
	 */
	private String[] images;
	/**
	 * Stays null until setDimensions runs, and getDimensions returns that null as it is.
	 */
	private Dimensions dimensions;

	public SizesWithDetail() {

	}

	public String getkey() {
		return key;
	}

	public void setkey(String key) {
		this.key = key;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTemplate_image() {
		return template_image;
	}

	public void setTemplate_image(String template_image) {
		this.template_image = template_image;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public Dimensions getDimensions() {
		return dimensions;
	}

	public void setDimensions(Dimensions dimensions) {
		this.dimensions = dimensions;
	}
}
