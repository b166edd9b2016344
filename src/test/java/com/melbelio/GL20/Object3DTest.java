/*
 * Tests Object3D and its parts: geometry generators, bounds, tangent builders, matrix code,
 * texture loading and drawing. Generated meshes are checked through shared static helpers.
 * checkQuadsAndSumNormals verifies the four-vertex, six-index quad layout and that every triangle
 * winds the same way; range gives the extent of one coordinate; assertAlongX checks tangents.
 * frustum and apply are also used by other test classes to build the same projection and map
 * points by hand. Drawing tests set geometry, program, texture, screen and camera before
 * calcMatrix and draw, and the GLLog shadow records GL calls where their order is checked.
 */
package com.melbelio.GL20;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class Object3DTest {
	/**
	 * Tolerance for values that pass through float matrix or trigonometry work; exact layouts
	 * compare with 0.
	 */
	private static final float E = 1e-4f;
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * A symmetric frustum with near plane 1 and far plane 10 whose sides sit at ±1 on the near
	 * plane, so eye-space (1,1,-1) reaches the corner of clip space.
	 */
	static float[] frustum() {
		float[] p = new float[16];
		Matrix.frustumM(p, 0, -1, 1, -1, 1, 1, 10);
		return p;
	}

	/**
	 * Multiplies m by the column vector (x,y,z,w) and returns clip coordinates, with no division
	 * by w.
	 */
	static float[] apply(float[] m, float x, float y, float z, float w) {
		float[] r = new float[4];
		Matrix.multiplyMV(r, 0, m, 0, new float[] { x, y, z, w }, 0);
		return r;
	}

	/** {min, max} of every stride-th float starting at off. */
	static float[] range(FloatBuffer b, int stride, int off) {
		// Starting from the extreme floats lets the first sample set both ends; if off is past the
		// capacity the result stays {MAX_VALUE, -MAX_VALUE}.
		float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
		for (int i = off; i < b.capacity(); i += stride) {
			lo = Math.min(lo, b.get(i));
			hi = Math.max(hi, b.get(i));
		}
		return new float[] { lo, hi };
	}

	/** Checks 4 vertices and 6 indices per quad, (0,1,2)(0,2,3), and returns the sum of all triangle normals. */
	static float[] checkQuadsAndSumNormals(Object3DPart p, int quads) {
		// Twelve floats per quad are its four xyz vertices.
		assertEquals(quads * 12, p.vertexBuffer.capacity());
		assertEquals(quads * 6, p.indiceBuffer.capacity());
		int[] pattern = { 0, 1, 2, 0, 2, 3 };
		float[] sum = new float[3];
		for (int i = 0; i < quads * 6; i++) {
			// Index i belongs to quad i/6; for i = 8 that is quad 1 and pattern[2], so the
			// expected index is 4 + 2 = 6.
			assertEquals(4 * (i / 6) + pattern[i % 6], p.indiceBuffer.get(i));
		}
		for (int t = 0; t < quads * 2; t++) {
			float[][] v = new float[3][];
			for (int k = 0; k < 3; k++) {
				// Indices count vertices, so the float offset is three times the index.
				int o = 3 * p.indiceBuffer.get(3 * t + k);
				v[k] = new float[] { p.vertexBuffer.get(o), p.vertexBuffer.get(o + 1), p.vertexBuffer.get(o + 2) };
			}
			float ax = v[1][0] - v[0][0], ay = v[1][1] - v[0][1], az = v[1][2] - v[0][2];
			float bx = v[2][0] - v[0][0], by = v[2][1] - v[0][1], bz = v[2][2] - v[0][2];
			// The cross product of the two edges from corner 0 points to the side from which the
			// corners run counter-clockwise, which callers read as the front.
			float[] n = { ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx };
			for (int k = 0; k < 3; k++) {
				// every triangle faces the same way as the first
				if (t > 0) assertTrue(n[k] * sum[k] >= 0);
				sum[k] += n[k];
			}
		}
		// Callers test one component of the sum to learn which way the whole mesh faces.
		return sum;
	}

	@Test
	public void drawsTexturedPartsWithSharedMatrixAndBounds() {
		Object3D obj = new Object3D();
		// Two parts: the unit quad at the origin and a 4 by 6 terrain plane centred on it.
		obj.createZeroAlignQuad(ctx);
		obj.createTerrainPlane(ctx, 2, 2, 4, 6, 1);
		obj.loadShaderProgram(ctx, "textureNew.vs", "textureNew.fs");
		obj.setTextureFilename(0, "earthday.jpg");
		obj.setScreenSize(200, 100, 1);
		obj.setCameraEye(0, 0, 5);
		float[] proj = frustum();
		obj.calcMatrix(proj);
		// The first draw loads the queued textures and uploads the VBOs, and the loop below checks
		// that for every part.
		obj.draw(proj);

		for (Object3DPart p : obj.parts) {
			assertTrue(p.programHandles.get(0) > 0);
			assertSame(obj.mainMatrix, p.mainMatrix);
			assertTrue(p.textureID.get(0).getTextureID() > 0);
			assertFalse(p.textureID.get(0).isToLoadTexture());
			assertFalse(p.isToLoadVBO);
			// Six buffer objects per part.
			assertEquals(6, p.buffers.length);
			// glBufferData reads from the buffer's position, which the create methods leave at the end
			assertEquals(0, p.vertexBuffer.position());
			assertEquals(0, p.indiceBuffer.position());
		}
		int id = obj.parts.get(1).textureID.get(0).getTextureID();
		// A second draw must reuse the texture, not load it again under a new id.
		obj.draw(proj);
		assertEquals(id, obj.parts.get(1).textureID.get(0).getTextureID());

		// The object's bounds are the union of its parts'. x and z come from the terrain (-2..2,
		// -3..3); y comes from the quad (0..1), since the terrain lies flat at 0.
		obj.calcBoundary();
		assertArrayEquals(new float[] { -2, 2, 0, 1, -3, 3 }, new float[] { obj.xL, obj.xH, obj.yL, obj.yH, obj.zL, obj.zH }, E);
	}

	@Test
	public void drawRegularUsesRewoundClientArraysWithoutVBOs() {
		Object3D obj = new Object3D();
		obj.createZeroAlignQuad(ctx);
		obj.loadShaderProgram(ctx, "texture1New.vs", "texture1New.fs");
		obj.setTextureFilename(0, "trial.jpg");
		// Client-side arrays instead of VBOs, drawn with indices.
		obj.setDrawWithBuffers(false);
		obj.setDrawElements(true);
		obj.setScreenSize(100, 100, 1);
		obj.setCameraEye(0, 0, 5);
		obj.calcMatrix(frustum());
		obj.draw(frustum());

		Object3DPart p = obj.parts.get(0);
		// No VBOs are made, so buffers stays null and the upload flag stays set.
		assertNull(p.buffers);
		assertTrue(p.isToLoadVBO);
		// Client arrays are handed to GL from the buffer's current position, so the draw has to
		// leave each one rewound.
		assertEquals(0, p.vertexBuffer.position());
		assertEquals(0, p.texCoordBuffer.position());
		assertEquals(0, p.indiceBuffer.position());
		assertTrue(p.textureID.get(0).getTextureID() > 0);
	}

	@Test
	@Config(shadows = GLLog.class)
	public void drawRegularAfterDrawBuffersUsesTheSelectedProgramItsProjectionAndNoBoundBuffer() {
		Object3D obj = new Object3D();
		obj.createZeroAlignQuad(ctx);
		// The two programs land in slots 0 and 1 of each part's programHandles.
		obj.loadShaderProgram(ctx, "textureNew.vs", "textureNew.fs");
		obj.loadShaderProgram(ctx, "texture1New.vs", "texture1New.fs");
		obj.setCameraEye(0, 0, 5);
		float[] proj = frustum();
		obj.calcMatrix(proj);
		// The first draw uses program 0 with VBOs, which leaves a buffer bound.
		obj.draw(proj);
		obj.useProgram(1);
		obj.setDrawWithBuffers(false);
		// Clearing the log keeps only the calls of the second, client-array draw.
		GLLog.clear();
		obj.draw(proj);

		int program = obj.parts.get(0).programHandles.get(1);
		// The pointer call is looked up by a_Position's location in program 1, so finding it
		// proves the selected program was used.
		int pointer = GLLog.calls.indexOf("pointer " + GLLog.location(program, "a_Position"));
		assertTrue(pointer >= 0);
		// A GL_ARRAY_BUFFER binding of 0 has to come first; otherwise GL reads the client pointer
		// as an offset into the VBO still bound from the first draw.
		assertTrue(GLLog.calls.subList(0, pointer).contains("bind " + GLES20.GL_ARRAY_BUFFER + " 0"));
		// The projection passed to draw reaches u_ProjectionMatrix unchanged.
		assertArrayEquals(proj, GLLog.matrices.get("u_ProjectionMatrix"), 0);
	}

	@Test
	public void missingAssetsGiveProgramZeroAndTextureMinusOneWithoutRetry() {
		Object3D obj = new Object3D();
		obj.createZeroAlignQuad(ctx);
		// Neither shader exists as an asset.
		obj.loadShaderProgram(ctx, "none.vs", "none.fs");
		obj.setTextureFilename(0, "none.png");
		obj.setCameraEye(0, 0, 5);
		obj.calcMatrix(frustum());
		obj.draw(frustum());

		Object3DPart p = obj.parts.get(0);
		// A failed program build leaves handle 0 in the slot.
		assertEquals(0, (int) p.programHandles.get(0));
		assertEquals(-1, p.textureID.get(0).getTextureID());
		// The slot is marked done despite the failure, so later draws do not retry the load every
		// frame.
		assertFalse(p.textureID.get(0).isToLoadTexture());
	}

	@Test
	public void cubeMapIsBuiltOnceFromTheSixSlotsAndTheOtherSlotsLoadAs2D() {
		Object3DPart p = new Object3DPart(ctx);
		// With the cube-map flag set, slots 0 to 5 name the map's six faces.
		p.isToLoadCubeMap = true;
		for (int i = 0; i < 6; i++) p.textureID.get(i).setTextureFileName("stars_2048.jpg");
		p.loadTextures();
		int cube = p.textureID.get(0).textureIDCubeMap;
		assertTrue(cube > 0);
		// Slot 1's 2D texture is created after the cube map, so its id is larger.
		assertTrue(p.textureID.get(1).getTextureID() > cube);
		// A second call keeps the existing cube map instead of building another.
		p.loadTextures();
		assertEquals(cube, p.textureID.get(0).textureIDCubeMap);
	}

	@Test
	public void starFieldIsGreyOpaquePointsInsideTheBox() {
		Object3DPart p = new Object3DPart(ctx);
		// 500 points in a 10 by 20 by 30 box centred on the origin need 1500 position floats and
		// 2000 RGBA floats.
		p.createStarField(500, 10, 20, 30);
		assertEquals(GLES20.GL_POINTS, p.drawMethod);
		assertEquals(1500, p.vertexBuffer.capacity());
		assertEquals(2000, p.colorBuffer.capacity());
		float[] half = { 5, 10, 15 };
		for (int k = 0; k < 3; k++) {
			float[] r = range(p.vertexBuffer, 3, k);
			// The lower bound is inclusive and the upper one exclusive.
			assertTrue(r[0] >= -half[k] && r[1] < half[k]);
			// 500 random stars spread over most of each axis
			assertTrue(r[1] - r[0] > half[k]);
		}
		// Each star is grey: equal red, green and blue, with alpha 1.
		for (int i = 0; i < 2000; i += 4) {
			assertEquals(p.colorBuffer.get(i), p.colorBuffer.get(i + 1), 0);
			assertEquals(p.colorBuffer.get(i), p.colorBuffer.get(i + 2), 0);
			assertEquals(1f, p.colorBuffer.get(i + 3), 0);
		}
	}

	@Test
	public void stripsAndPlanesHaveTheirSizeUvRangeAndFrontFace() {
		Object3DPart line = new Object3DPart(ctx);
		// Four quads along x from -0.5 to 0.5 and 0.2 tall, facing +z, with texture coordinates
		// running 0..1 over the whole strip.
		line.createHorizontalLine(4, 0.1f);
		assertTrue(checkQuadsAndSumNormals(line, 4)[2] > 0);
		assertArrayEquals(new float[] { -0.5f, 0.5f }, range(line.vertexBuffer, 3, 0), E);
		assertArrayEquals(new float[] { -0.1f, 0.1f }, range(line.vertexBuffer, 3, 1), E);
		assertArrayEquals(new float[] { 0, 1 }, range(line.texCoordBuffer, 2, 0), E);
		assertArrayEquals(new float[] { 0, 1 }, range(line.texCoordBuffer, 2, 1), E);

		Object3DPart zplane = new Object3DPart(ctx);
		// Six quads covering x -1..1 and y 0..3 on z = 0; the colour buffer holds 6 quads × 4
		// vertices × 4 floats = 96.
		zplane.createZPlaneZero(2, 3, 2, 3, 1);
		assertTrue(checkQuadsAndSumNormals(zplane, 6)[2] > 0);
		assertArrayEquals(new float[] { -1, 1 }, range(zplane.vertexBuffer, 3, 0), E);
		assertArrayEquals(new float[] { 0, 3 }, range(zplane.vertexBuffer, 3, 1), E);
		assertArrayEquals(new float[] { 0, 0 }, range(zplane.vertexBuffer, 3, 2), E);
		float[] u = range(zplane.texCoordBuffer, 2, 0);
		// u spans exactly 1 across the plane.
		assertEquals(1, u[1] - u[0], E);
		// U is mirrored: it falls from the quad's left edge (vertex 0) to its right edge (vertex 2)
		assertTrue(zplane.texCoordBuffer.get(0) > zplane.texCoordBuffer.get(4));
		assertArrayEquals(new float[] { 0, 1 }, range(zplane.texCoordBuffer, 2, 1), E);
		assertEquals(96, zplane.colorBuffer.capacity());

		Object3DPart terrain = new Object3DPart(ctx);
		// Six quads on the y = 0 plane covering x -2..2 and z -3..3, facing +y, with texture
		// coordinates running 0..2 both ways.
		terrain.createTerrainPlane(2, 3, 4, 6, 2);
		assertTrue(checkQuadsAndSumNormals(terrain, 6)[1] > 0);
		assertArrayEquals(new float[] { -2, 2 }, range(terrain.vertexBuffer, 3, 0), E);
		assertArrayEquals(new float[] { 0, 0 }, range(terrain.vertexBuffer, 3, 1), E);
		assertArrayEquals(new float[] { -3, 3 }, range(terrain.vertexBuffer, 3, 2), E);
		assertArrayEquals(new float[] { 0, 2 }, range(terrain.texCoordBuffer, 2, 0), E);
		assertArrayEquals(new float[] { 0, 2 }, range(terrain.texCoordBuffer, 2, 1), E);
	}

	@Test
	public void zeroAlignQuadAndQuadGridCoverTheirArea() {
		Object3DPart quad = new Object3DPart(ctx);
		quad.createZeroAlignQuad();
		checkQuadsAndSumNormals(quad, 1);
		for (int v = 0; v < 4; v++) {
			// Texture coordinates equal vertex x and y: the quad is the unit square from the
			// origin, with the texture mapped once.
			assertEquals(quad.vertexBuffer.get(3 * v), quad.texCoordBuffer.get(2 * v), 0);
			assertEquals(quad.vertexBuffer.get(3 * v + 1), quad.texCoordBuffer.get(2 * v + 1), 0);
		}
		quad.calcBoundary();
		assertArrayEquals(new float[] { 0, 1, 0, 1, 0, 0 }, new float[] { quad.xL, quad.xH, quad.yL, quad.yH, quad.zL, quad.zH }, 0);

		Object3DPart grid = new Object3DPart(ctx);
		// 4 by 2 quads over 100 by 50 from the origin: eight quads, no texture coordinates, and 8
		// × 4 × 4 = 128 colour floats.
		grid.createQuadGrid(4, 2, 100, 50);
		checkQuadsAndSumNormals(grid, 8);
		assertNull(grid.texCoordBuffer);
		assertArrayEquals(new float[] { 0, 100 }, range(grid.vertexBuffer, 3, 0), E);
		assertArrayEquals(new float[] { 0, 50 }, range(grid.vertexBuffer, 3, 1), E);
		assertEquals(128, grid.colorBuffer.capacity());
		// Each quad's 16 colour floats repeat those of its first vertex; for i = 21 that is quad
		// 1, component 1, index 17.
		for (int i = 0; i < 128; i++) {
			// one colour per quad, alpha 1
			float expected = i % 4 == 3 ? 1f : grid.colorBuffer.get((i / 16) * 16 + i % 4);
			assertEquals(expected, grid.colorBuffer.get(i), 0);
		}
	}

	@Test
	public void partBoundsAreSeededByTheFirstVertex() {
		// Every coordinate is negative, so bounds seeded with 0 would report maxima of 0. Seeding
		// from the first vertex gives x -5..-3, y -4..-2 and z -6..-1.
		Object3DPart p = new Object3DPart(ctx);
		p.allocateVertexBuffer(9);
		p.putArrayInVertexBuffer(new float[] { -3, -2, -1, -5, -4, -6, -4, -3, -2 });
		p.calcBoundary();
		assertArrayEquals(new float[] { -5, -3, -4, -2, -6, -1 }, new float[] { p.xL, p.xH, p.yL, p.yH, p.zL, p.zH }, 0);
	}

	/**
	 * Each tangent must be clearly non-zero and, once normalised, point along +x.
	 */
	static void assertAlongX(FloatBuffer t, int vertices) {
		for (int v = 0; v < vertices; v++) {
			float x = t.get(3 * v), y = t.get(3 * v + 1), z = t.get(3 * v + 2);
			float len = (float) Math.sqrt(x * x + y * y + z * z);
			assertTrue(len > 0.5f);
			assertArrayEquals(new float[] { 1, 0, 0 }, new float[] { x / len, y / len, z / len }, E);
		}
	}

	@Test
	public void tangentGeneratorsGiveUDirectionOnAFlatQuad() {
		// A +z normal for each of the quad's four corners.
		float[] n = { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 };
		Object3DPart quad = new Object3DPart(ctx);
		quad.createZeroAlignQuad();
		quad.allocateNormalBuffer(12);
		quad.putArrayInNormalBuffer(n);
		// generateTBN2 and generateTBN7 work on the indexed quad; generateTBN below takes
		// non-indexed triangles.
		quad.generateTBN2();
		assertAlongX(quad.TBN_tangentBuffer, 4);
		quad.generateTBN7();
		assertAlongX(quad.TBN_tangentBuffer, 4);

		Object3DPart tris = new Object3DPart(ctx);
		tris.allocateVertexBuffer(18);
		// Two triangles of the unit square as six separate vertices; u grows with x, so the
		// expected tangent is +x.
		tris.putArrayInVertexBuffer(new float[] { 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0 });
		tris.allocateTexCoordBuffer(12);
		tris.putArrayInTexCoordBuffer(new float[] { 0, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0 });
		tris.generateTBN();
		assertEquals(18, tris.TBN_tangentBuffer.capacity());
		assertAlongX(tris.TBN_tangentBuffer, 6);

		// generateTBN7 makes the tangent orthogonal to a tilted normal
		for (int i = 0; i < 12; i += 3) {
			// The tilted normal (0.6, 0, 0.8) still has length 1.
			n[i] = 0.6f;
			n[i + 2] = 0.8f;
		}
		quad.putArrayInNormalBuffer(n);
		quad.generateTBN7();
		for (int v = 0; v < 4; v++) {
			float tx = quad.TBN_tangentBuffer.get(3 * v), tz = quad.TBN_tangentBuffer.get(3 * v + 2);
			assertNotEquals(0, tx, E);
			// Orthogonal means a zero dot product with the normal; the normal's y is 0, so only tx
			// and tz count.
			assertEquals(0, 0.6f * tx + 0.8f * tz, E);
		}
	}

	@Test
	public void calcMatrixBuildsModelViewProjectionInDocumentedOrder() {
		Object3D obj = new Object3D();
		// A 400 by 200 screen at scale 0.5 gives the viewport {0, 0, 200, 100}.
		obj.setScreenSize(400, 200, 0.5f);
		obj.setXYZ(1, 2, 3);
		obj.setScale(2, 2, 2);
		obj.setRotation(90, 0, 90);
		obj.setCameraEye(0, 0, 10);
		float[] proj = frustum();
		obj.calcMatrix(proj);
		Object3DMatrix m = obj.mainMatrix;

		// (1,0,0) scaled to (2,0,0), about z to (0,2,0), about x to (0,0,2), moved to (1,2,5)
		assertArrayEquals(new float[] { 1, 2, 5, 1 }, apply(m.mModelMatrix, 1, 0, 0, 1), E);
		// The view subtracts the eye's 10 in z: 5 - 10 = -5.
		assertArrayEquals(new float[] { 1, 2, -5, 1 }, apply(m.mMVMatrix, 1, 0, 0, 1), E);
		// The MVP matrix is the projection times the model-view matrix.
		assertArrayEquals(apply(proj, 1, 2, -5, 1), apply(m.mMVPMatrix, 1, 0, 0, 1), E);
		assertArrayEquals(new int[] { 0, 0, 200, 100 }, m.view);
		float[] inverse = new float[16], normal = new float[16];
		// The normal matrix is the transpose of the model matrix's inverse, which keeps normals
		// perpendicular under scaling.
		Matrix.invertM(inverse, 0, m.mModelMatrix, 0);
		Matrix.transposeM(normal, 0, inverse, 0);
		assertArrayEquals(normal, m.mNormalMatrix, E);
	}

	@Test
	public void calcMatrixOrthoOverwritesProjectionWithScaledScreen() {
		Object3D obj = new Object3D();
		obj.createZeroAlignQuad(ctx);
		obj.setXYZ(50, 25, 0);
		float[] proj = frustum();
		// calcMatrixOrtho writes its projection into proj, replacing the frustum.
		obj.calcMatrixOrtho(proj, 400, 200, 0.5f);

		// 400x200 at scale 0.5: the corner (200,100) lands on NDC (1,1)
		float[] corner = apply(proj, 200, 100, 0, 1);
		assertArrayEquals(new float[] { 1, 1 }, new float[] { corner[0], corner[1] }, E);
		// The quad's origin at (50,25) on the 200 by 100 scaled screen maps to 50/100 - 1 = -0.5
		// and 25/50 - 1 = -0.5.
		float[] c = apply(obj.mainMatrix.mMVPMatrix, 0, 0, 0, 1);
		assertArrayEquals(new float[] { -0.5f, -0.5f }, new float[] { c[0], c[1] }, E);
		// Parts use the object's matrix instance, so calcMatrixOrtho reaches them without copying.
		assertSame(obj.mainMatrix, obj.parts.get(0).mainMatrix);
	}

	@Test
	public void gluUnProjectMapsWindowPointToNearPlaneInWorld() {
		Object3D obj = new Object3D();
		obj.setCameraEye(0, 0, 5);
		// window (50,75) of 200x100 is NDC (-0.5,0.5); the near plane is 1 in front of the eye
		float[] w = obj.mainMatrix.gluUnProject(50, 75, 0, frustum(), 200, 100);
		assertNotNull(w);
		// The near plane, 1 in front of the eye at z 5, is z = 4. The frustum spans ±1 there, so
		// NDC (-0.5, 0.5) stays (-0.5, 0.5); window y counts up from the bottom.
		assertArrayEquals(new float[] { -0.5f, 0.5f, 4 }, new float[] { w[0], w[1], w[2] }, E);
	}
}
