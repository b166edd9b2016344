package com.melbelio.GL20;

import android.content.Context;

import java.util.Vector;

/**
 * Textures loaded from assets, kept in load order. getId gives the first; getIdAnim gives the
 * current frame and steps to the next, wrapping round. Both give -1 while nothing is loaded.
 */
public class Texture {
	public Vector<Integer> ids = new Vector<Integer>();
	private int frame = 0;

	/**
	 * Returns the new id, or -1 (not kept) when the asset cannot be read.
	 */
	public int LoadAdd(Context context, String fileName, boolean mipmap, boolean repeat) {
		int id = GL20_Utils.GLES20_LoadTextureFromAssets(context, fileName, mipmap, repeat);
		if (id != -1) ids.add(id);
		return id;
	}

	public int getId() {
		if (ids.size() == 0) return -1;
		return ids.get(0);
	}

	public int getIdAnim() {
		if (ids.size() == 0) return -1;
		int id = ids.get(frame);
		frame = (frame + 1) % ids.size();
		return id;
	}
}
