package com.melbelio.objLoader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

/**
 * Reads an OBJ asset one line per readLine() into an OBJTDModel. "mtllib" reads the named .mtl
 * from the same asset folder, and its map_Kd texture from the .mtl's folder; each "usemtl"
 * starts a new part with that material. Faces are
 * triangles (a larger face is split as a fan); V is flipped as in MeshFileHandler.
 */
public class OBJParser {
	Context context;
	BufferedReader reader = null;
	boolean finished = true;
	String folder = "";
	OBJTDModel model = new OBJTDModel();
	OBJTDModelPart part = null;
	OBJMaterial material = new OBJMaterial();
	HashMap<String, OBJMaterial> materials = new HashMap<String, OBJMaterial>();

	Vector<Float> vertices = new Vector<Float>();
	Vector<Float> normals = new Vector<Float>();
	Vector<Float> texCoords = new Vector<Float>();

	public OBJParser(Context context) {
		this.context = context;
	}

	/**
	 * Opens the asset; a file that cannot be opened leaves an empty, finished model.
	 */
	public void parseOBJ(String fileName) {
		model = new OBJTDModel();
		folder = fileName.substring(0, fileName.lastIndexOf('/') + 1);
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
			finished = false;
		} catch (IOException e) {
			Log.d("MeshLoader", "Cannot open " + fileName);
			finished = true;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public OBJTDModel getTDModel() {
		return model;
	}

	public void readLine() {
		if (finished) return;
		try {
			String line = reader.readLine();
			if (line == null) {
				finished = true;
				reader.close();
				return;
			}
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("v")) {
				addFloats(vertices, words, 3);
			} else if (words[0].equals("vn")) {
				addFloats(normals, words, 3);
			} else if (words[0].equals("vt")) {
				texCoords.add(Float.valueOf(words[1]));
				texCoords.add(1.0f - Float.valueOf(words[2]));
			} else if (words[0].equals("mtllib")) {
				readMTL(folder + words[1]);
			} else if (words[0].equals("usemtl")) {
				material = materials.containsKey(words[1]) ? materials.get(words[1]) : new OBJMaterial();
				part = null;
			} else if (words[0].equals("f")) {
				if (part == null) {
					part = new OBJTDModelPart(material);
					model.parts.add(part);
				}
				for (int i = 2; i < words.length - 1; i++) {
					addCorner(words[1]);
					addCorner(words[i]);
					addCorner(words[i + 1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			finished = true;
		}
	}

	private static void addFloats(Vector<Float> list, String[] words, int count) {
		for (int i = 1; i <= count; i++) {
			list.add(Float.valueOf(words[i]));
		}
	}

	/**
	 * Each corner "v/vt/vn" (vt and vn optional, 1-based) gets its own vertex, in face order, so the
	 * indices run 0, 1, 2, ... and the buffers also draw as a plain triangle list.
	 */
	private void addCorner(String corner) {
		String[] ids = corner.split("/");
		part.indices.add((short) (part.vertices.size() / 3));
		copy(vertices, ids[0], 3, part.vertices);
		if (ids.length > 1 && ids[1].length() > 0) copy(texCoords, ids[1], 2, part.texCoords);
		if (ids.length > 2 && ids[2].length() > 0) copy(normals, ids[2], 3, part.normals);
	}

	private static void copy(Vector<Float> from, String id, int size, Vector<Float> to) {
		int start = (Integer.parseInt(id) - 1) * size;
		for (int i = 0; i < size; i++) {
			to.add(from.get(start + i));
		}
	}

	private void readMTL(String fileName) throws IOException {
		BufferedReader mtl;
		try {
			mtl = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
		} catch (IOException e) {
			Log.d("MeshLoader", "Cannot open " + fileName);
			return;
		}
		OBJMaterial current = null;
		String line;
		while ((line = mtl.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("newmtl")) {
				current = new OBJMaterial();
				current.name = words[1];
				materials.put(current.name, current);
			} else if (current == null) {
				continue;
			} else if (words[0].equals("Ka")) {
				readColor(current.ambientColor, words);
			} else if (words[0].equals("Kd")) {
				readColor(current.diffuseColor, words);
			} else if (words[0].equals("Ks")) {
				readColor(current.specularColor, words);
			} else if (words[0].equals("Ns")) {
				current.shine = Float.valueOf(words[1]);
			} else if (words[0].equals("d")) {
				float d = Float.valueOf(words[1]);
				current.ambientColor[3] = d;
				current.diffuseColor[3] = d;
				current.specularColor[3] = d;
			} else if (words[0].equals("map_Kd")) {
				current.textureFile = fileName.substring(0, fileName.lastIndexOf('/') + 1) + words[words.length - 1];
			}
		}
		mtl.close();
	}

	private static void readColor(float[] color, String[] words) {
		for (int i = 0; i < 3; i++) {
			color[i] = Float.valueOf(words[i + 1]);
		}
	}
}
