package com.soldalin.miss.model;

/**
 * A picture on the device, by its absolute path.
 */
public class ImageItemModel {
	private String imagePath;

	public ImageItemModel(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}
}
