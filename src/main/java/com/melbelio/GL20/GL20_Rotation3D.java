package com.melbelio.GL20;

import android.opengl.Matrix;

/**
 * Turns position by rotation (degrees about x, y and z) into result. The matrix is
 * Rx*Ry*Rz, the order Object3DMatrix.calcMatrix builds the model matrix in, so
 * position (0,0,1000) with rotation.y 90 gives (1000,0,0).
 */
public class GL20_Rotation3D {
	public Vec3f position = new Vec3f();
	public Vec3f rotation = new Vec3f();
	public Vec3f result = new Vec3f();
	private float[] rotationMatrix = new float[16];
	private float[] in = new float[4];
	private float[] out = new float[4];

	public void calc() {
		Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.rotateM(rotationMatrix, 0, rotation.x, 1.0f, 0.0f, 0.0f);
		Matrix.rotateM(rotationMatrix, 0, rotation.y, 0.0f, 1.0f, 0.0f);
		Matrix.rotateM(rotationMatrix, 0, rotation.z, 0.0f, 0.0f, 1.0f);
		in[0] = position.x;
		in[1] = position.y;
		in[2] = position.z;
		in[3] = 1.0f;
		Matrix.multiplyMV(out, 0, rotationMatrix, 0, in, 0);
		result.x = out[0];
		result.y = out[1];
		result.z = out[2];
	}
}
