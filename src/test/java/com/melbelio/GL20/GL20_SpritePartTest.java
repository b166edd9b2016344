/*
 * Robolectric tests of GL20_SpritePart. The helper sprite builds one part per texture name, sets
 * the shader and camera eye, and each test then calls draw with Object3DTest.frustum(). Afterwards
 * the tests read back material ids and load marks, bounds, clone placement, and, under GLLog, the
 * logged draw calls and uniform matrices.
 */
package com.melbelio.GL20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GL20_SpritePartTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Part 0 is the quad and each later part is a terrain plane, so giving two names yields one
	 * part of each shape.
	 */
	private GL20_SpritePart sprite(String... textures) {
		GL20_SpritePart sprite = new GL20_SpritePart(ctx);
		for (int i = 0; i < textures.length; i++) {
			GL20_Object3DPart part = new GL20_Object3DPart();
			if (i == 0) part.getData3D().createZeroAlignQuad();
			else part.getData3D().createTerrainPlane(2, 2, 4, 6, 1);
			part.getMaterial().setTextureFileName(textures[i]);
			sprite.object3D.addObject3DPart(part);
		}
		sprite.setShaderProgram("texture1New.fs", "texture1New.vs");
		sprite.setCameraEye(0, 0, 5);
		return sprite;
	}

	private GL20_Material material(GL20_SpritePart sprite, int i) {
		return sprite.object3D.getObject3DPart(i).getMaterial();
	}

	@Test
	public void drawsEveryPartLoadingEachMaterialTextureOnce() {
		GL20_SpritePart sprite = sprite("earthday.jpg", "trial.jpg");
		material(sprite, 0).setTextureBumpFileName("earthnight.jpg");
		sprite.draw(Object3DTest.frustum());

		GL20_Material a = material(sprite, 0), b = material(sprite, 1);
		// Ids above 0 show that each texture was created, and distinct ids show that the two parts
		// did not share one upload.
		assertTrue(a.getTextureID() > 0 && b.getTextureID() > 0 && a.getTextureBumpID() > 0);
		assertNotEquals(a.getTextureID(), b.getTextureID());
		assertFalse(a.isToLoadTexture() || b.isToLoadTexture() || a.isToLoadTextureBump());
		// Drawing must leave the second part's vertex buffer at position 0, so the next frame
		// reads it from its first vertex.
		assertEquals(0, sprite.object3D.getObject3DPart(1).getData3D().getVertexBuffer().position());

		// A second draw must keep the same ids, which shows that a cleared load mark prevents a
		// reload.
		int[] ids = { a.getTextureID(), b.getTextureID(), a.getTextureBumpID() };
		sprite.draw(Object3DTest.frustum());
		assertArrayEquals(ids, new int[] { a.getTextureID(), b.getTextureID(), a.getTextureBumpID() });

		// the quad 0..1 and the terrain plane -2..2 x -3..3
		sprite.calcBoundary();
		// x and z limits come from the plane and y limits from the quad, so the bounds are the
		// union over every part.
		assertArrayEquals(new float[] { -2, 2, 0, 1, -3, 3 },
				new float[] { sprite.xL, sprite.xH, sprite.yL, sprite.yH, sprite.zL, sprite.zH }, 1e-4f);
	}

	@Test
	public void onlyNamedReadableTexturesOfActiveSpritesLoad() {
		GL20_SpritePart inactive = sprite("earthday.jpg");
		inactive.active = false;
		// An inactive sprite loads nothing when drawn, so its mark stays set and its id stays -1.
		inactive.draw(Object3DTest.frustum());
		assertTrue(material(inactive, 0).isToLoadTexture());
		assertEquals(-1, material(inactive, 0).getTextureID());

		// The empty name never sets a mark. "none.png" is marked, read, and fails.
		GL20_SpritePart sprite = sprite("", "none.png");
		assertFalse(material(sprite, 0).isToLoadTexture());
		sprite.draw(Object3DTest.frustum());
		assertEquals(-1, material(sprite, 0).getTextureID());
		// a missing file gives -1 and is not retried on every frame
		assertEquals(-1, material(sprite, 1).getTextureID());
		assertFalse(material(sprite, 1).isToLoadTexture());
	}

	@Test
	@Config(shadows = GLLog.class)
	public void aPartGivenToTheConstructorIsDrawnByEachPathWithTheModelViewNormalMatrix() {
		// GLLog's lists are static and outlive each test, so clearing first keeps earlier calls
		// out of draws().
		GLLog.clear();
		GL20_Object3DPart part = new GL20_Object3DPart();
		part.getData3D().createZeroAlignQuad();
		part.getData3D().allocateNormalBuffer(12);
		GL20_SpritePart sprite = new GL20_SpritePart(ctx, part);
		sprite.setShaderProgram("texture1New.fs", "texture1New.vs");
		sprite.setCameraEye(0, 0, 5);
		sprite.setRotation(30, 0, 0);
		float[] proj = Object3DTest.frustum();

		sprite.drawElements = true;
		sprite.draw(proj);
		// The element path draws 6 indices starting at position 0 of the index buffer.
		assertEquals(Arrays.asList("drawElements 6 from 0"), draws());
		// the client-array path counts indices, the buffer path vertices
		sprite.drawElements = false;
		sprite.drawWithBuffers = false;
		sprite.draw(proj);
		assertEquals(Arrays.asList("drawArrays 6"), draws());

		// The normal matrix must equal the transpose of the inverse of the logged u_MVMatrix,
		// within 1e-5.
		float[] inverse = new float[16], normal = new float[16];
		Matrix.invertM(inverse, 0, GLLog.matrices.get("u_MVMatrix"), 0);
		Matrix.transposeM(normal, 0, inverse, 0);
		assertArrayEquals(normal, GLLog.matrices.get("u_NormalMatrix"), 1e-5f);
	}

	/**
	 * Returns only the logged draw calls and then empties the whole log, so each assertion sees
	 * just the draw made before it.
	 */
	private static java.util.List<String> draws() {
		java.util.List<String> draws = new java.util.ArrayList<String>();
		for (String call : GLLog.calls) if (call.startsWith("draw")) draws.add(call);
		GLLog.calls.clear();
		return draws;
	}

	@Test
	public void cloneSharesTheMeshButNotThePlacement() {
		// The clone shares object3D with the original, so the mesh and textures are common, yet
		// setXYZ on the copy leaves the original at x 1.
		GL20_SpritePart sprite = sprite("earthday.jpg");
		sprite.setXYZ(1, 2, 3);
		GL20_SpritePart copy = (GL20_SpritePart) sprite.clone();
		copy.setXYZ(7, 8, 9);

		assertNotSame(sprite, copy);
		assertSame(sprite.object3D, copy.object3D);
		assertEquals(1, sprite.getX(), 0);
		assertEquals(7, copy.getX(), 0);
	}
}
