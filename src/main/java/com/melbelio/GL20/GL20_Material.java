/*
 * Keeps one part's material state between frames. Each colour array is RGBA with alpha at index 3,
 * and each getter returns the array itself rather than a copy, so a caller that writes into a
 * returned array changes this material directly.
 */
package com.melbelio.GL20;

/**
 * Colours, shine, alpha and the three textures (main, bump, displace) of one part. A texture id
 * is -1 until loaded. Setting a non-empty file name marks that texture to load; storing its id
 * clears the mark, so each is loaded once.
 */
public class GL20_Material {
	public float[] materialAmbientColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	public float[] materialDiffuseColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	public float[] materialSpecularColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	public float materialShine = 50.0f;
	public float materialAlpha = 1.0f;

	public String textureFileName = null;
	public String textureBumpFileName = null;
	public String textureDisplaceFileName = null;

	private int textureID = -1;
	private int textureBumpID = -1;
	private int textureDisplaceID = -1;

	private boolean isToLoadTexture = false;
	private boolean isToLoadTextureBump = false;
	private boolean isToLoadTextureDisplace = false;

	/**
	 * Writes only indices 0 to 2, so the alpha at index 3 keeps its value, which is 1.0 by
	 * default.
	 */
	public void setDiffuseColor(float r, float g, float b) {
		materialDiffuseColor[0] = r;
		materialDiffuseColor[1] = g;
		materialDiffuseColor[2] = b;
	}

	public float[] getAmbientColor() {
		return materialAmbientColor;
	}

	public float[] getDiffuseColor() {
		return materialDiffuseColor;
	}

	public float[] getSpecularColor() {
		return materialSpecularColor;
	}

	/**
	 * Sets only materialAlpha. The fourth component of each colour array is kept separately and is
	 * left unchanged.
	 */
	public void setAlpha(float alpha) {
		materialAlpha = alpha;
	}

	public void setShine(float shine) {
		materialShine = shine;
	}

	public float getShine() {
		return materialShine;
	}

	/**
	 * The name is stored either way, but only a non-empty name sets the load mark. For example,
	 * "earthday.jpg" sets isToLoadTexture to true, while "" or null leaves it false.
	 */
	public void setTextureFileName(String fileName) {
		textureFileName = fileName;
		isToLoadTexture = fileName != null && fileName.length() > 0;
	}

	public String getTextureFileName() {
		return textureFileName;
	}

	public void setTextureBumpFileName(String fileName) {
		textureBumpFileName = fileName;
		isToLoadTextureBump = fileName != null && fileName.length() > 0;
	}

	public String getTextureBumpFileName() {
		return textureBumpFileName;
	}

	public String getTextureDisplaceFileName() {
		return textureDisplaceFileName;
	}

	/**
	 * The mark is cleared for any id. So storing -1 for a file that could not be read also stops
	 * that file from being loaded again.
	 */
	public void setTextureID(int id) {
		textureID = id;
		isToLoadTexture = false;
	}

	public int getTextureID() {
		return textureID;
	}

	public void setTextureBumpID(int id) {
		textureBumpID = id;
		isToLoadTextureBump = false;
	}

	public int getTextureBumpID() {
		return textureBumpID;
	}

	public void setTextureDisplaceID(int id) {
		textureDisplaceID = id;
		isToLoadTextureDisplace = false;
	}

	public int getTextureDisplaceID() {
		return textureDisplaceID;
	}

	public boolean isToLoadTexture() {
		return isToLoadTexture;
	}

	public boolean isToLoadTextureBump() {
		return isToLoadTextureBump;
	}

	public boolean isToLoadTextureDisplace() {
		return isToLoadTextureDisplace;
	}
}
