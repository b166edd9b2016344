package com.melbelio.GL20;

import javax.vecmath.Vector3f;

/**
 * A point or direction with public x, y and z, on top of javax.vecmath's Vector3f.
 */
public class Vec3f extends Vector3f {

	public Vec3f() {
		super();
	}

	public Vec3f(float x, float y, float z) {
		super(x, y, z);
	}

	public static float distance(Vec3f a, Vec3f b) {
		Vector3f d = new Vector3f();
		d.sub(a, b);
		return d.length();
	}
}
