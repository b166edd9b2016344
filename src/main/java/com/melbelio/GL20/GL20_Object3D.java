package com.melbelio.GL20;

import java.util.Vector;

/**
 * A mesh made of GL20_Object3DParts, as the loaders build it and GL20_SpritePart draws it.
 */
public class GL20_Object3D {
	public Vector<GL20_Object3DPart> object3DParts = new Vector<GL20_Object3DPart>();

	public void addObject3DPart(GL20_Object3DPart part) {
		object3DParts.add(part);
	}

	public GL20_Object3DPart getObject3DPart(int index) {
		return object3DParts.get(index);
	}

	public int getObject3DPartCount() {
		return object3DParts.size();
	}
}
