package com.melbelio.objLoader;

import java.util.Vector;

/**
 * The triangles of one material: one entry in vertices (3 floats), normals (3) and texCoords (2)
 * per face corner of the OBJ file, in face order, and 3 indices into them per triangle.
 */
public class OBJTDModelPart {
	Vector<Float> vertices = new Vector<Float>();
	Vector<Float> normals = new Vector<Float>();
	Vector<Float> texCoords = new Vector<Float>();
	Vector<Short> indices = new Vector<Short>();
	OBJMaterial material;

	OBJTDModelPart(OBJMaterial material) {
		this.material = material;
	}

	public Vector<Float> getVertices() {
		return vertices;
	}

	public Vector<Float> getNormals() {
		return normals;
	}

	public Vector<Float> getTexCoords() {
		return texCoords;
	}

	public Vector<Short> getIndices() {
		return indices;
	}

	public OBJMaterial getMaterial() {
		return material;
	}
}
