/*
 * Renders an object into an offscreen framebuffer texture and samples that texture on another
 * object, checking the ids and sizes that setupRenderToTexture makes. The order is setup, bind,
 * draw the scene, setToDeafaultFrameBuffer, then draw the object whose slot 0 holds the target's
 * texture id.
 */
package com.melbelio.GL20;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class Object3DToTextureTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void objectDrawnIntoTargetThenTargetTextureUsedByAnother() {
		Object3DToTexture target = new Object3DToTexture();
		target.setupRenderToTexture(256, 128, 0.5f);
		int tex = target.getTextureID();
		// Setup makes both a texture and a framebuffer, each with an id above 0.
		assertTrue(tex > 0);
		assertTrue(target.fb[0] > 0);
		// the unscaled size is kept
		assertEquals(256, target.texW);
		assertEquals(128, target.texH);

		Object3D scene = new Object3D();
		scene.createZeroAlignQuad(ctx);
		scene.loadShaderProgram(ctx, "textureNew.vs", "textureNew.fs");
		scene.setTextureFilename(0, "earthday.jpg");
		scene.setCameraEye(0, 0, 5);
		scene.calcMatrix(Object3DTest.frustum());
		target.bind();
		scene.draw(Object3DTest.frustum());
		target.setToDeafaultFrameBuffer();

		Object3D screen = new Object3D();
		screen.createZeroAlignQuad(ctx);
		screen.loadShaderProgram(ctx, "texture1New.vs", "texture1New.fs");
		screen.setObject3DToTexture(target);
		// The slot gets the id directly, so it is not loaded from a file and keeps the target's
		// texture.
		screen.setTextureID(0, target.getTextureID());
		screen.setCameraEye(0, 0, 5);
		screen.calcMatrix(Object3DTest.frustum());
		screen.draw(Object3DTest.frustum());

		TextureID slot = screen.parts.get(0).textureID.get(0);
		assertSame(target, screen.parts.get(0).object3DToTexture);
		assertEquals(tex, slot.getTextureID());
		assertFalse(slot.isToLoadTexture());
		// The scene's own earthday texture is a separate GL texture.
		assertNotEquals(tex, scene.parts.get(0).textureID.get(0).getTextureID());
	}

	@Test
	@Config(shadows = GLLog.class)
	public void aScreenSizedTargetIsClampedToItsEdges() {
		GLLog.clear();
		// Neither 1080 by 1920 nor its half, 540 by 960, is a power of two, and GLES 2.0 samples
		// such textures only with clamp-to-edge wrapping.
		new Object3DToTexture().setupRenderToTexture(1080, 1920, 0.5f);
		assertTrue(GLLog.calls.contains("texParameteri " + GLES20.GL_TEXTURE_WRAP_S + " " + GLES20.GL_CLAMP_TO_EDGE));
		assertTrue(GLLog.calls.contains("texParameteri " + GLES20.GL_TEXTURE_WRAP_T + " " + GLES20.GL_CLAMP_TO_EDGE));
	}

	@Test
	public void setupAgainReplacesFramebufferAndTexture() {
		Object3DToTexture target = new Object3DToTexture();
		target.setupRenderToTexture(64, 64, 1);
		int tex = target.getTextureID(), fb = target.fb[0];
		// A second setup makes new objects rather than reusing the first ones, and records the new
		// size.
		target.setupRenderToTexture(128, 32, 1);
		assertNotEquals(tex, target.getTextureID());
		assertNotEquals(fb, target.fb[0]);
		assertEquals(128, target.texW);
		assertEquals(32, target.texH);
	}
}
