package com.melbelio.objLoader;

import java.util.Vector;

/**
 * What OBJParser builds: one OBJTDModelPart per "usemtl" that has faces.
 */
public class OBJTDModel {
	Vector<OBJTDModelPart> parts = new Vector<OBJTDModelPart>();

	public Vector<OBJTDModelPart> getParts() {
		return parts;
	}
}
