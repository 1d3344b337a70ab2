package com.garsanor.dropp.Util.CurlViewPage;

import android.graphics.Bitmap;

/**
 * One page of a CurlView: a bitmap for its front and one for its back.
 */
public class CurlPage {

	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;

	private Bitmap front;
	private Bitmap back;

	public void setTexture(Bitmap texture, int side) {
		if (side == SIDE_FRONT) {
			front = texture;
		} else {
			back = texture;
		}
	}

	public Bitmap getTexture(int side) {
		return side == SIDE_FRONT ? front : back;
	}
}
