package com.melbelio.GL20;

import android.opengl.GLU;

////////////////////////////////////////////////////////////////
//////////// Here we store the matrices for the object//////////
//////////// Is used as property for object3D///////////////////
////////////////////////////////////////////////////////////////
public class Object3DMatrix{
	public float x = 0, y = 0, z = 0; 
	public float rx = 0, ry = 0, rz = 0; 
	public float rsx = 90, rsy = 0, rsz = 0; 
	public float sx = 1, sy = 1, sz = 1; 
	public boolean ortho = false;
	public float eyeX = 0;
	public float eyeY = 0;
	public float eyeZ = 0;
	public float centerX = 0;
	public float centerY = 0;
	public float centerZ = 0; 
	public float upX = 0;
	public float upY = 1;
	public float upZ = 0;			
	public float[] mModelMatrix = new float[16];
	public float[] mViewMatrix = new float[16];
	public float[] mMVMatrix = new float[16];
	public float[] mUnModelMatrix = new float[16];
	public float[] mUnViewMatrix = new float[16];
	public float[] mUnMVMatrix = new float[16];	
	public float[] mMVPMatrix = new float[16];
	public float[] mRotationMatrix = new float[16];
	public float[] mNormalMatrix = new float[16];
	private float[] mTemporaryMatrix = new float[16];     
	private float[] mAccumulatedRotationMatrix = new float[16];
	private float[] mCurrentRotationMatrix = new float[16];
	private GL20_Matrix mymatrix = new GL20_Matrix();
	public int view[] = new int[4];
	public float win[] = new float[]{0,0,0};
	public float obj[] = new float[]{0,0,0,0};
	public boolean bAddWithMainModelMatrix = false;			
	/**
	 * The projection maps 0..x*my_scale by 0..y*my_scale with near 0 and far 1, e.g. 1080x1920 at
	 * 0.5 spans 540x960. Only rx and ry are used here; rz is ignored.
	 */
	public void calcMatrixOrtho(float[] projectionMatrix, float x, float y, float my_scale) {
		mymatrix.setIdentityM(projectionMatrix, 0);// We need this!!!!!, otherwise weird things appear 
		mymatrix.orthoM(projectionMatrix, 0, 0, x*my_scale, 0, y*my_scale, 0, 1);// size of screen
		//get a standard rotation-matrix
		mymatrix.setIdentityM(mRotationMatrix, 0);      
		mymatrix.rotateM(mRotationMatrix,  0,  rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix,  0,  ry, 0.0f, 1.0f, 0.0f);
		mymatrix.setIdentityM(mModelMatrix, 0);
		mymatrix.translateM(mModelMatrix, 0, this.x, this.y, this.z);
		mymatrix.scaleM(mModelMatrix, 0, sx, sy, sz);
		mymatrix.setIdentityM(mTemporaryMatrix,  0); // Clear temporary matrix, just for good measure
		// Multiply the model matrix by the rotation matrix, accumulate to temporary matrix
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16); 
		mymatrix.setIdentityM(mMVPMatrix, 0);
		//Very important, as in this order (big on small matrix) the multiplication works
		mymatrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mModelMatrix, 0);	
	}	
	/**
	 * The model matrix is T*Rx*Ry*Rz*S, so a vertex is scaled, then rotated about z, y and x, then
	 * translated. Eye and center default to the same point, so set them apart before calling.
	 */
	public float []calcMatrix(float []projectionMatrix, int screenWidth, int screenHeight){
		mymatrix.setIdentityM(mRotationMatrix, 0);
		mymatrix.rotateM(mRotationMatrix,  0,  rsz, 0.0f, 0.0f, 1.0f);
		mymatrix.setIdentityM(mModelMatrix, 0);
		mymatrix.translateM(mModelMatrix, 0, x, y, z);
		
		mymatrix.rotateM(mModelMatrix,  0,  rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mModelMatrix,  0,  ry, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mModelMatrix,  0,  rz, 0.0f, 0.0f, 1.0f);

		mymatrix.scaleM(mModelMatrix, 0, sx, sy, sz);
		
		mymatrix.setIdentityM(mViewMatrix, 0);
		mymatrix.setLookAtM(mViewMatrix, 0,  // Eyeposition of the camera           
				eyeX, eyeY, eyeZ, // Where are we looking at
				centerX, centerY, centerZ, // Which vector is up
				upX, upY, upZ);
		mymatrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		
		// MVP = projection * view * model.
		mymatrix.multiplyMM(mMVPMatrix, 0, projectionMatrix, 0, mMVMatrix, 0);
		
		// Inverse transpose of the model matrix only, not model-view, so lighting normals end up
		// in world space.
		mymatrix.setIdentityM(mNormalMatrix, 0);
		mymatrix.invertM(mTemporaryMatrix, 0, mModelMatrix, 0);
		mymatrix.transposeM(mNormalMatrix, 0, mTemporaryMatrix, 0);
		
		view[0] = 0;
		view[1] = 0;
		view[2] = screenWidth;
		view[3] = screenHeight;			
		// The object's origin in window coordinates.
		GLU.gluProject(0, 0, 0, mMVMatrix, 0, projectionMatrix, 0, view, 0, win, 0);
		return win;
	}
	/**
	 * Uses an identity model, so the result is in world coordinates. x and y are window
	 * coordinates with the origin at the bottom left, and z is depth in 0..1. The returned obj
	 * array is reused and overwritten by the next call.
	 */
	public float[] gluUnProject(float x, float y, float z, float[] projectionMatrix, int screenWidth, int screenHeight) {
		view[0] = 0;
		view[1] = 0;
		view[2] = screenWidth;
		view[3] = screenHeight;		
		
		
		mymatrix.setIdentityM(mUnModelMatrix, 0);
		mymatrix.translateM(mUnModelMatrix, 0, 0, 0, 0);
		mymatrix.setIdentityM(mUnViewMatrix, 0);
		mymatrix.setLookAtM(mUnViewMatrix, 0,  // Eyeposition of the camera           
				eyeX, eyeY, eyeZ, // Where are we looking at
				centerX, centerY, centerZ, // Which vector is up
				upX, upY, upZ);
		mymatrix.multiplyMM(mUnMVMatrix, 0, mUnViewMatrix, 0, mUnModelMatrix, 0);		
		GLU.gluUnProject(x, y, z,
							mUnMVMatrix, 0,
							projectionMatrix, 0,
							view, 0, 
		obj, 0);
		return obj;
	}
}
