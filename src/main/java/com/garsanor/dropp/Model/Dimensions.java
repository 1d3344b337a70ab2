/*
 * Carries a shape's position, size and corner radius as Strings, so callers parse any numbers
 * themselves; a new instance leaves every field null until its setter runs.
 */
package com.garsanor.dropp.Model;

public class Dimensions {
	private String x;
	private String y;
	private String width;
	private String height;
	private String radius;

	public Dimensions() {

	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}
}
