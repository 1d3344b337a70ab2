/*
 * Groups a list of size options under one key; the list is held by reference and stays null until
 * setSizesWithDetail supplies it.
 */
package com.garsanor.dropp.Model;

import java.util.ArrayList;

public class SizesWithDetailKey {
	private String key;
	private ArrayList<SizesWithDetail> sizesWithDetail;

	public SizesWithDetailKey() {

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ArrayList<SizesWithDetail> getSizesWithDetail() {
		return sizesWithDetail;
	}

	public void setSizesWithDetail(ArrayList<SizesWithDetail> sizesWithDetail) {
		this.sizesWithDetail = sizesWithDetail;
	}
}
