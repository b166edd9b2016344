/*
 * Converts 3D mesh data between OBJ text assets, a flat binary format, the in-memory GL20_Object3D
 * and Object3D models, and sprites built from those models. The binary format is written by the
 * three save methods to a file under /mnt/sdcard/ and read back by the three readFromAssets
 * methods from the app's assets. Saver and reader must therefore agree field by field: a version
 * int, a part count, then per part length-prefixed float arrays (plus a short index array in the
 * indexed pair), two UTF strings and 13 material floats. The save and read methods catch their own
 * IOExceptions, print them and return what they have built, so a failure shows up only as a
 * missing file or missing parts.
 */
package com.melbelio.GL20;

import android.content.Context;
import android.util.Log;

import com.melbelio.objLoader.OBJParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Holds no fields, so one instance can serve any number of conversions; every method works only
 * from its arguments.
 */
public class MeshFileHandler {

	/**
	 * Builds a new Object3D whose parts reuse the source's buffer objects by reference, so the
	 * geometry is not duplicated and a change to a buffer's contents shows in both objects. Only
	 * the mainMatrix scale, the blend, cull and depth settings and the textureID entries are
	 * carried over.
	 */
	public Object3D copyObject3DRef(Context context, Object3D obj3d) {

		Object3D obj3dnew = new Object3D();
		obj3dnew.mainMatrix.sx = obj3d.mainMatrix.sx;
		obj3dnew.mainMatrix.sy = obj3d.mainMatrix.sy;
		obj3dnew.mainMatrix.sz = obj3d.mainMatrix.sz;

		for (int i = 0; i<obj3d.parts.size(); i++) {
			// Index i in obj3dnew.parts lines up with index i in the source only because each new
			// part is added in the same pass, just before it is filled; this relies on addPart
			// appending to parts.
			obj3dnew.addPart(new Object3DPart(context));
			obj3dnew.parts.get(i).mUseBlend = obj3d.parts.get(i).mUseBlend;
			obj3dnew.parts.get(i).mBlendFunctionSrc	= obj3d.parts.get(i).mBlendFunctionSrc;
			obj3dnew.parts.get(i).mBlendFunctionDst = obj3d.parts.get(i).mBlendFunctionDst;
			obj3dnew.parts.get(i).vertexBuffer = obj3d.parts.get(i).vertexBuffer;
			obj3dnew.parts.get(i).indiceBuffer = obj3d.parts.get(i).indiceBuffer;
			obj3dnew.parts.get(i).normalBuffer = obj3d.parts.get(i).normalBuffer;
			obj3dnew.parts.get(i).texCoordBuffer = obj3d.parts.get(i).texCoordBuffer;
			obj3dnew.parts.get(i).colorBuffer = obj3d.parts.get(i).colorBuffer;
			obj3dnew.parts.get(i).TBN_tangentBuffer = obj3d.parts.get(i).TBN_tangentBuffer;
			obj3dnew.parts.get(i).enableCullFace = obj3d.parts.get(i).enableCullFace;
			obj3dnew.parts.get(i).enableDepthTest = obj3d.parts.get(i).enableDepthTest;
			obj3dnew.parts.get(i).enableCullFaceBack = obj3d.parts.get(i).enableCullFaceBack;

			// set replaces an existing slot rather than appending, so the new part's textureID
			// list must already have a slot for every index the source part has.
			for (int h = 0; h<obj3d.parts.get(i).textureID.size(); h++) {
				obj3dnew.parts.get(i).textureID.set(h, obj3d.parts.get(i).textureID.get(h));
			}
		}
		return obj3dnew;
	}


	/**
	 * Wraps the whole object in a single sprite part; the sprite part holds the same GL20_Object3D
	 * reference, so later changes to object3D show through the sprite.
	 */
	public GL20_Sprite object3DToSprite(Context context, GL20_Object3D object3D) {
		GL20_Sprite sprite = new GL20_Sprite(context);

		GL20_SpritePart spritePart = new GL20_SpritePart(context);
		spritePart.object3D = object3D;
		sprite.addSpritePart(spritePart);

		return sprite;
	}

	/**
	 * Gives each object part its own sprite part, each holding a fresh GL20_Object3D with exactly
	 * one entry: the existing part object from the source, not a copy made here. A source with 3
	 * parts yields a sprite with 3 sprite parts.
	 */
	public GL20_Sprite object3DToSpriteSpriteParts(Context context, GL20_Object3D object3D) {
		GL20_Sprite sprite = new GL20_Sprite(context);
		GL20_Object3D newObject3D;
		GL20_SpritePart spritePart;

		for (int i = 0; i<object3D.getObject3DPartCount(); i++) {

			newObject3D = new GL20_Object3D();
			newObject3D.addObject3DPart(object3D.getObject3DPart(i));

			spritePart = new GL20_SpritePart(context);
			spritePart.object3D = newObject3D; 

			// Add spritePart to sprite
			sprite.addSpritePart(spritePart);
		}

		return sprite;
	}


	/**
	 * Runs the OBJ parser to completion, then copies each model part into a GL20_Object3DPart.
	 * Each material color is copied as 4 components, so those getters must return arrays of at
	 * least 4.
	 */
	public GL20_Object3D loadObjAssetFileToObject3D(Context context, String fileName) {
		// The parser is driven line by line: readLine is called until isFinished is true, and
		// getTDModel is read only after that loop has ended.
		OBJParser parse = new OBJParser(context);
		parse.parseOBJ(fileName);

		while (!parse.isFinished()) {
			parse.readLine();
		}

		Log.d("MeshLoader","size "+parse.getTDModel().getParts().size());

		GL20_Object3D object3D = new GL20_Object3D();

		// Each parsed part becomes one GL20_Object3DPart in the same order. The geometry,
		// including the index list, goes through the create helpers of the part's Data3D.
		for (int i = 0; i<parse.getTDModel().getParts().size(); i++) {
			GL20_Object3DPart object3DPart = new GL20_Object3DPart();

			// Create Vertex buffer
			object3DPart.getData3D().createVertexBuffer(parse.getTDModel().getParts().get(i).getVertices());
			// Create normal buffer
			object3DPart.getData3D().createNormalBuffer(parse.getTDModel().getParts().get(i).getNormals());
			// Create texture buffer
			object3DPart.getData3D().createTexCoordBuffer(parse.getTDModel().getParts().get(i).getTexCoords());

			// Create indice buffer
			object3DPart.getData3D().createIndiceBuffer(parse.getTDModel().getParts().get(i).getIndices());

			/*
			 * Load material data
			 */
			object3DPart.getMaterial().materialAmbientColor[0] = parse.getTDModel().getParts().get(i).getMaterial().getAmbientColor()[0];
			object3DPart.getMaterial().materialAmbientColor[1] = parse.getTDModel().getParts().get(i).getMaterial().getAmbientColor()[1];
			object3DPart.getMaterial().materialAmbientColor[2] = parse.getTDModel().getParts().get(i).getMaterial().getAmbientColor()[2];
			object3DPart.getMaterial().materialAmbientColor[3] = parse.getTDModel().getParts().get(i).getMaterial().getAmbientColor()[3];

			object3DPart.getMaterial().materialDiffuseColor[0] = parse.getTDModel().getParts().get(i).getMaterial().getDiffuseColor()[0];
			object3DPart.getMaterial().materialDiffuseColor[1] = parse.getTDModel().getParts().get(i).getMaterial().getDiffuseColor()[1];
			object3DPart.getMaterial().materialDiffuseColor[2] = parse.getTDModel().getParts().get(i).getMaterial().getDiffuseColor()[2];
			object3DPart.getMaterial().materialDiffuseColor[3] = parse.getTDModel().getParts().get(i).getMaterial().getDiffuseColor()[3];

			object3DPart.getMaterial().materialSpecularColor[0] = parse.getTDModel().getParts().get(i).getMaterial().getSpecularColor()[0];
			object3DPart.getMaterial().materialSpecularColor[1] = parse.getTDModel().getParts().get(i).getMaterial().getSpecularColor()[1];
			object3DPart.getMaterial().materialSpecularColor[2] = parse.getTDModel().getParts().get(i).getMaterial().getSpecularColor()[2];
			object3DPart.getMaterial().materialSpecularColor[3] = parse.getTDModel().getParts().get(i).getMaterial().getSpecularColor()[3];

			// Beyond the three RGBA colors, only the shine and the diffuse texture file name come
			// from the parsed material. The bump name is set to null, which the save methods later
			// write as an empty string.
			object3DPart.getMaterial().materialShine = parse.getTDModel().getParts().get(i).getMaterial().getShine();

			object3DPart.getMaterial().setTextureFileName(parse.getTDModel().getParts().get(i).getMaterial().getTextureFile());
			object3DPart.getMaterial().setTextureBumpFileName(null);

			object3D.addObject3DPart(object3DPart);
		}

		// One part is added per parsed part, so this count should match the parser's count logged
		// above.
		Log.d("MeshLoader","size "+object3D.object3DParts.size());

		return object3D;
	}


	/**
	 * Writes the non-indexed layout: version 1, the part count, then for each part the vertex,
	 * normal and texture coordinate floats, each preceded by its count, then the two texture
	 * names, the shine and the three 4-float colors. readFromAssets and readFromAssetsToObject3D
	 * read this layout; the index buffer is not written. FileOutputStream replaces any existing
	 * file of that name.
	 */
	public void saveToSDCard(String fileName, GL20_Object3D object3D) {
		FileOutputStream fos;

		try {
			// If the file cannot be opened, FileNotFoundException is printed in the outer catch
			// and nothing is written.
			fos = new FileOutputStream("/mnt/sdcard/"+fileName);

			DataOutputStream dos = new DataOutputStream(fos);

			try {
				int c, size;
				// The readers consume this version int without checking its value.
				dos.writeInt(1); // save version nr
				Log.d("MeshLoader", "Version nr: " + 1);
				dos.writeInt(object3D.getObject3DPartCount()); // save parts count
				Log.d("MeshLoader", "parts count: " + object3D.getObject3DPartCount());


				GL20_Object3DPart part;
				GL20_Material material;

				for (int i = 0; i<object3D.getObject3DPartCount(); i++) {
					part = object3D.getObject3DPart(i);

					// Save vertex buffer
					if (part.getData3D().vertexBuffer != null) {
						// capacity, not limit or remaining, sets how many floats are written, and
						// get(c) is an absolute read, so the whole buffer is saved whatever its
						// position. A buffer holding 12 xyz vertices has capacity 36 and takes 4 +
						// 36*4 = 148 bytes.
						size = part.getData3D().vertexBuffer.capacity();
					}
					else {
						// A null buffer is stored as count 0 with no data, which the readers turn
						// back into null.
						size = 0;
					}
					Log.d("MeshLoader","Vertex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().getVertexBuffer().get(c));
					}

					// Save normal buffer
					if (part.getData3D().normalBuffer != null) {
						size = part.getData3D().normalBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Normal size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().normalBuffer.get(c));
					}

					// Save texture coordinate buffer
					if (part.getData3D().texCoordBuffer != null) {
						size = part.getData3D().texCoordBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Tex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().texCoordBuffer.get(c));
					}

					material = part.getMaterial();

					// Write texture filename
					if (material.textureFileName != null) {
						// writeUTF cannot take null, so a missing name is stored as the empty
						// string, and the readers get back "" rather than null.
						dos.writeUTF(material.textureFileName);
					}
					else {
						dos.writeUTF(""); // Blank string
					}

					// Write bump texture filename
					if (material.textureBumpFileName != null) {
						dos.writeUTF(material.textureBumpFileName);
					}
					else {
						dos.writeUTF(""); // Blank string
					}

					// Write material color data
					dos.writeFloat(material.materialShine);

					// The material floats go in a fixed order (shine, then ambient, diffuse and
					// specular RGBA), and the readers must consume them in that order. Each color
					// array needs at least 4 entries.
					dos.writeFloat(material.materialAmbientColor[0]);
					dos.writeFloat(material.materialAmbientColor[1]);
					dos.writeFloat(material.materialAmbientColor[2]);
					dos.writeFloat(material.materialAmbientColor[3]);

					dos.writeFloat(material.materialDiffuseColor[0]);
					dos.writeFloat(material.materialDiffuseColor[1]);
					dos.writeFloat(material.materialDiffuseColor[2]);
					dos.writeFloat(material.materialDiffuseColor[3]);

					dos.writeFloat(material.materialSpecularColor[0]);
					dos.writeFloat(material.materialSpecularColor[1]);
					dos.writeFloat(material.materialSpecularColor[2]);
					dos.writeFloat(material.materialSpecularColor[3]);
				}

				// Closing dos flushes it and closes fos beneath it, so the success path needs no
				// separate fos.close.
				dos.close();

			} catch (IOException ex) {
				ex.printStackTrace();
				// close the file that the failed write left open
				try {
					// Reached only when a write throws. It releases the file handle, and the file
					// keeps whatever was written before the failure.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Same layout as saveToSDCard with one addition: after the texture coordinates, each part
	 * stores its index count and the indices as 2-byte shorts. Only
	 * readFromAssetsToObject3DIndexed reads this layout; the non-indexed readers expect the
	 * texture name right after the texture coordinates.
	 */
	public void saveToSDCardIndexed(String fileName, GL20_Object3D object3D) {
		FileOutputStream fos;

		try {
			fos = new FileOutputStream("/mnt/sdcard/"+fileName);

			DataOutputStream dos = new DataOutputStream(fos);

			try {
				int c, size;
				dos.writeInt(1); // save version nr
				Log.d("MeshLoader", "Version nr: " + 1);
				dos.writeInt(object3D.getObject3DPartCount()); // save parts count
				Log.d("MeshLoader", "parts count: " + object3D.getObject3DPartCount());


				GL20_Object3DPart part;
				GL20_Material material;

				for (int i = 0; i<object3D.getObject3DPartCount(); i++) {
					part = object3D.getObject3DPart(i);

					// Save vertex buffer
					if (part.getData3D().vertexBuffer != null) {
						size = part.getData3D().vertexBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Vertex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().getVertexBuffer().get(c));
					}

					// Save normal buffer
					if (part.getData3D().normalBuffer != null) {
						size = part.getData3D().normalBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Normal size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().normalBuffer.get(c));
					}

					// Save texture coordinate buffer
					if (part.getData3D().texCoordBuffer != null) {
						size = part.getData3D().texCoordBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Tex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getData3D().texCoordBuffer.get(c));
					}

					// Save indice buffer
					if (part.getData3D().indiceBuffer != null) {
						// The index count is the ShortBuffer capacity, and each index is written
						// with writeShort, so 6 indices add 4 + 6*2 = 16 bytes.
						size = part.getData3D().indiceBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Indice size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeShort(part.getData3D().indiceBuffer.get(c));
					}

					material = part.getMaterial();

					// Write texture filename
					if (material.textureFileName != null) {
						dos.writeUTF(material.textureFileName);
					}
					else {
						dos.writeUTF(""); // Blank string
					}

					// Write bump texture filename
					if (material.textureBumpFileName != null) {
						dos.writeUTF(material.textureBumpFileName);
					}
					else {
						dos.writeUTF(""); // Blank string
					}

					// Write material color data
					dos.writeFloat(material.materialShine);

					dos.writeFloat(material.materialAmbientColor[0]);
					dos.writeFloat(material.materialAmbientColor[1]);
					dos.writeFloat(material.materialAmbientColor[2]);
					dos.writeFloat(material.materialAmbientColor[3]);

					dos.writeFloat(material.materialDiffuseColor[0]);
					dos.writeFloat(material.materialDiffuseColor[1]);
					dos.writeFloat(material.materialDiffuseColor[2]);
					dos.writeFloat(material.materialDiffuseColor[3]);

					dos.writeFloat(material.materialSpecularColor[0]);
					dos.writeFloat(material.materialSpecularColor[1]);
					dos.writeFloat(material.materialSpecularColor[2]);
					dos.writeFloat(material.materialSpecularColor[3]);
				}

				// On success this also closes fos beneath dos.
				dos.close();

			} catch (IOException ex) {
				ex.printStackTrace();
				// close the file that the failed write left open
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Reads the non-indexed layout from the app's assets into a GL20_Object3D, one
	 * GL20_Object3DPart per stored part in file order. A read error ends the loop, and the object
	 * is returned with the parts read so far. An asset that cannot be opened yields an object with
	 * no parts added here.
	 */
	public GL20_Object3D readFromAssets(Context context, String fileNamePath) {

		BufferedInputStream bis = null;
		InputStream in = null;
		DataInputStream dis = null;

		GL20_Object3D object3D = new GL20_Object3D();

		try {
			in = context.getAssets().open(fileNamePath);
			Log.d("MeshLoader","Filename: "+fileNamePath);
			bis = new BufferedInputStream(in);
			dis = new DataInputStream(bis);

			try {
				int c, size;
				GL20_Object3DPart part;
				GL20_Material material;

				// The version number is read only to move past it.
				dis.readInt(); // version nr
				// partscount comes straight from the file. If the file holds fewer parts,
				// readFloat or readInt hits end of file, and the EOFException (an IOException)
				// ends the loop with a partial result.
				int partscount = dis.readInt(); // parts count
				Log.d("MeshLoader","partscount =="+partscount);

				for (int i = 0; i<partscount; i++) {
					part = new GL20_Object3DPart();

					size = dis.readInt(); // Read vertexBuffer capacity
					Log.d("MeshLoader","vertexBuffer =="+size);

					// Read vertexBuffer data
					if (size > 0) {
						// Counts are in floats, so the byte size is size*4: 36 floats need 144
						// bytes. The in-memory buffer uses native byte order, while readFloat
						// decodes the big-endian values written by DataOutputStream, so the file
						// reads the same on any device.
						part.getData3D().vertexBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.getData3D().vertexBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.getData3D().vertexBuffer.put(dis.readFloat());
						}
					}
					else {
						// A count of 0, or a negative one, leaves the buffer null.
						part.getData3D().vertexBuffer = null;
					}

					// Read normalBuffer data
					size = dis.readInt(); // Read normalBuffer capacity
					Log.d("MeshLoader","normalBuffer =="+size);

					// Read normalBuffer data
					if (size > 0) {
						part.getData3D().normalBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.getData3D().normalBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.getData3D().normalBuffer.put(dis.readFloat());
						}
					}
					else {
						part.getData3D().normalBuffer = null;
					}

					// Read textureBuffer data
					size = dis.readInt(); //  Read texCoordBuffer capacity
					Log.d("MeshLoader","texCoordBuffer =="+size);

					// Read textureBuffer data
					if (size > 0) {
						part.getData3D().texCoordBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.getData3D().texCoordBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.getData3D().texCoordBuffer.put(dis.readFloat());
						}
					}
					else {
						part.getData3D().texCoordBuffer = null;
					}

					material = part.getMaterial();

					// Read texture name
					material.textureFileName = dis.readUTF();
					// Read bump texture name
					material.textureBumpFileName = dis.readUTF();

					material.materialShine = dis.readFloat();

					material.materialAmbientColor[0] = dis.readFloat();
					material.materialAmbientColor[1] = dis.readFloat();
					material.materialAmbientColor[2] = dis.readFloat();
					material.materialAmbientColor[3] = dis.readFloat();

					material.materialDiffuseColor[0] = dis.readFloat();
					material.materialDiffuseColor[1] = dis.readFloat();
					material.materialDiffuseColor[2] = dis.readFloat();
					material.materialDiffuseColor[3] = dis.readFloat();

					material.materialSpecularColor[0] = dis.readFloat();
					material.materialSpecularColor[1] = dis.readFloat();
					material.materialSpecularColor[2] = dis.readFloat();
					material.materialSpecularColor[3] = dis.readFloat();

					// The part is added only after all of its fields are read, so a read error
					// part way leaves that part out.
					object3D.addObject3DPart(part);

					// Requests a garbage collection after each part; the runtime treats this only
					// as a hint.
					System.gc();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();

		} finally { 
			// close the streams
			try {
				// Closes whichever streams were created; if the asset failed to open, all three
				// are still null and nothing is closed.
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return object3D;
	}


	/**
	 * Reads fileNamePath plus .mtl and then fileNamePath plus .obj from the assets, and builds an
	 * Object3D whose parts hold unindexed triangle lists. Each o line starts a new part, and v, vt
	 * and vn values accumulate in file-wide lists. Each f line copies the referenced values into
	 * the current part's lists, so a vertex shared by several faces is duplicated once per use.
	 */
	public Object3D readOBJ_To_Object3D(Context context, String fileNamePath) {

		// Holds one newmtl block from the .mtl file. Its colors are RGB only (3 floats), unlike
		// the 4-float RGBA arrays of the part materials.
		class material {
			String name = "";

			// Shininess
			float Ns = 0.0f;
			// Ambient color (R,G,B)
			float[] Ka = new float[3]; 
			// Diffuse color (R,G,B)
			float[] Kd = new float[3];
			// Specular color (R,G,B)
			float[] Ks = new float[3]; 
			// Optical density (refractive index).
			float Ni = 0.0f; 
			/**
			 * Value of the MTL d line, the dissolve factor.
			 */
			float d = 0.0f;
			String mapKd = "";
		};
		// Entries are appended on newmtl, and each later property line writes into the last entry.
		// A property line before the first newmtl therefore calls get(-1), which throws.
		Vector<material> matList = new Vector<material>();

		// Records each o line's name and the usemtl that follows it; usemtl writes into the last
		// entry, so it must come after an o line.
		class data {
			String name = "";
			String usemtl = "";
		};
		Vector<data> datalist = new Vector<data>();

		// Vertex data
		Vector<Float> vertices = new Vector<Float>();
		Vector<Float> normals = new Vector<Float>();
		Vector<Float> texcoords = new Vector<Float>();

		// The all lists hold every v, vt and vn value in file order, flattened to 3, 2 and 3
		// floats per entry, because OBJ face indices count across the whole file, not per object.
		// They are never cleared, while vertices, normals and texcoords are cleared each time a
		// part is stored.
		Vector<Float> allvertices = new Vector<Float>();
		Vector<Float> allnormals = new Vector<Float>();
		Vector<Float> alltexturecoords = new Vector<Float>();

		BufferedInputStream bis = null;
		InputStream in = null;
		DataInputStream dis = null;
		String line;
		String[] words;

		Object3D obj3D = new Object3D();


		/*
		 * Read material data
		 */
		try {
			in = context.getAssets().open(fileNamePath+".mtl");
			Log.d("MeshLoader","Filename: "+fileNamePath);
			bis = new BufferedInputStream(in);
			dis = new DataInputStream(bis);

			try {
				while ((line = dis.readLine()) != null) {
					Log.d("MeshLoader","line: "+line);

					// Splitting on a single space takes tokens by position. Two spaces in a row
					// produce an empty token and shift the values, and a blank line gives words[0]
					// equal to "", which matches no keyword.
					words = line.split(" ");

					// The keyword tests are separate ifs, but a line's first token can match at
					// most one of them. The comparison ignores case, so NEWMTL matches as well.
					if (words[0].compareToIgnoreCase("newmtl") == 0) {
						matList.add(new material());
						matList.get(matList.size()-1).name = words[1];

						Log.d("MeshLoader","newmtl: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("Ns") == 0) {
						// Float.valueOf throws NumberFormatException on a malformed number. That
						// is not an IOException, so it is not caught here and leaves the method
						// after the finally block runs.
						matList.get(matList.size()-1).Ns = Float.valueOf(words[1]);

						Log.d("MeshLoader","Ns: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("Ka") == 0) {
						matList.get(matList.size()-1).Ka[0] = Float.valueOf(words[1]);
						matList.get(matList.size()-1).Ka[1] = Float.valueOf(words[2]);
						matList.get(matList.size()-1).Ka[2] = Float.valueOf(words[3]);	

						Log.d("MeshLoader","Ka: "+words[1]+":"+words[2]+":"+words[3]);
					}

					if (words[0].compareToIgnoreCase("Kd") == 0) {
						matList.get(matList.size()-1).Kd[0] = Float.valueOf(words[1]);
						matList.get(matList.size()-1).Kd[1] = Float.valueOf(words[2]);
						matList.get(matList.size()-1).Kd[2] = Float.valueOf(words[3]);	

						Log.d("MeshLoader","Kd: "+words[1]+":"+words[2]+":"+words[3]);
					}

					if (words[0].compareToIgnoreCase("Ks") == 0) {
						matList.get(matList.size()-1).Ks[0] = Float.valueOf(words[1]);
						matList.get(matList.size()-1).Ks[1] = Float.valueOf(words[2]);
						matList.get(matList.size()-1).Ks[2] = Float.valueOf(words[3]);	

						Log.d("MeshLoader","Ks: "+words[1]+":"+words[2]+":"+words[3]);
					}

					if (words[0].compareToIgnoreCase("Ni") == 0) {
						matList.get(matList.size()-1).Ni = Float.valueOf(words[1]);

						Log.d("MeshLoader","Ni: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("d") == 0) {
						matList.get(matList.size()-1).d = Float.valueOf(words[1]);

						Log.d("MeshLoader","d: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("map_Kd") == 0) {
						matList.get(matList.size()-1).mapKd = words[1];

						Log.d("MeshLoader","map_Kd: "+words[1]);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();

		} finally { 
			// close the streams
			try {
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}


		// hasFace records whether any f line has been read since the last o line. An o line stores
		// a part only in that case, so objects without faces produce no part.
		boolean hasFace = false;
		// Starts from an empty part list, so the result holds only the parts built below.
		obj3D.parts.clear();

		/*
		 * Read object data
		 */
		try {
			in = context.getAssets().open(fileNamePath+".obj");
			Log.d("MeshLoader","Filename: "+fileNamePath);
			bis = new BufferedInputStream(in);
			dis = new DataInputStream(bis);

			try {
				while ((line = dis.readLine()) != null) {

					Log.d("MeshLoader","line: "+line);

					words = line.split(" ");

					if (words[0].compareToIgnoreCase("o") == 0) {

						// Before a new object starts, the previous object's collected triangles
						// become a part, and the per-object lists are cleared.
						if (hasFace) {
							// Store the found data to an object3DPart
							Object3DPart obj3Dpart = new Object3DPart(context);

							// Create vertex buffer
							if (vertices.size() > 0) {	
								// Each buffer is created only when its list has data. A model
								// without vt or vn lines gives parts whose texture or normal
								// buffer is left as the Object3DPart constructor set it.
								obj3Dpart.createVertexBuffer(vertices);
							}

							// Create normal buffer
							if (normals.size() > 0) {
								obj3Dpart.createNormalBuffer(normals);
							}

							// Create texCoord buffer
							if (texcoords.size() > 0) {

								obj3Dpart.createTexCoordBuffer(texcoords);
							}

							// Add new object3D part to object3D
							obj3D.parts.add(obj3Dpart);

							// Clear all buffers entries
							normals.clear();
							vertices.clear();
							texcoords.clear();

							Log.d("MeshPart","new part");
						}
						// Reset after every o line, whether or not a part was stored.
						hasFace = false;

						datalist.add(new data());
						datalist.get(datalist.size()-1).name = words[1];

						Log.d("MeshLoader","o: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("v") == 0) {
						allvertices.add(Float.valueOf(words[1]));
						allvertices.add(Float.valueOf(words[2]));
						allvertices.add(Float.valueOf(words[3]));
					}

					if (words[0].compareToIgnoreCase("vt") == 0) {
						alltexturecoords.add(Float.valueOf(words[1]));
						// The v coordinate is flipped as 1 - v, so 0.25 is stored as 0.75 and 1.0
						// as 0.0.
						alltexturecoords.add(1.0f-Float.valueOf(words[2]));
					}

					if (words[0].compareToIgnoreCase("vn") == 0) {
						allnormals.add(Float.valueOf(words[1]));
						allnormals.add(Float.valueOf(words[2]));
						allnormals.add(Float.valueOf(words[3]));
					}

					if (words[0].compareToIgnoreCase("usemtl") == 0) {

						datalist.get(datalist.size()-1).usemtl = words[1];
						Log.d("MeshLoader","usemtl: "+words[1]);
					}

					if (words[0].compareToIgnoreCase("f") == 0) {
						hasFace = true;


						int vi=0,ti=0,ni=0;
						String[] indice_decomp;

						Log.d("MeshPart","f");

						// Only the first three vertices of each f line are used, so faces must
						// already be triangles. For a quad f 1 2 3 4 the fourth vertex is dropped,
						// and a line with fewer than three vertices throws
						// ArrayIndexOutOfBoundsException.
						for (int i = 1; i<4; i++) { // 1-3
							// A vertex token is v, v/t, v//n or v/t/n. For v//n the split gives an
							// empty middle string, which is why each lookup checks both length and
							// isEmpty.
							indice_decomp = words[i].split("/");

							for (int h = 0; h<indice_decomp.length; h++) {
								Log.d("MeshLoader",indice_decomp[h]+":");
							}

							if (!indice_decomp[0].isEmpty()) {
								vi = Integer.valueOf(indice_decomp[0]);
								// OBJ indices start at 1, so 1 is subtracted before they become
								// flattened offsets. For f 2/1/3, the vertex reads allvertices 3
								// to 5, the texture coordinate alltexturecoords 0 to 1 and the
								// normal allnormals 6 to 8. A negative index gives a negative
								// offset, and get throws.
								vi -= 1;

								vertices.add(allvertices.get(vi*3+0));
								vertices.add(allvertices.get(vi*3+1));
								vertices.add(allvertices.get(vi*3+2));

							}

							// Normals and texture coordinates go into separate lists, so their
							// order within one vertex does not matter. Every face vertex must
							// supply the same set of attributes, though, or the lists fall out of
							// step with the vertices list.
							if (indice_decomp.length > 2 && !indice_decomp[2].isEmpty()) {
								ni = Integer.valueOf(indice_decomp[2]);
								ni -= 1;

								normals.add(allnormals.get(ni*3+0));
								normals.add(allnormals.get(ni*3+1));
								normals.add(allnormals.get(ni*3+2));
							}

							if (indice_decomp.length > 1 && !indice_decomp[1].isEmpty()) {
								ti = Integer.valueOf(indice_decomp[1]);
								ti -= 1;

								texcoords.add(alltexturecoords.get(ti*2));
								texcoords.add(alltexturecoords.get(ti*2+1));
							}
						}


						Log.d("MeshLoader","---");
					}
				}
				// End of while ((line = dis.readLine()) != null)

				if (hasFace) {
					// Store the found data to an object3DPart
					Object3DPart obj3Dpart = new Object3DPart(context);

					// Create vertex buffer
					if (vertices.size() > 0) {	
						// This block repeats the o-line flush for the last object, since no later
						// o line is left to trigger it.
						obj3Dpart.createVertexBuffer(vertices);
					}

					// Create normal buffer
					if (normals.size() > 0) {
						obj3Dpart.createNormalBuffer(normals);
					}

					// Create texCoord buffer
					if (texcoords.size() > 0) {

						obj3Dpart.createTexCoordBuffer(texcoords);
					}

					// Add new object3D part to object3D
					obj3D.parts.add(obj3Dpart);

					// Clear all buffers entries
					normals.clear();
					vertices.clear();
					texcoords.clear();

					Log.d("MeshPart","new part");
				}

				Log.d("MeshLoader","Finished");

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();

		} finally { 
			// close the streams
			try {
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// If the .mtl asset is missing, its IOException is printed and the .obj is still parsed.
		// If the .obj is missing, the object comes back with no parts.
		return obj3D;
	}


	/**
	 * Writes an Object3D in the same non-indexed layout as saveToSDCard, taking the shine and
	 * colors from the part itself. Both texture name fields are always written as empty strings,
	 * so readFromAssetsToObject3D gives textureID entries 0 and 1 empty names.
	 */
	public void saveObject3DToSDCard(String fileName, Object3D object3D) {
		FileOutputStream fos;

		try {
			fos = new FileOutputStream("/mnt/sdcard/"+fileName);

			DataOutputStream dos = new DataOutputStream(fos);

			try {
				int c, size;
				dos.writeInt(1); // save version nr
				Log.d("MeshLoader", "Version nr: " + 1);
				dos.writeInt(object3D.parts.size()); // save parts count
				Log.d("MeshLoader", "parts count: " + object3D.parts.size());


				Object3DPart part;

				for (int i = 0; i<object3D.parts.size(); i++) {
					part = object3D.parts.get(i);

					// Save vertex buffer
					if (part.vertexBuffer != null) {
						size = part.vertexBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Vertex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.getVertexBuffer().get(c));
					}

					// Save normal buffer
					if (part.normalBuffer != null) {
						size = part.normalBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Normal size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.normalBuffer.get(c));
					}

					// Save texture coordinate buffer
					if (part.texCoordBuffer != null) {
						size = part.texCoordBuffer.capacity();
					}
					else {
						size = 0;
					}
					Log.d("MeshLoader","Tex size: "+size);
					dos.writeInt(size);

					for (c = 0; c < size; c++) {
						dos.writeFloat(part.texCoordBuffer.get(c));
					}

					// Write texture filename
					dos.writeUTF(""); // Blank string
					// Write bump texture filename
					dos.writeUTF(""); // Blank string

					// Write material color data
					dos.writeFloat(part.materialShine);

					dos.writeFloat(part.materialAmbientColor[0]);
					dos.writeFloat(part.materialAmbientColor[1]);
					dos.writeFloat(part.materialAmbientColor[2]);
					dos.writeFloat(part.materialAmbientColor[3]);

					dos.writeFloat(part.materialDiffuseColor[0]);
					dos.writeFloat(part.materialDiffuseColor[1]);
					dos.writeFloat(part.materialDiffuseColor[2]);
					dos.writeFloat(part.materialDiffuseColor[3]);

					dos.writeFloat(part.materialSpecularColor[0]);
					dos.writeFloat(part.materialSpecularColor[1]);
					dos.writeFloat(part.materialSpecularColor[2]);
					dos.writeFloat(part.materialSpecularColor[3]);
				}

				// Also closes fos beneath dos on the success path.
				dos.close();

			} catch (IOException ex) {
				ex.printStackTrace();
				// close the file that the failed write left open
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the non-indexed layout into an Object3D, filling each Object3DPart's float buffers
	 * directly and leaving indiceBuffer as the constructor set it. The two stored names go into
	 * textureID entries 0 and 1, so each part must start with at least two textureID entries.
	 */
	public Object3D readFromAssetsToObject3D(Context context, String fileNamePath) {

		BufferedInputStream bis = null;
		InputStream in = null;
		DataInputStream dis = null;

		Object3D object3D = new Object3D();

		try {
			in = context.getAssets().open(fileNamePath);
			Log.d("MeshLoader","Filename: "+fileNamePath);
			bis = new BufferedInputStream(in);
			dis = new DataInputStream(bis);

			try {
				int c, size;
				Object3DPart part;

				dis.readInt(); // version nr
				int partscount = dis.readInt(); // parts count
				Log.d("MeshLoader","partscount =="+partscount);

				// Removes whatever parts the new Object3D starts with, so the result holds only
				// the parts read from the file.
				object3D.parts.clear();

				for (int i = 0; i<partscount; i++) {
					part = new Object3DPart(context);

					size = dis.readInt(); // Read vertexBuffer capacity
					Log.d("MeshLoader","vertexBuffer =="+size);

					// Read vertexBuffer data
					if (size > 0) {
						// Same allocation rule as readFromAssets: size floats take size*4 bytes of
						// direct, native-order memory.
						part.vertexBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.vertexBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.vertexBuffer.put(dis.readFloat());
						}
					}
					else {
						part.vertexBuffer = null;
					}

					// Read normalBuffer data
					size = dis.readInt(); // Read normalBuffer capacity
					Log.d("MeshLoader","normalBuffer =="+size);

					// Read normalBuffer data
					if (size > 0) {
						part.normalBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.normalBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.normalBuffer.put(dis.readFloat());
						}
					}
					else {
						part.normalBuffer = null;
					}

					// Read textureBuffer data
					size = dis.readInt(); //  Read texCoordBuffer capacity
					Log.d("MeshLoader","texCoordBuffer =="+size);

					// Read textureBuffer data
					if (size > 0) {
						part.texCoordBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.texCoordBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.texCoordBuffer.put(dis.readFloat());
						}
					}
					else {
						part.texCoordBuffer = null;
					}

					// Read texture name
					part.textureID.get(0).setTextureFileName(dis.readUTF());
					// Both texture entries get their load flag set to false, including when the
					// stored name is the empty string written for a missing texture.
					part.textureID.get(0).setIsToLoadTexture(false);
					// Read bump texture/normalMap name
					part.textureID.get(1).setTextureFileName(dis.readUTF());
					part.textureID.get(1).setIsToLoadTexture(false);

					part.materialShine = dis.readFloat();

					part.materialAmbientColor[0] = dis.readFloat();
					part.materialAmbientColor[1] = dis.readFloat();
					part.materialAmbientColor[2] = dis.readFloat();
					part.materialAmbientColor[3] = dis.readFloat();

					part.materialDiffuseColor[0] = dis.readFloat();
					part.materialDiffuseColor[1] = dis.readFloat();
					part.materialDiffuseColor[2] = dis.readFloat();
					part.materialDiffuseColor[3] = dis.readFloat();

					part.materialSpecularColor[0] = dis.readFloat();
					part.materialSpecularColor[1] = dis.readFloat();
					part.materialSpecularColor[2] = dis.readFloat();
					part.materialSpecularColor[3] = dis.readFloat();

					// The result ends up with partscount parts unless a read fails part way.
					object3D.addPart(part);

					System.gc();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();

		} finally { 
			// close the streams
			try {
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return object3D;
	}


	/**
	 * Reads the layout written by saveToSDCardIndexed: the same fields as
	 * readFromAssetsToObject3D, plus an index count and that many shorts after each part's texture
	 * coordinates.
	 */
	public Object3D readFromAssetsToObject3DIndexed(Context context, String fileNamePath) {

		BufferedInputStream bis = null;
		InputStream in = null;
		DataInputStream dis = null;

		Object3D object3D = new Object3D();

		try {
			in = context.getAssets().open(fileNamePath);
			Log.d("MeshLoader","Filename:"+fileNamePath);
			bis = new BufferedInputStream(in);
			dis = new DataInputStream(bis);

			try {
				int c, size;
				Object3DPart part;

				dis.readInt(); // version nr
				int partscount = dis.readInt(); // parts count
				Log.d("MeshLoader","partscount =="+partscount);

				for (int i = 0; i<partscount; i++) {
					part = new Object3DPart(context);

					size = dis.readInt(); // Read vertexBuffer capacity
					Log.d("MeshLoader","vertexBuffer =="+size);

					// Read vertexBuffer data
					if (size > 0) {
						part.vertexBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.vertexBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.vertexBuffer.put(dis.readFloat());
						}
					}
					else {
						part.vertexBuffer = null;
					}

					// Read normalBuffer data
					size = dis.readInt(); // Read normalBuffer capacity
					Log.d("MeshLoader","normalBuffer =="+size);

					// Read normalBuffer data
					if (size > 0) {
						part.normalBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.normalBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.normalBuffer.put(dis.readFloat());
						}
					}
					else {
						part.normalBuffer = null;
					}

					// Read textureBuffer data
					size = dis.readInt(); //  Read texCoordBuffer capacity
					Log.d("MeshLoader","texCoordBuffer =="+size);

					// Read textureBuffer data
					if (size > 0) {
						part.texCoordBuffer = ByteBuffer.allocateDirect(size*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
						part.texCoordBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.texCoordBuffer.put(dis.readFloat());
						}
					}
					else {
						part.texCoordBuffer = null;
					}

					// Read indiceBuffer data
					size = dis.readInt(); //  Read indiceCoordBuffer capacity
					Log.d("MeshLoader","indiceCoordBuffer =="+size);

					// Read indiceBuffer data
					if (size > 0) {
						// Indices take 2 bytes each, so the allocation is size*2; 6 indices need
						// 12 bytes. The values are 16-bit, and Java reads those above 32767 as
						// negative shorts, the same bits that writeShort stored.
						part.indiceBuffer = ByteBuffer.allocateDirect(size*2).order(ByteOrder.nativeOrder()).asShortBuffer();
						part.indiceBuffer.position(0);

						for (c = 0; c < size;c++) { 
							part.indiceBuffer.put(dis.readShort());
						}
					}
					else {
						part.indiceBuffer = null;
					}

					// Read texture name
					part.textureID.get(0).setTextureFileName(dis.readUTF());
					part.textureID.get(0).setIsToLoadTexture(false);
					// Read bump texture/normalMap name
					part.textureID.get(1).setTextureFileName(dis.readUTF());
					part.textureID.get(1).setIsToLoadTexture(false);

					part.materialShine = dis.readFloat();

					part.materialAmbientColor[0] = dis.readFloat();
					part.materialAmbientColor[1] = dis.readFloat();
					part.materialAmbientColor[2] = dis.readFloat();
					part.materialAmbientColor[3] = dis.readFloat();

					part.materialDiffuseColor[0] = dis.readFloat();
					part.materialDiffuseColor[1] = dis.readFloat();
					part.materialDiffuseColor[2] = dis.readFloat();
					part.materialDiffuseColor[3] = dis.readFloat();

					part.materialSpecularColor[0] = dis.readFloat();
					part.materialSpecularColor[1] = dis.readFloat();
					part.materialSpecularColor[2] = dis.readFloat();
					part.materialSpecularColor[3] = dis.readFloat();

					object3D.addPart(part);

					System.gc();
				}

			} catch (IOException ex) {
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();

		} finally { 
			// close the streams
			try {
				if (in != null) {
					in.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// An open failure or a read error still returns the object, possibly with fewer parts than
		// the file declares.
		return object3D;
	}


}
