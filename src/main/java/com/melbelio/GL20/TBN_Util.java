package com.melbelio.GL20;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Tangent space of one triangle from its three positions and texture coordinates: the tangent
 * points along U and the binormal along V.
 */
public class TBN_Util {

	/**
	 * The texture coordinates sit in x and y of t1, t2 and t3.
	 */
	public static TBN_vectors GenerateTBN11(Vec3f v1, Vec3f v2, Vec3f v3, Vec3f t1, Vec3f t2, Vec3f t3) {
		return GenerateTBN5(v1, v2, v3, new Vector2f(t1.x, t1.y), new Vector2f(t2.x, t2.y), new Vector2f(t3.x, t3.y));
	}

	/**
	 * Solves edge = dU*tangent + dV*binormal for both edges from v0. Collinear texture
	 * coordinates leave no solution and give NaN.
	 */
	public static TBN_vectors GenerateTBN5(Vector3f v0, Vector3f v1, Vector3f v2, Vector2f t0, Vector2f t1, Vector2f t2) {
		Vector3f e1 = new Vector3f();
		Vector3f e2 = new Vector3f();
		e1.sub(v1, v0);
		e2.sub(v2, v0);

		float s1 = t1.x - t0.x;
		float s2 = t2.x - t0.x;
		float tt1 = t1.y - t0.y;
		float tt2 = t2.y - t0.y;
		float r = 1.0f / (s1 * tt2 - s2 * tt1);

		TBN_vectors tbn = new TBN_vectors();
		tbn.InvTangent.set((tt2 * e1.x - tt1 * e2.x) * r, (tt2 * e1.y - tt1 * e2.y) * r, (tt2 * e1.z - tt1 * e2.z) * r);
		tbn.InvBinormal.set((s1 * e2.x - s2 * e1.x) * r, (s1 * e2.y - s2 * e1.y) * r, (s1 * e2.z - s2 * e1.z) * r);
		tbn.InvTangent.normalize();
		tbn.InvBinormal.normalize();
		return tbn;
	}
}
