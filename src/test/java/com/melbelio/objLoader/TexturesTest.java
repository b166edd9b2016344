/*
 * Checks Textures under Robolectric: loading single files, bitmaps and numbered sequences, the IDs
 * it hands out, its two ways of stepping through them, and clearing. Only a load that succeeds
 * adds an ID and a file name, which keeps IDs and fileNames the same length. Each test builds its
 * own Textures from the test application.
 */
package com.melbelio.objLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TexturesTest {
	private final Textures textures = new Textures(RuntimeEnvironment.getApplication());

	@Test
	public void loadsNumberedSequenceUpToFirstGapAndStepsRound() {
		// tex/ holds f0.png, f1.png, f2.png and f4.png
		assertEquals(3, textures.loadTextureSequence("tex/f", ".png", false));
		// IDs rise in load order, so getIDByIndex follows file order.
		int a = textures.getIDByIndex(0), b = textures.getIDByIndex(1), c = textures.getIDByIndex(2);
		assertTrue(a > 0 && b > a && c > b);
		assertEquals("tex/f2.png", textures.fileNames.get(2));
		// getIDAndStep returns the current ID and then advances, wrapping to the first after the
		// last.
		assertArrayEquals(new int[] { a, b, c, a },
				new int[] { textures.getIDAndStep(), textures.getIDAndStep(), textures.getIDAndStep(), textures.getIDAndStep() });

		// A sequence with no first file loads nothing and leaves earlier textures in place.
		assertEquals(0, textures.loadTextureSequence("tex/none", ".png", false));
		assertEquals(3, textures.getSize());
	}

	@Test
	public void onlyTexturesThatLoadAreAdded() {
		assertTrue(textures.loadTexture("earthday.jpg", true));
		assertFalse(textures.loadTexture("none.png", true));
		assertTrue(textures.loadTextureFromBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), false));
		// A null bitmap gives false rather than throwing and adds nothing.
		assertFalse(textures.loadTextureFromBitmap(null, false));
		assertEquals(2, textures.getSize());
		assertEquals(textures.IDs.size(), textures.fileNames.size());
	}

	@Test
	public void animTimeRepeatsFramesAndKeepsFractionOnWrap() {
		// With no textures loaded it returns -1 instead of an ID.
		assertEquals(-1, textures.getIDAndAddAnimTimeValue(0.75f));
		textures.loadTexture("tex/f0.png", false);
		textures.loadTexture("tex/f1.png", false);
		int a = textures.getIDByIndex(0), b = textures.getIDByIndex(1);
		// times 0, 0.75, 1.5, 2.25-2 = 0.25, 1.0
		int[] got = new int[5];
		// The frame is the whole part of the time before the add; wrapping subtracts the frame
		// count instead of resetting to 0, so the fraction carries into the next round.
		for (int i = 0; i < 5; i++) got[i] = textures.getIDAndAddAnimTimeValue(0.75f);
		assertArrayEquals(new int[] { a, a, b, a, b }, got);
	}

	@Test
	public void deleteTexturesEmptiesTheList() {
		textures.loadTextureSequence("tex/f", ".png", true);
		textures.getIDAndStep();
		// Moves both the step index and the anim time away from the start before clearing.
		textures.getIDAndAddAnimTimeValue(2.5f);
		textures.deleteTextures(null);
		assertEquals(0, textures.getSize());
		// With the list empty, both stepping methods fall back to -1.
		assertEquals(-1, textures.getIDAndStep());
		assertEquals(-1, textures.getIDAndAddAnimTimeValue(1));
		// a list loaded again starts from its first texture
		textures.loadTexture("tex/f1.png", false);
		assertEquals(textures.getIDByIndex(0), textures.getIDAndStep());
		assertEquals(textures.getIDByIndex(0), textures.getIDAndAddAnimTimeValue(1));
		assertEquals("tex/f1.png", textures.fileNames.get(0));
	}
}
