package com.melbelio.objLoader;

/**
 * One "newmtl" of a .mtl file. Colours have 4 components; the fourth is the file's "d".
 */
public class OBJMaterial {
	String name = "";
	float[] ambientColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	float[] diffuseColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	float[] specularColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	float shine = 50.0f;
	String textureFile = null;

	public float[] getAmbientColor() {
		return ambientColor;
	}

	public float[] getDiffuseColor() {
		return diffuseColor;
	}

	public float[] getSpecularColor() {
		return specularColor;
	}

	public float getShine() {
		return shine;
	}

	public String getTextureFile() {
		return textureFile;
	}
}
