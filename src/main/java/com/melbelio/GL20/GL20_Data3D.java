package com.melbelio.GL20;

/**
 * The mesh buffers of a GL20_Object3DPart. Object3DPart already holds them with their create*,
 * get* and getIndiceCount methods; this needs no context, as it loads no textures itself.
 */
public class GL20_Data3D extends Object3DPart {

	public GL20_Data3D() {
		super(null);
	}
}
