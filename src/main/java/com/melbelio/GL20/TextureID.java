package com.melbelio.GL20;

/**
 * One texture slot of an Object3DPart: the GL id (-1 = none), the cube-map id, the asset file
 * and whether that file still has to be loaded.
 */
public class TextureID {
	public int textureID = -1;
	public int textureIDCubeMap = -1;
	private String textureFileName = null;
	private boolean isToLoadTexture = false;

	/**
	 * Marks the slot to load the file on the next loadTextures.
	 */
	public void setTextureFileName(String textureFileName) {
		this.textureFileName = textureFileName;
		isToLoadTexture = true;
	}

	public String getTextureFileName() {
		return textureFileName;
	}

	/**
	 * Stores the id and clears the load mark, so a loaded slot is not loaded again.
	 */
	public void setTextureID(int textureID) {
		this.textureID = textureID;
		isToLoadTexture = false;
	}

	public int getTextureID() {
		return textureID;
	}

	public boolean isToLoadTexture() {
		return isToLoadTexture;
	}

	public void setIsToLoadTexture(boolean isToLoadTexture) {
		this.isToLoadTexture = isToLoadTexture;
	}
}
