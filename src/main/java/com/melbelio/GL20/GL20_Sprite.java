/*
 * Collects parts in spriteParts in the order they are added, duplicates included, and keeps the
 * Context given at construction.
 */
package com.melbelio.GL20;

import android.content.Context;

import java.util.Vector;

/**
 * A drawable made of GL20_SpriteParts.
 */
public class GL20_Sprite {
	public Vector<GL20_SpritePart> spriteParts = new Vector<GL20_SpritePart>();
	Context context;

	public GL20_Sprite(Context context) {
		this.context = context;
	}

	public void addSpritePart(GL20_SpritePart spritePart) {
		spriteParts.add(spritePart);
	}
}
