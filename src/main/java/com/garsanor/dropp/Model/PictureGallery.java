/*
 * Pairs a File with a selection flag, which defaults to false and is never reported as null.
 */
package com.garsanor.dropp.Model;

import java.io.File;

public class PictureGallery {
	private Boolean isSelected = false;
	private File file;

	public PictureGallery(File file) {
		this.file = file;
	}

	/**
	 * A null set through setIsSelected is read back as false.
	 */
	public Boolean getIsSelected() {
		return isSelected == null ? false : isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public File getfile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

}
