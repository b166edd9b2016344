/*
 * Round-trips the handler's binary mesh formats and checks its OBJ loaders and object-wrapping
 * helpers against small assets in the mesh folder. Each save test reads an asset and checks the
 * buffers and material values it yields. It then saves the object to /mnt/sdcard and compares that
 * file byte for byte with the asset, so reading and writing must lose nothing. The floats and
 * shorts helpers copy buffers by absolute index over their whole capacity, so no check depends on
 * where a reader left a buffer's position.
 */
package com.melbelio.GL20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The .mesh files in src/test/assets/mesh/ were written once by the savers themselves; each
 * round trip reads one, checks it, saves it again and expects the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshFileHandlerTest {
	/**
	 * The Robolectric application context; its asset manager serves the files the readers open by
	 * paths relative to the assets root.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new test instance for each test method, so no handler state carries over from
	 * one test to the next.
	 */
	private final MeshFileHandler handler = new MeshFileHandler();

	@Test
	public void readFromAssetsToObject3DReadsWhatSaveObject3DToSDCardWrote() throws IOException {
		// Readers take a path under the assets root, while the save methods take a bare file name.
		Object3D obj = handler.readFromAssetsToObject3D(ctx, "mesh/mft_object3d.mesh");
		assertEquals(2, obj.parts.size());
		Object3DPart p = obj.parts.get(0);
		// A delta of 0 demands exact floats: the asset holds the values the saver wrote, and
		// reading must return them unchanged.
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0}, floats(p.vertexBuffer), 0);
		assertArrayEquals(new float[] {0,0,1, 0,0,1, 0,0,1}, floats(p.normalBuffer), 0);
		assertArrayEquals(new float[] {0,0, 1,0, 0,1}, floats(p.texCoordBuffer), 0);
		assertEquals(20, p.materialShine, 0);
		assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 1}, p.materialAmbientColor, 0);
		assertArrayEquals(new float[] {0.4f, 0.5f, 0.6f, 1}, p.materialDiffuseColor, 0);
		assertArrayEquals(new float[] {0.7f, 0.8f, 0.9f, 1}, p.materialSpecularColor, 0);
		// Counts of 0 read back as null buffers.
		assertArrayEquals(new float[] {0,0,1, 1,0,1, 0,1,1}, floats(obj.parts.get(1).vertexBuffer), 0);
		assertNull(obj.parts.get(1).normalBuffer);
		assertNull(obj.parts.get(1).texCoordBuffer);

		// The saver gets only a name, and assertSavedCopyOfAsset looks for it under /mnt/sdcard.
		// The second part's null normal and texture buffers have to be written again as the same
		// zero counts.
		handler.saveObject3DToSDCard("mft_object3d.mesh", obj);
		assertSavedCopyOfAsset("mft_object3d.mesh");
	}

	@Test
	public void readFromAssetsReadsWhatSaveToSDCardWrote() throws IOException {
		// Unlike the Object3D readers, this one returns a GL20_Object3D whose parts keep geometry
		// in a GL20_Data3D and textures and colours in a GL20_Material.
		GL20_Object3D obj = handler.readFromAssets(ctx, "mesh/mft_gl20.mesh");
		assertEquals(2, obj.getObject3DPartCount());
		GL20_Data3D d = obj.getObject3DPart(0).getData3D();
		GL20_Material m = obj.getObject3DPart(0).getMaterial();
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0}, floats(d.vertexBuffer), 0);
		assertArrayEquals(new float[] {0,0, 1,0, 0,1}, floats(d.texCoordBuffer), 0);
		assertEquals("tex.png", m.textureFileName);
		assertEquals(30, m.materialShine, 0);
		// The fourth diffuse component, 0.5 here, is stored and read like the other three.
		assertArrayEquals(new float[] {0.4f, 0.5f, 0.6f, 0.5f}, m.materialDiffuseColor, 0);
		GL20_Object3DPart second = obj.getObject3DPart(1);
		assertNull(second.getData3D().normalBuffer);
		assertNull(second.getData3D().texCoordBuffer);
		// A null name was saved as "".
		assertEquals("", second.getMaterial().textureFileName);
		assertEquals("", second.getMaterial().textureBumpFileName);

		// Saving the "" names again must reproduce the asset's bytes, so an empty name and a null
		// one are written the same way.
		handler.saveToSDCard("mft_gl20.mesh", obj);
		assertSavedCopyOfAsset("mft_gl20.mesh");
	}

	@Test
	public void readFromAssetsToObject3DIndexedReadsWhatSaveToSDCardIndexedWrote() throws IOException {
		// The indexed reader adds an index buffer and keeps the texture name in the part's first
		// texture slot.
		Object3D obj = handler.readFromAssetsToObject3DIndexed(ctx, "mesh/mft_indexed.mesh");
		assertEquals(1, obj.parts.size());
		Object3DPart p = obj.parts.get(0);
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0, 1,1,0}, floats(p.vertexBuffer), 0);
		assertNull(p.normalBuffer);
		assertArrayEquals(new float[] {0,1, 1,1, 0,0, 1,0}, floats(p.texCoordBuffer), 0);
		// Two triangles over four vertices share vertices 1 and 2, so the quad needs 4 vertices
		// instead of 6.
		assertArrayEquals(new short[] {0,1,2, 2,1,3}, shorts(p.indiceBuffer));
		assertEquals("quad.png", p.textureID.get(0).getTextureFileName());
		// Reading records the file name without marking the slot for loading.
		assertFalse(p.textureID.get(0).isToLoadTexture());
		assertEquals(5, p.materialShine, 0);

		// saveToSDCardIndexed takes a GL20_Object3D, so toGL20 first moves the buffers, the slot-0
		// texture name and the material values across.
		handler.saveToSDCardIndexed("mft_indexed.mesh", toGL20(obj));
		assertSavedCopyOfAsset("mft_indexed.mesh");
	}

	@Test
	public void readOBJ_To_Object3DBuildsOneNonIndexedPartPerObject() {
		// This reader is given the asset name without ".obj", while loadObjAssetFileToObject3D is
		// given it with the extension.
		Object3D obj = handler.readOBJ_To_Object3D(ctx, "mesh/mft_tri");
		assertEquals(2, obj.parts.size());
		Object3DPart a = obj.parts.get(0);
		// The part has no index buffer to reuse corners, so two triangles give six vertices, 18
		// floats, even where corners repeat.
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0, 0,1,0, 1,0,0, 1,1,0}, floats(a.vertexBuffer), 0);
		assertArrayEquals(new float[] {0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1}, floats(a.normalBuffer), 0);
		// V is flipped: "vt 0 0.25" gives 0, 0.75.
		assertArrayEquals(new float[] {0,0.75f, 1,1, 0,0.75f, 0,0.75f, 1,1, 1,1}, floats(a.texCoordBuffer), 0);
		// Object B: "v//n" corners, indices counted from the start of the file.
		Object3DPart b = obj.parts.get(1);
		assertArrayEquals(new float[] {1,0,0, 0,1,0, 1,1,0}, floats(b.vertexBuffer), 0);
		assertArrayEquals(new float[] {1,0,0, 1,0,0, 1,0,0}, floats(b.normalBuffer), 0);
		// Corners written as "v//n" carry no texture index, so the part gets no texture buffer at
		// all rather than one filled with zeros.
		assertNull(b.texCoordBuffer);
	}

	@Test
	public void loadObjAssetFileToObject3DGivesEachFaceCornerItsVertexPerUsemtl() {
		// This loader makes one part per usemtl and gives every part an index buffer.
		GL20_Object3D obj = handler.loadObjAssetFileToObject3D(ctx, "mesh/mft_tri.obj");
		assertEquals(2, obj.getObject3DPartCount());
		GL20_Data3D red = obj.getObject3DPart(0).getData3D();
		// The two faces share two corners; each face still has its own three vertices.
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0, 0,1,0, 1,0,0, 1,1,0}, floats(red.vertexBuffer), 0);
		assertArrayEquals(new float[] {0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1, 0,0,1}, floats(red.normalBuffer), 0);
		assertArrayEquals(new float[] {0,0.75f, 1,1, 0,0.75f, 0,0.75f, 1,1, 1,1}, floats(red.texCoordBuffer), 0);
		// Every corner has its own vertex, so the indices simply count 0 to 5.
		assertArrayEquals(new short[] {0,1,2, 3,4,5}, shorts(red.indiceBuffer));
		GL20_Material m = obj.getObject3DPart(0).getMaterial();
		// The fourth component of each colour is the .mtl's "d".
		assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.5f}, m.materialAmbientColor, 0);
		assertArrayEquals(new float[] {1, 0, 0, 0.5f}, m.materialDiffuseColor, 0);
		assertArrayEquals(new float[] {0.5f, 0.5f, 0.5f, 0.5f}, m.materialSpecularColor, 0);
		assertEquals(10, m.materialShine, 0);
		// The texture is looked up in the folder of the .mtl.
		assertEquals("mesh/red.png", m.textureFileName);
		// The texture is only queued here; the flag stays set until loadTextures runs for the
		// part.
		assertTrue(m.isToLoadTexture());
		assertNull(m.textureBumpFileName);
		// object3DToSprite wraps obj in one sprite part, and loading its textures must turn the
		// queued file name into a GL texture id above 0.
		handler.object3DToSprite(ctx, obj).spriteParts.get(0).loadTextures();
		assertTrue(m.getTextureID() > 0);

		GL20_Object3DPart blue = obj.getObject3DPart(1);
		assertArrayEquals(new float[] {1,0,0, 0,1,0, 1,1,0}, floats(blue.getData3D().vertexBuffer), 0);
		// Each material part numbers its own vertices, so the one-face blue part starts its
		// indices at 0.
		assertArrayEquals(new short[] {0,1,2}, shorts(blue.getData3D().indiceBuffer));
		assertNull(blue.getData3D().texCoordBuffer);
		assertArrayEquals(new float[] {0, 0, 1, 1}, blue.getMaterial().materialDiffuseColor, 0);
		assertNull(blue.getMaterial().textureFileName);
		// A material without a texture leaves the name null and the load flag clear.
		assertFalse(blue.getMaterial().isToLoadTexture());
	}

	@Test
	public void missingMtlStillLoadsTheObj() {
		// The .mtl this OBJ names cannot be found; both loaders still build the geometry.
		Object3D obj = handler.readOBJ_To_Object3D(ctx, "mesh/mft_nomtl");
		assertEquals(1, obj.parts.size());
		assertArrayEquals(new float[] {0,0,0, 1,0,0, 0,1,0}, floats(obj.parts.get(0).vertexBuffer), 0);
		// The file has no normals, which gives a null normal buffer rather than computed ones.
		assertNull(obj.parts.get(0).normalBuffer);

		GL20_Object3D gl = handler.loadObjAssetFileToObject3D(ctx, "mesh/mft_nomtl.obj");
		assertEquals(1, gl.getObject3DPartCount());
		assertArrayEquals(new short[] {0,1,2}, shorts(gl.getObject3DPart(0).getData3D().indiceBuffer));
		GL20_Material m = gl.getObject3DPart(0).getMaterial();
		// Without a material the part falls back to a white diffuse colour, shine 50 and no
		// texture.
		assertArrayEquals(new float[] {1, 1, 1, 1}, m.materialDiffuseColor, 0);
		assertEquals(50, m.materialShine, 0);
		assertFalse(m.isToLoadTexture());
	}

	@Test
	public void missingOrTruncatedMeshGivesOnlyTheWholePartsRead() {
		// A missing asset gives an empty object from both readers instead of an exception.
		assertEquals(0, handler.readFromAssetsToObject3D(ctx, "mesh/mft_none.mesh").parts.size());
		assertEquals(0, handler.loadObjAssetFileToObject3D(ctx, "mesh/mft_none.obj").getObject3DPartCount());
		// mft_gl20_cut.mesh is mft_gl20.mesh cut off inside the second part's normals.
		GL20_Object3D cut = handler.readFromAssets(ctx, "mesh/mft_gl20_cut.mesh");
		// The cut part is dropped whole, and the first part, read before the cut, is kept with its
		// material.
		assertEquals(1, cut.getObject3DPartCount());
		assertEquals("tex.png", cut.getObject3DPart(0).getMaterial().textureFileName);
	}

	@Test
	public void copyObject3DRefSharesBuffersAndCarriesFlagsScaleAndTextureSlots() {
		Object3D src = new Object3D();
		// Part p gets every buffer kind plus blend, cull and depth settings, so the copy has to
		// carry each one.
		Object3DPart p = new Object3DPart(ctx);
		p.vertexBuffer = FloatBuffer.allocate(9);
		p.normalBuffer = FloatBuffer.allocate(9);
		p.texCoordBuffer = FloatBuffer.allocate(6);
		p.colorBuffer = FloatBuffer.allocate(12);
		p.TBN_tangentBuffer = FloatBuffer.allocate(9);
		p.indiceBuffer = ShortBuffer.allocate(3);
		p.useBlend(true);
		p.setBlendFunction(1, 2);
		p.enableCullFace = false;
		p.enableDepthTest = false;
		p.enableCullFaceBack = false;
		// Slot 2 gets id 7, and the copy has to keep all six slots, not just the used one.
		p.setTextureID(2, 7);
		src.addPart(p);
		Object3DPart q = new Object3DPart(ctx);
		q.vertexBuffer = FloatBuffer.allocate(3);
		src.addPart(q);
		// The scale is set on the object's matrix, not on a part.
		src.mainMatrix.sx = 2;
		src.mainMatrix.sy = 3;
		src.mainMatrix.sz = 4;

		Object3D copy = handler.copyObject3DRef(ctx, src);
		assertNotSame(src, copy);
		assertEquals(2, copy.parts.size());
		Object3DPart c = copy.parts.get(0);
		assertNotSame(p, c);
		// The buffers are shared by reference, so writing into the copy's buffers changes the
		// source's geometry too.
		assertSame(p.vertexBuffer, c.vertexBuffer);
		assertSame(p.normalBuffer, c.normalBuffer);
		assertSame(p.texCoordBuffer, c.texCoordBuffer);
		assertSame(p.colorBuffer, c.colorBuffer);
		assertSame(p.TBN_tangentBuffer, c.TBN_tangentBuffer);
		assertSame(p.indiceBuffer, c.indiceBuffer);
		assertTrue(c.mUseBlend);
		assertEquals(1, c.mBlendFunctionSrc);
		assertEquals(2, c.mBlendFunctionDst);
		assertFalse(c.enableCullFace);
		assertFalse(c.enableDepthTest);
		assertFalse(c.enableCullFaceBack);
		assertArrayEquals(new float[] {2, 3, 4}, new float[] {copy.mainMatrix.sx, copy.mainMatrix.sy, copy.mainMatrix.sz}, 0);
		// The copy has all six texture slots, including the empty ones.
		assertEquals(6, c.textureID.size());
		assertEquals(7, c.textureID.get(2).getTextureID());
		// The second part, which has only a vertex buffer, is copied too and shares that buffer.
		assertSame(q.vertexBuffer, copy.parts.get(1).vertexBuffer);
		// The scale belongs to the object, so a copy without parts keeps it too.
		src.parts.clear();
		assertEquals(2, handler.copyObject3DRef(ctx, src).mainMatrix.sx, 0);
	}

	@Test
	public void object3DToSpriteWrapsTheSameObject() {
		GL20_Object3D obj = new GL20_Object3D();
		obj.addObject3DPart(new GL20_Object3DPart());
		// object3DToSprite puts the whole object into a single sprite part without copying it.
		GL20_Sprite sprite = handler.object3DToSprite(ctx, obj);
		assertEquals(1, sprite.spriteParts.size());
		assertSame(obj, sprite.spriteParts.get(0).object3D);
	}

	@Test
	public void object3DToSpriteSpritePartsGivesOneSpritePartPerPart() {
		GL20_Object3D obj = new GL20_Object3D();
		GL20_Object3DPart a = new GL20_Object3DPart();
		GL20_Object3DPart b = new GL20_Object3DPart();
		obj.addObject3DPart(a);
		obj.addObject3DPart(b);
		// This variant splits the object, placing each part in its own new GL20_Object3D held by
		// its own sprite part, in the original order.
		GL20_Sprite sprite = handler.object3DToSpriteSpriteParts(ctx, obj);
		assertEquals(2, sprite.spriteParts.size());
		GL20_Object3D first = sprite.spriteParts.get(0).object3D;
		GL20_Object3D second = sprite.spriteParts.get(1).object3D;
		assertEquals(1, first.getObject3DPartCount());
		// The part itself is moved across, not copied.
		assertSame(a, first.getObject3DPart(0));
		assertEquals(1, second.getObject3DPartCount());
		assertSame(b, second.getObject3DPart(0));
	}

	/**
	 * Compares the asset "mesh/<name>" with the file the saver wrote under /mnt/sdcard. The file
	 * is deleted in a finally block, so a failed comparison does not leave it behind for the next
	 * run.
	 */
	private void assertSavedCopyOfAsset(String name) throws IOException {
		File saved = new File("/mnt/sdcard/" + name);
		try {
			assertArrayEquals(bytes(ctx.getAssets().open("mesh/" + name)), bytes(new FileInputStream(saved)));
		} finally {
			saved.delete();
		}
	}

	/**
	 * Reads the stream to its end and closes it even when the read throws.
	 */
	private static byte[] bytes(InputStream in) throws IOException {
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/**
	 * Copies by absolute index from 0 to capacity, which neither reads nor moves the position, so
	 * a buffer left at its end by a reader still compares in full.
	 */
	private static float[] floats(FloatBuffer b) {
		float[] out = new float[b.capacity()];
		for (int i = 0; i < out.length; i++) {
			out[i] = b.get(i);
		}
		return out;
	}

	/**
	 * The same absolute-index copy, for index buffers.
	 */
	private static short[] shorts(ShortBuffer b) {
		short[] out = new short[b.capacity()];
		for (int i = 0; i < out.length; i++) {
			out[i] = b.get(i);
		}
		return out;
	}

	/** What readFromAssetsToObject3DIndexed read, as saveToSDCardIndexed takes it. */
	private static GL20_Object3D toGL20(Object3D obj) {
		GL20_Object3D out = new GL20_Object3D();
		for (Object3DPart p : obj.parts) {
			GL20_Object3DPart q = new GL20_Object3DPart();
			// Buffers and colour arrays are shared, not copied, which is enough because the object
			// is only saved.
			q.getData3D().vertexBuffer = p.vertexBuffer;
			q.getData3D().normalBuffer = p.normalBuffer;
			q.getData3D().texCoordBuffer = p.texCoordBuffer;
			q.getData3D().indiceBuffer = p.indiceBuffer;
			// Only slot 0's texture name is carried across; the other material names stay as the
			// new material has them.
			q.getMaterial().textureFileName = p.textureID.get(0).getTextureFileName();
			q.getMaterial().materialShine = p.materialShine;
			q.getMaterial().materialAmbientColor = p.materialAmbientColor;
			q.getMaterial().materialDiffuseColor = p.materialDiffuseColor;
			q.getMaterial().materialSpecularColor = p.materialSpecularColor;
			out.addObject3DPart(q);
		}
		return out;
	}
}
