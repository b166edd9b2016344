package com.melbelio.GL20;

import javax.vecmath.Vector3f;

/**
 * Tangent and binormal of one triangle, both unit length.
 */
public class TBN_vectors {
	public Vector3f InvTangent = new Vector3f();
	public Vector3f InvBinormal = new Vector3f();
}
