package com.melbelio.GL20;

/**
 * One piece of a GL20_Object3D: its mesh buffers and its material.
 */
public class GL20_Object3DPart {
	private GL20_Data3D data3D = new GL20_Data3D();
	private GL20_Material material = new GL20_Material();

	public GL20_Data3D getData3D() {
		return data3D;
	}

	public GL20_Material getMaterial() {
		return material;
	}
}
