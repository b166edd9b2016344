package com.melbelio.GL20;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;
import java.util.Vector;

import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

/**
 * Several methods use instance fields (i, index, x, x1, res, vertexBase, tmpa and others) as loop
 * counters and scratch values, so two of those methods running at the same time on one instance
 * would overwrite each other's state.
 */
public class Object3DPart {

	public boolean hej = false;
	
	/**
	 * Scratch vector reused by setUniformValues for the eye-to-object offset, so no new vector is
	 * built per frame.
	 */
	private Vector3f tmpvec3f = new Vector3f();

	/**
	 * Primitive mode passed to both glDrawArrays and glDrawElements; createStarField switches it
	 * to GL_POINTS, while the other shape builders leave whatever value it already has.
	 */
	public int drawMethod = GLES20.GL_TRIANGLES;	

	/**
	 * Used when loading textures from the assets; loadShaderProgram takes its own context argument
	 * instead.
	 */
	private Context context = null;

	/**
	 * Only appears in debug log output in the code shown.
	 */
	public String name           = "";
	public boolean enabled       = true;

	public String fragmentShader = null;
	public String vertexShader   = null;
	/**
	 * Passed unchanged to the 2D texture loader and to the cube-map loader.
	 */
	public boolean mipmap        = true;

	/**
	 * Passed only to the 2D texture loader, not to the cube-map loader.
	 */
	public boolean repeat        = true;

	/**
	 * When non-null, matrix supplies the MVP, MV, normal, view and model matrices in
	 * setUniformValues in place of mainMatrix. mainMatrix is read for the camera values on every
	 * call, so it must be set before the first draw whichever of the two is used.
	 */
	public Object3DMatrix matrix = null;
	public Object3DMatrix mainMatrix = null;
	public Object3DToTexture object3DToTexture = null;
	
	
	public Object3DToTexture object3DToTextureCubeMap = null;

	boolean isToLoadShaderProgram = true;
	boolean isToLoadLocationHandles = true;
	/**
	 * drawbuffers sets this false after creating and filling its six buffer objects; while it
	 * stays false, later changes to the CPU-side buffers reach GL only through drawregular.
	 */
	boolean isToLoadVBO = true;

	/**
	 * GL buffer names from glGenBuffers in the order vertex, normal, texture coordinate, tangent,
	 * color, index; null until the first drawbuffers call.
	 */
	int[] buffers = null;

	/**
	 * When true, both draw paths read the index buffer as unsigned shorts with a count equal to
	 * its capacity; when false they draw vertexBuffer.capacity()/3 vertices in order. Both flags
	 * are package-visible, so code in this package picks the path.
	 */
	boolean useDrawElements = false;
	/**
	 * Chooses drawbuffers (true, the default) or drawregular inside draw.
	 */
	boolean useDrawWithBuffers = true;
	
	//Uniform values
	public double time = 0;
	
	/**
	 * Sent as the four-component u_LightPos exactly as stored; no transform is applied here.
	 */
	public float lightPosX = 0.0f;
	public float lightPosY = 0.0f;
	public float lightPosZ = 0.0f;
	public float lightPosW = 0.0f;
	
	/**
	 * Fog color, density and far distance reach u_FogColor, u_Density and u_FogFar only when the
	 * selected program declares those uniforms.
	 */
	public float fogColorR = 0.0f;
	public float fogColorG = 0.0f;
	public float fogColorB = 0.0f;
	public float fogColorA = 0.0f;
	
	public float density = 4.5f;
	public float fogFar = 300.0f;
	
	/**
	 * Sent together as the vec4 u_XYZOFF.
	 */
	public float offX = 0.0f;
	public float offY = 0.0f;
	public float offZ = 0.0f;
	public float offW = 0.0f;

	public float blur = 0.0f;
	
	//Blending
	public boolean mUseBlend = false;
	/**
	 * The default factors give ordinary alpha blending, result = src * srcAlpha + dst * (1 -
	 * srcAlpha); at srcAlpha 0.25 the new color contributes 25% and the old one 75%. They apply
	 * only while mUseBlend is true.
	 */
	public int mBlendFunctionSrc = GLES20.GL_SRC_ALPHA;
	public int mBlendFunctionDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;

	/**
	 * Depth test and culling are set on every draw; enableCullFaceBack chooses GL_BACK (true) or
	 * GL_FRONT culling and only matters while enableCullFace is true.
	 */
	public boolean enableDepthTest = true;
	public boolean enableCullFace = true;
	
	public boolean enableCullFaceBack = true;
	
	/**
	 * One GL program name per loadShaderProgram call, in call order; entry k owns location block k
	 * of handlesList.
	 */
	public Vector<Integer> programHandles = new Vector<Integer>();
	/**
	 * Index into programHandles used by both draw paths and by setUniformValues; it must be below
	 * programHandles.size(), or Vector.get throws ArrayIndexOutOfBoundsException.
	 */
	public int programHandleSelect = 0;
	
	/*The following comes in the following order in the handle list.
	 *
	 * 	mPositionHandle    
	 * 	mNormalsHandle    
	 * 	mTexCoordinateHandle
	 * 	mTBN_TangentsHandle
	 * 	mColorHandle 
	 * 	mTextureAHandle   
	 * 	mTextureBHandle   
	 * 	mTextureCHandle    
	 * 	mMVPMatrixHandle  
	 * 	mMVMatrixHandle 
	 * 	mNormalMatrixHandle
	 * 	mModelMatrixHandle
	 * 	mRotationMatrixHandle
	 * 	mViewMatrixHandle
	 * 	mProjectionMatrixHandle
	 * 	mLightPosHandle
	 * 	mCameraPosHandle
	 * 	mXYZOFFHandle
	 * 	mCameraPosLengthHandle
	 * 	mMatAmbientHandle
	 * 	mMatDiffuseHandle
	 * 	mMatSpecularHandle
	 * 	mMatShininessHandle
	 * 	mTextureIDHandle
	 *  mTimeHandle
	 *  mFogColorHandle
	 *  mDensityHandle
	 *  mFogFarHandle
	 *  mBlurHandle
	 *  
	 *
	 * */
	
	private int mPositionHandleIdx               = 0;
	/**
	 * Offsets inside one program's block: the slot is handlesSize * programIndex + offset. With
	 * handlesSize 40, the u_MVPMatrix location of program 1 sits at 40 + 8 = 48. The highest
	 * offset is 28, so slots 29 to 39 of each block keep -1.
	 */
	private int mNormalsHandleIdx                = 1;
	private int mTexCoordinateHandleIdx          = 2;
	private int mTBN_TangentsHandleIdx           = 3;
	private int mColorHandleIdx                  = 4;
	private int mTextureAHandleIdx               = 5;
	private int mTextureBHandleIdx               = 6;
	private int mTextureCHandleIdx               = 7;
	private int mMVPMatrixHandleIdx              = 8;
	private int mMVMatrixHandleIdx               = 9;
	private int mNormalMatrixHandleIdx           = 10;
	private int mModelMatrixHandleIdx            = 11;
	private int mRotationMatrixHandleIdx         = 12;
	private int mViewMatrixHandleIdx             = 13;
	private int mProjectionMatrixHandleIdx       = 14;
	private int mLightPosHandleIdx               = 15;
	private int mCameraPosHandleIdx              = 16;
	private int mXYZOFFHandleIdx                 = 17;
	private int mCameraPosLengthHandleIdx        = 18;
	private int mMatAmbientHandleIdx             = 19;
	private int mMatDiffuseHandleIdx             = 20;
	private int mMatSpecularHandleIdx            = 21;
	private int mMatShininessHandleIdx           = 22;
	private int mTextureIDHandleIdx              = 23;
	private int mTimeHandleIdx                   = 24;
	private int mFogColorHandleIdx               = 25;
	private int mDensityHandleIdx                = 26;
	private int mFogFarHandleIdx                 = 27;
	private int mBlurHandleIdx                   = 28;
	
	/**
	 * Flat list of cached locations, handlesSize entries per program. -1 marks a name the program
	 * does not declare or does not use, since glGetAttribLocation and glGetUniformLocation return
	 * -1 for those, and setUniformValues skips such entries.
	 */
	private Vector<Integer> handlesList = new Vector<Integer>();
	/**
	 * Block stride; it must stay above the highest offset (28) so each program's entries fit in
	 * its own block.
	 */
	private int handlesSize = 40;

	
	private int[] tex = new int[1];


	/**
	 * isCubeMap decides binding in bindTextures and isToLoadCubeMap decides loading in
	 * loadTextures; slot 0 is both loaded and bound as a cube map only when both are true.
	 */
	public boolean isCubeMap = false;//Used for Cube mapping
	public boolean isToLoadCubeMap = false;

	/**
	 * Block offset of the selected program, recomputed by both draw methods before use;
	 * loadLocationHandles and setUniformValues declare locals with the same name that hide it.
	 */
	int index = 0;

	/**
	 * Slot k is bound to texture unit GL_TEXTURE0 + k by bindTextures; the samplers u_TextureA,
	 * u_TextureB and u_TextureC are pointed at units 0, 1 and 2.
	 */
	public Vector<TextureID> textureID = new Vector<TextureID>();//There are 6 textureID's...

	/**
	 * RGBA material colors. The getters return these arrays themselves, so writes through a
	 * getter's result change what the next setUniformValues call sends.
	 */
	public float[] materialAmbientColor = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
	public float[] materialDiffuseColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	public float[] materialSpecularColor = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
	public float materialShine = 50.0f;
	private float materialAlpha = 1.0f;

	/**
	 * Direct, native-order buffers as GL requires: vertices, normals and tangents hold 3 floats
	 * per vertex, texture coordinates 2, colors 4, indices one short each. Draw counts come from
	 * capacity, not from position or limit, so every slot is drawn whether or not it was written.
	 */
	public FloatBuffer vertexBuffer   = null;
	public ShortBuffer indiceBuffer   = null;
	public FloatBuffer texCoordBuffer = null;
	public FloatBuffer normalBuffer   = null;
	public FloatBuffer colorBuffer    = null;
	public FloatBuffer TBN_tangentBuffer = null;

	/**
	 * Creates the six texture slots up front, so indices 0 to 5 work in setTextureID and in the
	 * texture loops before any texture is assigned; the counter is the field i.
	 */
	public Object3DPart(Context context) {

		this.context = context;

		for(i = 0 ; i < 6 ; i++) {
			this.textureID.add(new TextureID());
		}

	}
	
	/**
	 * Takes GL blend factor constants; they take effect on the next draw, and only if blending is
	 * switched on through useBlend.
	 */
	public void setBlendFunction(int src, int dst) {
		mBlendFunctionSrc = src;
		mBlendFunctionDst = dst;
	}
	public void useBlend(boolean b) {
		mUseBlend = b;
	}

	/**
	 * id selects a slot from 0 to 5; any other value throws from Vector.get.
	 */
	public void setTextureID(int id, int textureID) {
		this.textureID.get(id).setTextureID(textureID);
	}

	/**
	 * Appends a fresh block of handlesSize entries, all -1, on every call, then fills the block
	 * that starts at handlesSize * programIndex. That block exists only if programIndex is at most
	 * the number of earlier calls; loadShaderProgram keeps this by passing programHandles.size()
	 * before its add, so the k-th program always lands in the block just appended. Example: the
	 * second call appends entries 40 to 79 and writes 40 through 68.
	 */
	public void loadLocationHandles(int programIndex, int programHandle) {

		
		//allocate memory for the location handles...
		for(int i = 0 ; i < handlesSize ; i++) {
			handlesList.add(-1);
		}
			
			
			// Start of this program's block: programIndex 2 gives 80.
			int index = handlesSize * programIndex;
					

			Log.d("ALEXK", "Getting location handels" +  index);
			
			// The five vertex inputs are looked up with glGetAttribLocation and every other name
			// with glGetUniformLocation; each result goes into its fixed offset within the block.
			handlesList.set(index + mPositionHandleIdx, GLES20.glGetAttribLocation(programHandle, "a_Position"));
			handlesList.set(index + mNormalsHandleIdx,GLES20.glGetAttribLocation(programHandle, "a_Normal"));
			handlesList.set(index + mTexCoordinateHandleIdx,GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate"));
			handlesList.set(index + mTBN_TangentsHandleIdx,GLES20.glGetAttribLocation(programHandle, "a_TBN_Tangent"));
			handlesList.set(index + mColorHandleIdx,GLES20.glGetAttribLocation(programHandle, "a_Color"));
			handlesList.set(index + mTextureAHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_TextureA"));
			handlesList.set(index + mTextureBHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_TextureB"));
			handlesList.set(index + mTextureCHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_TextureC"));
			handlesList.set(index + mMVPMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix"));
			handlesList.set(index + mMVMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MVMatrix"));
			handlesList.set(index + mNormalMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_NormalMatrix"));
			handlesList.set(index + mModelMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_ModelMatrix"));
			handlesList.set(index + mViewMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_ViewMatrix"));
			handlesList.set(index + mProjectionMatrixHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_ProjectionMatrix"));
			handlesList.set(index + mLightPosHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_LightPos"));
			handlesList.set(index + mCameraPosHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_CameraPos"));
			handlesList.set(index + mXYZOFFHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_XYZOFF"));
			handlesList.set(index + mCameraPosLengthHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_CameraPosLength"));
			handlesList.set(index + mMatAmbientHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MatAmbient"));
			handlesList.set(index + mMatDiffuseHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MatDiffuse"));
			handlesList.set(index + mMatSpecularHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MatSpecular"));
			handlesList.set(index + mMatShininessHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_MatShine"));
			handlesList.set(index + mTextureIDHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_TextureID"));
			handlesList.set(index + mTimeHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_Time"));
			handlesList.set(index + mFogColorHandleIdx, GLES20.glGetUniformLocation(programHandle, "u_FogColor"));
			handlesList.set(index + mDensityHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_Density"));
			handlesList.set(index + mFogFarHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_FogFar"));
			handlesList.set(index + mBlurHandleIdx,GLES20.glGetUniformLocation(programHandle, "u_Blur"));
			
			
			
	
			
			Log.d("ALEXK","Name: " + name);
			// Logs every slot of the block, including the tail that stays at -1.
			for(int i = index ; i < handlesSize+index ; i++) {
				Log.d("ALEXK","Handlelist: "+ i + ":" + handlesList.get(i));
			}
			
	}
	

	/**
	 * Sends every uniform the selected program declares, reading locations from its block and
	 * skipping each -1 entry, so one part can switch between shaders that declare different
	 * subsets. glUniform* writes to the program currently in use, so this must run after
	 * glUseProgram on the same program; both draw paths call it after glUseProgram and after
	 * binding textures.
	 */
	public void setUniformValues(float []mProjectionMatrix) {
		
		int index = handlesSize * programHandleSelect;//Make sure the index is correct
		
		// Samplers take texture unit numbers, not texture names: A, B and C read units 0, 1 and 2,
		// which bindTextures fills from slots 0, 1 and 2.
		if (handlesList.get(index + mTextureAHandleIdx) != -1) {
			GLES20.glUniform1i(handlesList.get(index + mTextureAHandleIdx), 0);
		}

		if (handlesList.get(index + mTextureBHandleIdx) != -1) {
			GLES20.glUniform1i(handlesList.get(index + mTextureBHandleIdx), 1);
		}

		if (handlesList.get(index + mTextureCHandleIdx) != -1) {
			GLES20.glUniform1i(handlesList.get(index + mTextureCHandleIdx), 2);
		}

		// u_TextureID receives slot 0's stored texture name as a plain integer, not a unit number.
		if (handlesList.get(index + mTextureIDHandleIdx) != -1) {
			GLES20.glUniform1i(handlesList.get(index + mTextureIDHandleIdx) , textureID.get(0).textureID);
		}


		// GLES 2.0 requires transpose to be false; each array is read as a column-major 4x4 matrix
		// from offset 0.
		if (handlesList.get(index + mProjectionMatrixHandleIdx) != -1) {
			GLES20.glUniformMatrix4fv(handlesList.get(index + mProjectionMatrixHandleIdx), 1, false, mProjectionMatrix, 0);
		}

		// With no matrix of its own the part sends mainMatrix's five matrices; otherwise matrix
		// overrides all five, while the camera values further down still come from mainMatrix.
		if(matrix == null) {
			if (handlesList.get(index + mMVPMatrixHandleIdx) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mMVPMatrixHandleIdx), 1,false, mainMatrix.mMVPMatrix, 0);
			}

			if (handlesList.get(index + mMVMatrixHandleIdx ) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mMVMatrixHandleIdx ), 1, false, mainMatrix.mMVMatrix, 0);
			}

			if (handlesList.get(index + mNormalMatrixHandleIdx) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mNormalMatrixHandleIdx), 1, false, mainMatrix.mNormalMatrix, 0);
			}


			if (handlesList.get(index + mViewMatrixHandleIdx)!=-1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mViewMatrixHandleIdx), 1, false, mainMatrix.mViewMatrix, 0);
			}

			if (handlesList.get(index + mModelMatrixHandleIdx)!=-1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mModelMatrixHandleIdx), 1, false, mainMatrix.mModelMatrix, 0);
			}


		}
		else {
			if (handlesList.get(index + mMVPMatrixHandleIdx) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mMVPMatrixHandleIdx), 1,false, matrix.mMVPMatrix, 0);
			}

			if (handlesList.get(index + mMVMatrixHandleIdx ) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mMVMatrixHandleIdx ), 1, false, matrix.mMVMatrix, 0);
			}

			if (handlesList.get(index + mNormalMatrixHandleIdx) != -1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mNormalMatrixHandleIdx), 1, false, matrix.mNormalMatrix, 0);
			}


			if (handlesList.get(index + mViewMatrixHandleIdx)!=-1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mViewMatrixHandleIdx), 1, false, matrix.mViewMatrix, 0);
			}

			if (handlesList.get(index + mModelMatrixHandleIdx)!=-1) {
				GLES20.glUniformMatrix4fv(handlesList.get(index + mModelMatrixHandleIdx), 1, false, matrix.mModelMatrix, 0);
			}


		}

		if(handlesList.get(index + mLightPosHandleIdx)!=-1) {
			GLES20.glUniform4f(handlesList.get(index + mLightPosHandleIdx), lightPosX, lightPosY, lightPosZ, lightPosW);

		}

		// Offset from mainMatrix's position to the eye; its length is the eye distance. Eye (0, 0,
		// 10) and position (0, 0, 4) give (0, 0, 6) and a length of 6. This runs even when the
		// program has no camera uniforms, so mainMatrix is always dereferenced here.
		tmpvec3f.x = mainMatrix.eyeX - this.mainMatrix.x;
		tmpvec3f.y = mainMatrix.eyeY - this.mainMatrix.y;
		tmpvec3f.z = mainMatrix.eyeZ - this.mainMatrix.z;
		
		if(handlesList.get(index + mCameraPosLengthHandleIdx)!=-1) {
			GLES20.glUniform1f(handlesList.get(index + mCameraPosLengthHandleIdx), tmpvec3f.length());
		}

		if(handlesList.get(index + mCameraPosHandleIdx)!=-1) {
			GLES20.glUniform3f(handlesList.get(index + mCameraPosHandleIdx), mainMatrix.eyeX, mainMatrix.eyeY, mainMatrix.eyeZ);
		}

		if(handlesList.get(index + mXYZOFFHandleIdx)!=-1) {
			GLES20.glUniform4f(handlesList.get(index + mXYZOFFHandleIdx),  offX, offY, offZ, offW);
		}

		if(handlesList.get(index + mMatAmbientHandleIdx)!=-1) {
			// Each getter call returns the same array, so the four calls read components 0 to 3 of
			// one color.
			GLES20.glUniform4f(handlesList.get(index + mMatAmbientHandleIdx), getAmbientColor()[0], getAmbientColor()[1], getAmbientColor()[2], getAmbientColor()[3]);
		}

		if(handlesList.get(index + mMatDiffuseHandleIdx)!=-1) {
			GLES20.glUniform4f(handlesList.get(index + mMatDiffuseHandleIdx), getDiffuseColor()[0], getDiffuseColor()[1], getDiffuseColor()[2], getDiffuseColor()[3]);
		}

		if(handlesList.get(index + mMatSpecularHandleIdx)!=-1) {
			GLES20.glUniform4f(handlesList.get(index + mMatSpecularHandleIdx), getSpecularColor()[0], getSpecularColor()[1], getSpecularColor()[2], getSpecularColor()[3]);

		}

		if(handlesList.get(index + mMatShininessHandleIdx)!=-1) {
			GLES20.glUniform1f(handlesList.get(index + mMatShininessHandleIdx), getShine());
		}
		

		if(handlesList.get(index + mTimeHandleIdx) != -1) {
			// time is narrowed from double to float here; a float keeps about seven significant
			// digits, so at 100000 its spacing is about 0.0078 and smaller steps vanish.
			GLES20.glUniform1f(handlesList.get(index + mTimeHandleIdx), (float)time);
		}

		if(handlesList.get(index + mFogColorHandleIdx) != -1) {
			GLES20.glUniform4f(handlesList.get(index + mFogColorHandleIdx), fogColorR, fogColorG, fogColorB,fogColorA);
		}
		
		if(handlesList.get(index + mDensityHandleIdx) != -1) {
			GLES20.glUniform1f(handlesList.get(index + mDensityHandleIdx), density);
		}

		if(handlesList.get(index + mFogFarHandleIdx) != -1) {
			GLES20.glUniform1f(handlesList.get(index + mFogFarHandleIdx), fogFar);
		}
	
		if(handlesList.get(index + mBlurHandleIdx) != -1) {
			GLES20.glUniform1f(handlesList.get(index + mBlurHandleIdx), blur);
		}
		
	}
	public void delTextures() {

	}
	/**
	 * Loads each slot whose TextureID asks for it and stores the new GL name back into that slot.
	 * Both draw paths call this every frame, so how often a file is actually read depends on
	 * TextureID.isToLoadTexture. In cube-map mode the whole slot list goes to the cube-map loader
	 * while slot 0's textureIDCubeMap is below 1, and the 2D loop starts at slot 1 so slot 0 is
	 * not also loaded as a 2D texture.
	 */
	public void loadTextures() {

		//Load cube map
		if(isToLoadCubeMap) {
			if( this.textureID.get(0).textureIDCubeMap < 1) {
				GL20_Utils.GLES20_LoadTexturesToCubeMap(this.context, this.textureID, this.mipmap);
			}
			for(int i = 1 ; i < this.textureID.size(); i++) {
				if(this.textureID.get(i).isToLoadTexture()) {
					textureID.get(i).setTextureID(GL20_Utils.GLES20_LoadTextureFromAssets(context, this.textureID.get(i).getTextureFileName(), mipmap,this.repeat));
				}
			}
		}
		else {
			for(int i = 0 ; i < this.textureID.size(); i++) {
				if(this.textureID.get(i).isToLoadTexture()) {
					textureID.get(i).setTextureID(GL20_Utils.GLES20_LoadTextureFromAssets(context, this.textureID.get(i).getTextureFileName(), mipmap,this.repeat));
				}
			}
		}
		
	}
	/**
	 * Wrapper that both draw paths call before bindTextures.
	 */
	public void partLoadTextures() {
		loadTextures();
	}
	/**
	 * Binds slot k to unit GL_TEXTURE0 + k and skips slots whose getTextureID() is -1. In cube-map
	 * mode unit 0 takes slot 0's textureIDCubeMap as GL_TEXTURE_CUBE_MAP and the loop resumes at
	 * slot 1 with 2D textures. The active unit is left at the last one bound, and the loop counter
	 * is the field i.
	 */
	public void bindTextures() {

		if(isCubeMap) {


			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);                       
			GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, this.textureID.get(0).textureIDCubeMap);

			for(i = 1 ; i < this.textureID.size() ;i++) {

				if(textureID.get(i).getTextureID() != -1) {
					// Set the active texture unit to texture unit i.
					GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);                       
					// Bind the texture to this unit.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID.get(i).getTextureID());
				}
			}

			return;
		}


		for(i = 0 ; i < this.textureID.size() ;i++) {

			if(textureID.get(i).getTextureID() != -1) {
				// Set the active texture unit to texture unit i.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0+i);                       
				// Bind the texture to this unit.
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID.get(i).getTextureID());
			}
		}
	}
	public void bindTexturesCubeMap() {





	}
	/**
	 * Reads both shader sources by asset name; if a read throws IOException, the stack trace is
	 * printed and that source stays null, which is still passed to GL20_Utils.LoadProgram. The
	 * result is appended whatever it is and its location block filled, so call order fixes each
	 * program's index: the first call gives program 0, the next program 1, and programHandleSelect
	 * picks among them.
	 */
	public void loadShaderProgram(Context context, String vertexShader, String fragmentShader) {
		Log.d("ALEXK", "Loading shader program!");

		String strV2Shader = null;
		try {                   
			strV2Shader = GL20_Utils.readTextFile(context.getAssets().open(vertexShader));
		} catch (IOException e) {
			e.printStackTrace();
		}


		String strF2Shader = null;

		try {                   
			strF2Shader = GL20_Utils.readTextFile(context.getAssets().open(fragmentShader));
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("ALEXK","Name: " + name);
		Log.d("ALEXK","VertexShader=" + vertexShader);
		Log.d("ALEXK","FragmentShader=" + fragmentShader );

		int programHandle = GL20_Utils.LoadProgram(strV2Shader, strF2Shader);

		Log.d("ALEXK","ShaderProgramHandle=" + programHandle );


	
		
		// Read before the add, so it equals the new program's position in programHandles and thus
		// its block number.
		int programIndex = programHandles.size();
		programHandles.add(programHandle);

		this.loadLocationHandles(programIndex, programHandle);//Load the location handles
	}

	/**
	 * Whichever path runs, the depth, cull, blend and program state it sets stays in effect in GL
	 * for the draws that follow.
	 */
	public void draw(float [] mProjectionMatrix) {
		
		if(useDrawWithBuffers) 	drawbuffers(mProjectionMatrix); 
		else 					drawregular(mProjectionMatrix);
		
	}
	
	
	
	/**
	 * Sets depth, cull and blend state, selects the program, uploads the geometry once, points the
	 * attributes at the buffer objects, then binds textures, sets uniforms and draws. The
	 * attribute arrays it enables and the buffers it binds stay active afterwards; drawregular
	 * unbinds the buffers before its own attribute setup.
	 */
	public void drawbuffers(float [] mProjectionMatrix) {
		
		int i = 0;
		// Triangles wound counter-clockwise in window space are front faces; with GL_BACK culling
		// those are the ones drawn.
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glDisable(GLES20.GL_DITHER);
		
		if(enableDepthTest) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		if(enableCullFace) {
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			if(enableCullFaceBack) {
				GLES20.glCullFace(GLES20.GL_BACK);
			}
			else {
				GLES20.glCullFace(GLES20.GL_FRONT);
			}
			
		}
		else {
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
		
		GLES20.glUseProgram(programHandles.get(programHandleSelect));

		if (isToLoadShaderProgram) {
			isToLoadShaderProgram = false;
		}

		if (isToLoadLocationHandles) {
			isToLoadLocationHandles = false;
		}
		
		// Runs once per part: generates six buffer names and copies each non-null CPU buffer into
		// its own buffer object with GL_STATIC_DRAW. A buffer that is null at this first draw gets
		// a name but no data, and later edits to the CPU buffers are not uploaded on this path.
		if(isToLoadVBO) {
			isToLoadVBO = false;
			buffers = new int[6];
			GLES20.glGenBuffers(6,buffers, 0);
			Log.d("ALEXK", "Name: " + this.name);
			for(i = 0 ; i < 6 ; i++) {
				Log.d("ALEXK", "Buffers"+ i + "="+ buffers[i]);
			}



			if(this.getVertexBuffer()!= null) {
				// glBufferData reads from the buffer's current position, so it is rewound first;
				// the shape builders and generateTBN leave positions at the end.
				this.getVertexBuffer().position(0);
				//Load vertices into the VBO
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
				// Size in bytes: 4 per float, so a 120-float vertex buffer uploads 480 bytes.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getVertexBuffer().capacity()*4,this.getVertexBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "VertexCapacity=" + this.getVertexBuffer().capacity()*4);
			}

			if(this.getNormalBuffer() != null) {
				this.getNormalBuffer().position(0);
				//Load normals into the VBO
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[1]);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getNormalBuffer().capacity()*4,this.getNormalBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "NormalsCapacity=" + this.getNormalBuffer().capacity()*4);
			}

			if(this.getTexCoordBuffer()!=null) {
				this.getTexCoordBuffer().position(0);
				//Load texCoorde into the VBO
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getTexCoordBuffer().capacity()*4,this.getTexCoordBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "TexCapacity=" + this.getTexCoordBuffer().capacity()*4);
			}

			if(this.getTBN_TangentBuffer() != null) {
				this.getTBN_TangentBuffer().position(0);
				//Load tangents into the VBO
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[3]);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getTBN_TangentBuffer().capacity()*4,this.getTBN_TangentBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "TangentCapacity=" + this.getTBN_TangentBuffer().capacity()*4);
			}

			if(this.getColorBuffer() != null) {
				this.getColorBuffer().position(0);
				//Load colors into the VBO
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[4]);
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.getColorBuffer().capacity()*4,this.getColorBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "ColorCapacity=" + this.getColorBuffer().capacity()*4);
			}

			if(this.getIndiceBuffer()!=null) {
				this.getIndiceBuffer().position(0);
				//Load indices into the VBO
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,  buffers[5]);
				// Indices are shorts, 2 bytes each, so six indices take 12 bytes; the element
				// array binding stays on this buffer afterwards.
				GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, this.getIndiceBuffer().capacity()*2,this.getIndiceBuffer(), GLES20.GL_STATIC_DRAW);
				Log.d("ALEXK", "IndiceCapacity=" + this.getIndiceBuffer().capacity()*2);
			}
		}
		
		
		//Check for blending 
		if(mUseBlend) {
			GLES20.glEnable( GLES20.GL_BLEND );
			GLES20.glBlendFunc(mBlendFunctionSrc, mBlendFunctionDst);
		}
		else {
			GLES20.glDisable( GLES20.GL_BLEND );
		}
		
		
		// Block start for the selected program: programHandleSelect 1 gives 40.
		index = handlesSize * programHandleSelect;

		// The position attribute is enabled without a -1 check, so the program must declare
		// a_Position; the other attributes are skipped when the program lacks them. The final 0 is
		// a byte offset into the bound buffer, not a pointer.
		if(this.getVertexBuffer()!= null) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
			GLES20.glEnableVertexAttribArray(handlesList.get(index + mPositionHandleIdx));
			GLES20.glVertexAttribPointer(handlesList.get(index + mPositionHandleIdx), 3, GLES20.GL_FLOAT, false, 0, 0);
		}

		// Stride 0 means tightly packed: 3 floats per normal.
		if(this.getNormalBuffer() != null) {
			//Bind the normals VBO

			if(handlesList.get(index + mNormalsHandleIdx)!= -1) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[1]);
				GLES20.glEnableVertexAttribArray(handlesList.get(index + mNormalsHandleIdx));
				GLES20.glVertexAttribPointer(handlesList.get(index + mNormalsHandleIdx), 3, GLES20.GL_FLOAT, false, 0, 0);
			}
		}

		// Two floats (u, v) per vertex.
		if(this.getTexCoordBuffer()!=null) {
			//Bind the texCoord VBO
			if(handlesList.get(index + mTexCoordinateHandleIdx)!= -1) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
				GLES20.glEnableVertexAttribArray(handlesList.get(index + mTexCoordinateHandleIdx));
				GLES20.glVertexAttribPointer(handlesList.get(index + mTexCoordinateHandleIdx), 2, GLES20.GL_FLOAT, false, 0, 0);
			}
		}

		if(this.getTBN_TangentBuffer() != null) {
			//Bind the tangent VBO
			if(handlesList.get(index + mTBN_TangentsHandleIdx)!= -1) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[3]);
				GLES20.glEnableVertexAttribArray(handlesList.get(index + mTBN_TangentsHandleIdx));
				GLES20.glVertexAttribPointer(handlesList.get(index + mTBN_TangentsHandleIdx), 3, GLES20.GL_FLOAT, false, 0, 0);
			}
		}

		// Four floats (RGBA) per vertex.
		if(this.getColorBuffer() != null) {
			//Bind the color VBO
			if(handlesList.get(index + mColorHandleIdx) != -1) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,  buffers[4]);
				GLES20.glEnableVertexAttribArray(handlesList.get(index + mColorHandleIdx));
				GLES20.glVertexAttribPointer(handlesList.get(index + mColorHandleIdx), 4, GLES20.GL_FLOAT, false, 0, 0);
			}
		}

		// The index buffer must be bound for the offset-0 glDrawElements below to read its indices
		// from it.
		if(this.getIndiceBuffer()!=null) {
			//Bind the indices VBO
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,  buffers[5]);
		}


		
		// Textures and uniforms come after glUseProgram, so sampler and uniform writes land in the
		// selected program.
		partLoadTextures();
		bindTextures();
		setUniformValues(mProjectionMatrix);
		

		// Element count is the index capacity; the array count is vertex floats divided by 3, so
		// 120 floats draw 40 vertices.
		if(useDrawElements)
			GLES20.glDrawElements(drawMethod, this.getIndiceBuffer().capacity(), GLES20.GL_UNSIGNED_SHORT,0);
		else
			GLES20.glDrawArrays(this.drawMethod, 0, this.getVertexBuffer().capacity()/3);
		
	}
	
	
	/**
	 * Same state setup as drawbuffers, but the CPU buffers are passed as client-side arrays on
	 * every call, so edits to them show on the next draw without any upload. Attributes are set
	 * here without -1 checks, so the program must declare every attribute whose buffer is
	 * non-null.
	 */
	public void drawregular(float [] mProjectionMatrix) {
		
		GLES20.glFrontFace(GLES20.GL_CCW);
		GLES20.glDisable(GLES20.GL_DITHER);
		
		if(enableDepthTest) {
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		}
		else {
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
		if(enableCullFace) {
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			if(enableCullFaceBack) {
				GLES20.glCullFace(GLES20.GL_BACK);
			}
			else {
				GLES20.glCullFace(GLES20.GL_FRONT);
			}
			
		}
		else {
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
		
		

		if (isToLoadShaderProgram) {
			isToLoadShaderProgram = false;
		}

		if (isToLoadLocationHandles) {
			isToLoadLocationHandles = false;
		}
		
		//Check for blending 
		if(mUseBlend) {
			GLES20.glEnable( GLES20.GL_BLEND );
			GLES20.glBlendFunc(mBlendFunctionSrc, mBlendFunctionDst);
		}
		else {
			GLES20.glDisable( GLES20.GL_BLEND );
		}
		
		GLES20.glUseProgram(programHandles.get(programHandleSelect));
		// The current program's block, and no VBO left bound by drawbuffers: with one bound, the
		// client arrays below would be read as offsets into it.
		index = handlesSize * programHandleSelect;
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		if(this.getVertexBuffer()!= null) {

			// Client-side arrays are read from the buffer's current position, so each one is
			// rewound before its pointer is set.
			this.getVertexBuffer().position(0);

			// With a client-side pointer GL reads this buffer during the draw call below, so its
			// contents must stay unchanged until then.
			GLES20.glVertexAttribPointer(handlesList.get(index + mPositionHandleIdx), 3, GLES20.GL_FLOAT, false, 0, this.getVertexBuffer());
			GLES20.glEnableVertexAttribArray(handlesList.get(index + mPositionHandleIdx));

		}

		if(this.getNormalBuffer() != null) {
			this.getNormalBuffer().position(0);
			GLES20.glVertexAttribPointer(handlesList.get(index +mNormalsHandleIdx), 3, GLES20.GL_FLOAT, false, 0, this.getNormalBuffer());
			GLES20.glEnableVertexAttribArray(handlesList.get(index +mNormalsHandleIdx));

		}

		if(this.getTexCoordBuffer()!=null) {
			this.getTexCoordBuffer().position(0);
			GLES20.glVertexAttribPointer(handlesList.get(index +mTexCoordinateHandleIdx), 2, GLES20.GL_FLOAT, false, 0, this.getTexCoordBuffer());
			GLES20.glEnableVertexAttribArray(handlesList.get(index +mTexCoordinateHandleIdx));

		}

		if(this.getTBN_TangentBuffer() != null) {
			this.getTBN_TangentBuffer().position(0);

			GLES20.glVertexAttribPointer(handlesList.get(index +mTBN_TangentsHandleIdx), 3, GLES20.GL_FLOAT, false, 0, this.getTBN_TangentBuffer());
			GLES20.glEnableVertexAttribArray(handlesList.get(index +mTBN_TangentsHandleIdx));

		}

		if(this.getColorBuffer() != null) {
			this.getColorBuffer().position(0);

			GLES20.glVertexAttribPointer(handlesList.get(index +mColorHandleIdx), 4, GLES20.GL_FLOAT, false, 0, this.getColorBuffer());
			GLES20.glEnableVertexAttribArray(handlesList.get(index +mColorHandleIdx));

		}


		partLoadTextures();
		bindTextures();
		
		setUniformValues(mProjectionMatrix);
		
		if(useDrawElements) {
			// The index buffer is rewound for the same reason; the count is its full capacity.
			this.getIndiceBuffer().position(0);
			
			GLES20.glDrawElements(drawMethod, this.getIndiceBuffer().capacity(), GLES20.GL_UNSIGNED_SHORT,this.getIndiceBuffer());
		}
		else
			GLES20.glDrawArrays(this.drawMethod, 0, this.getVertexBuffer().capacity()/3);
		
		//Reset
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		
	}
	/**
	 * Copies into the existing array, so a reference earlier obtained from getAmbientColor sees
	 * the new values.
	 */
	public void setAmbientColor(float r, float g, float b, float a) {
		materialAmbientColor[0] = r;
		materialAmbientColor[1] = g;
		materialAmbientColor[2] = b;
		materialAmbientColor[3] = a;
	}

	public float[] getAmbientColor() {
		return materialAmbientColor;
	}

	public void setDiffuseColor(float r, float g, float b, float a) {
		materialDiffuseColor[0] = r;
		materialDiffuseColor[1] = g;
		materialDiffuseColor[2] = b;
		materialDiffuseColor[3] = a;
	}

	public float[] getDiffuseColor() {
		return materialDiffuseColor;
	}

	public void setSpecularColor(float r, float g, float b, float a) {
		materialSpecularColor[0] = r;
		materialSpecularColor[1] = g;
		materialSpecularColor[2] = b;
		materialSpecularColor[3] = a;
	}

	public float[] getSpecularColor() {
		return materialSpecularColor;
	}
	public float getAlpha() {
		return materialAlpha;
	}
	public void setAlpha(float alpha) {
		materialAlpha = alpha;
	}
	public float getShine() {
		return materialShine;
	}
	public void setShine(float shine) {
		materialShine = shine;
	}

	/**
	 * Axis-aligned bounds written by calcBoundary: xL and xH, yL and yH, zL and zH are the minimum
	 * and maximum on each axis; xx, yy and zz hold the vertex being read.
	 */
	public  float xL = 0.0f;
	public  float xH = 0.0f;
	public  float yL = 0.0f;
	public  float yH = 0.0f;
	public  float zL = 0.0f;
	public  float zH = 0.0f;
	public  float xx = 0.0f;
	public  float yy = 0.0f;
	public  float zz = 0.0f;

	
	/**
	 * Reads vertices by absolute index, so the buffer's position does not change. The first vertex
	 * seeds both minimum and maximum, and else-if is enough because a value below the minimum
	 * cannot also exceed the maximum. Example: x values 2, -1, 5 give xL -1 and xH 5. An empty
	 * vertex buffer leaves the previous bounds; a capacity that is not a multiple of 3 throws
	 * IndexOutOfBoundsException at the last partial vertex.
	 */
	public void calcBoundary() {
		for(i = 0 ; i < this.vertexBuffer.capacity() ; i += 3 ) {

			xx = this.getVertexBuffer().get(i+0);
			yy = this.getVertexBuffer().get(i+1);
			zz = this.getVertexBuffer().get(i+2);
			
			if(i == 0) {
				xL = xH = xx;
				yL = yH = yy;
				zL = zH = zz;
			}

			if(xx < xL) {
				xL = xx;
			}
			else if(xx > xH) {
				xH = xx;
			}

			if(yy < yL) {
				yL = yy;
			}
			else if(yy > yH) {
				yH = yy;
			}

			if(zz < zL) {
				zL = zz;
			}
			else if(zz > zH) {
				zH = zz;
			}
		}

	}
	
	/**
	 * Shared scratch: i is the loop counter of the constructor, bindTextures, calcBoundary,
	 * createStarField and createHorizontalLine; rnd supplies star positions, star gray levels and
	 * quad colors.
	 */
	int i = 0;
	Random rnd = new Random();

	float tmpFloat = 0.0f;

	/**
	 * Places nrStars points uniformly in a box centered on the origin: nextFloat lies in [0, 1),
	 * so with xSize 100 each x falls in [-50, 50). Switches drawMethod to GL_POINTS and builds no
	 * index buffer. Positions are left at the end; drawregular and the first drawbuffers call
	 * rewind before handing the buffers to GL.
	 */
	public void createStarField(int nrStars, float xSize, float ySize, float zSize) {
		this.allocateVertexBuffer(nrStars*3);//Each vertex contains 3 floats
		this.allocateColorBuffer(nrStars*4);

		this.vertexBuffer.position(0);
		this.colorBuffer.position(0);

		for(i = 0; i < nrStars; i++) {
			this.vertexBuffer.put(rnd.nextFloat() * xSize - xSize/2.0f);
			this.vertexBuffer.put(rnd.nextFloat() * ySize - ySize/2.0f);
			this.vertexBuffer.put(rnd.nextFloat() * zSize - zSize/2.0f);

			// One random value for R, G and B gives a gray between black and white, with alpha
			// fixed at 1.
			tmpFloat = rnd.nextFloat();
			this.colorBuffer.put( tmpFloat);
			this.colorBuffer.put( tmpFloat);
			this.colorBuffer.put( tmpFloat);
			this.colorBuffer.put( 1.0f);

		}

		drawMethod = GLES20.GL_POINTS;
	}

	/**
	 * Scratch for createHorizontalLine: res is the segment width, x the segment's left edge, x1
	 * its left u coordinate and vertexBase the count of vertices already written.
	 */
	float res = 0.0f;
	float x = 0.0f;
	float vertexBase = 0.0f;

	float x1 = 0.0f;
	int tmp = 0;
	/**
	 * Builds a strip of resolution quads spanning x from -0.5 to 0.5 and y from -thickness to
	 * +thickness at z = 0, with u running 0 to 1 and v 0 at the bottom, 1 at the top. Example:
	 * resolution 2 gives res 0.5, quads over [-0.5, 0] and [0, 0.5], 24 vertex floats, 16 texture
	 * floats and 12 indices. Resolution 0 allocates empty buffers and runs no loop. The indices
	 * are read only when useDrawElements is true.
	 */
	public void createHorizontalLine(int resolution, float thickness) {


		// Float division: resolution 4 gives 0.25.
		res = 1.0f / resolution;

		x = -0.5f;
		x1 = 0.0f;
		this.allocateVertexBuffer(resolution*12);//Each vertex contains 3 floats
		this.allocateTexCoordBuffer(resolution*8);//Each vertex contains 2 floats
		this.allocateIndiceBuffer(resolution*6);//Each segment uses 6 indices

		this.vertexBuffer.position(0);
		this.texCoordBuffer.position(0);
		this.indiceBuffer.position(0);


		vertexBase = 0.0f;
		for(i = 0; i < resolution; i++) {

			this.vertexBuffer.put(x);
			this.vertexBuffer.put(thickness);
			this.vertexBuffer.put(0.0f);

			this.texCoordBuffer.put( x1);
			this.texCoordBuffer.put(1.0f);

			this.vertexBuffer.put(x);
			this.vertexBuffer.put(-thickness);
			this.vertexBuffer.put(0.0f);

			this.texCoordBuffer.put( x1);
			this.texCoordBuffer.put(0.0f);

			this.vertexBuffer.put(x+res);
			this.vertexBuffer.put(-thickness);
			this.vertexBuffer.put(0.0f);

			this.texCoordBuffer.put( x1+res);
			this.texCoordBuffer.put(0.0f);

			this.vertexBuffer.put(x+res);
			this.vertexBuffer.put(thickness);
			this.vertexBuffer.put(0.0f);

			this.texCoordBuffer.put( x1+res);
			this.texCoordBuffer.put(1.0f);
			
			// vertexBase counts vertices already written (4 per segment). Each quad is split into
			// triangles (0,1,2) and (0,2,3), counter-clockwise from the front.
			this.indiceBuffer.put((short)(0+vertexBase));
			this.indiceBuffer.put((short)(1+vertexBase));
			this.indiceBuffer.put((short)(2+vertexBase));
			this.indiceBuffer.put((short)(0+vertexBase));
			this.indiceBuffer.put((short)(2+vertexBase));
			this.indiceBuffer.put((short)(3+vertexBase));

			// Four vertices were written for this segment, so the next one's indices start four
			// higher.
			vertexBase = vertexBase + 4.0f;

			x = x + res;
			x1 = x1 + res;
		}

	}

	//Used for drawing a zero aligned plane where 0 is in the middle...
	public void createZPlaneZero(int quadsHorizontal, int quadsVertical, float width, float height, float textureFactor) {


		// Builds a quadsHorizontal x quadsVertical grid in the XY plane at z = 0, x from -width/2
		// to width/2 and y from height down to 0, one row at a time, each quad with its own four
		// vertices. Example: 2 x 1 quads, width 4, height 2 give quads over x [-2, 0] and [0, 2],
		// both spanning y [0, 2]. The color buffer is allocated but not written, so every color
		// stays 0, since new direct buffers start zeroed.
		this.allocateIndiceBuffer(quadsHorizontal * quadsVertical * 6);

		this.allocateVertexBuffer(quadsHorizontal * quadsVertical * 3 * 4);//Each vertex contains 3 floats and 4 vertices
		this.allocateColorBuffer(quadsHorizontal * quadsVertical * 4 * 4);//Each vertex contains 4 floats and 4 vertices
		this.allocateTexCoordBuffer(quadsHorizontal * quadsVertical * 2 * 4);//Each vertex contains 2 floats and 4 vertices

		float xadd = width/quadsHorizontal;
		float yadd = height/quadsVertical;

		//Start from top left	
		float x1 =  -width/2.0f;
		float x2 = x1 + xadd;
		float y1 =  height;
		float y2 = y1 - yadd;

		// Texture step per quad: 4 columns with textureFactor 2 give 0.5, so one row covers a u
		// range of 2 and shows the texture twice when wrapping is on.
		float txadd = (1.0f/quadsHorizontal)*textureFactor;
		float tx1 = 0.0f;
		float tx2 = txadd;

		float tyadd = (1.0f/quadsVertical)*textureFactor;
		float ty1 = 0.0f;
		float ty2 = tyadd;
		
		int indiceCnt = 0;

		for(int y = 0 ; y < quadsVertical ; y++) {
			for(int x = 0 ; x < quadsHorizontal ; x++) {
				// Corners go top-left, bottom-left, bottom-right, top-right; triangles (0,1,2) and
				// (0,2,3) wind counter-clockwise seen from +z, so they face +z.
				this.vertexBuffer.put(new float[] { x1, y1, 0.0f ,		x1, y2, 0.0f ,		x2, y2, 0.0f, 		x2, y1, 0.0f,  });

				// u is width minus the running offset, so it falls across a row: width 4 and
				// textureFactor 2 give u 4 at the left edge down to 2 at the right. v starts at 0
				// on the top row and grows row by row downward.
				this.texCoordBuffer.put(new float[] {width-tx1,ty1,	width-tx1,ty2,		width-tx2,ty2,		width-tx2,ty1, });
				
				// The short cast keeps the low 16 bits, which GL reads as unsigned, so vertex
				// numbers up to 65535, that is 16384 quads of four vertices, come through intact.
				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+1));
				indiceBuffer.put((short)(indiceCnt+2));
				
				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+2));
				indiceBuffer.put((short)(indiceCnt+3));
				
				indiceCnt = indiceCnt + 4;
				
				x1 = x1 + xadd;
				x2 = x2 + xadd;

				tx1 = tx1 + txadd;
				tx2 = tx2 + txadd;

			}
			// x and u go back to the left edge for the next row, while y and v step one row on.
			x1 =  -width/2.0f;
			x2 = x1 + xadd;

			y1 = y1 - yadd;
			y2 = y2 - yadd; 

			tx1 = 0.0f;
			tx2 = txadd;

			ty1 = ty1 + tyadd;
			ty2 =  ty2 + tyadd;

		}
	}
	
	
	/**
	 * Lays the same kind of grid flat in the XZ plane at y = 0, centered on the origin in both x
	 * and z, rows stepping toward +z, with u and v running from 0 up to textureFactor. Example: 4
	 * x 4 quads, width and height 8, textureFactor 4 make each quad 2 x 2 units covering exactly
	 * one texture repeat. No color buffer is allocated, so any earlier one stays.
	 */
	public void createTerrainPlane(int quadsHorizontal, int quadsVertical, float width, float height, float textureFactor) {


		this.allocateIndiceBuffer(quadsHorizontal * quadsVertical * 6);

		this.allocateVertexBuffer(quadsHorizontal * quadsVertical * 3 * 4);//Each vertex contains 3 floats and 4 vertices
		this.allocateTexCoordBuffer(quadsHorizontal * quadsVertical * 2 * 4);//Each vertex contains 2 floats and 4 vertices

		float xadd = width/quadsHorizontal;
		float yadd = height/quadsVertical;

		//Start from bottom left	
		float x1 =  -width/2.0f;
		float x2 = x1 + xadd;
		float y1 =  -height/2.0f;
		float y2 = y1 + yadd;

		float txadd = (1.0f/quadsHorizontal)*textureFactor;
		float tx1 = 0.0f;
		float tx2 = txadd;

		float tyadd = (1.0f/quadsVertical)*textureFactor;
		float ty1 = 0.0f;
		float ty2 = tyadd;
		
		int indiceCnt = 0;

		for(int y = 0 ; y < quadsVertical ; y++) {
			for(int x = 0 ; x < quadsHorizontal ; x++) {
				// Corners are (x1, z1), (x1, z2), (x2, z2), (x2, z1) with z2 > z1; the cross
				// product of the first two edges points along +y, so both triangles are front
				// faces seen from above.
				this.vertexBuffer.put(new float[] { x1, 0.0f, y1 ,		x1, 0.0f, y2 ,		x2, 0.0f, y2, 		x2, 0.0f, y1,  });

				this.texCoordBuffer.put(new float[] {tx1,ty1,	tx1,ty2,		tx2,ty2,		tx2,ty1, }); 
				
				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+1));
				indiceBuffer.put((short)(indiceCnt+2));
				
				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+2));
				indiceBuffer.put((short)(indiceCnt+3));
				
				indiceCnt = indiceCnt + 4;
				
				x1 = x1 + xadd;
				x2 = x2 + xadd;

				tx1 = tx1 + txadd;
				tx2 = tx2 + txadd;

			}
			x1 =  -width/2.0f;
			x2 = x1 + xadd;

			y1 = y1 + yadd;
			y2 = y2 + yadd; 

			tx1 = 0.0f;
			tx2 = txadd;

			ty1 = ty1 + tyadd;
			ty2 =  ty2 + tyadd;

		}
	}
	
	//Where the left down corner is zero. Start Z-index zero.
	public void createZeroAlignQuad() {
		// Unit square from (0, 0) to (1, 1) at z = 0 with texture coordinates equal to x and y.
		// Seen from +z its triangles wind clockwise, so under the GL_CCW front face set by the
		// draw paths its front side looks toward -z.
		this.allocateIndiceBuffer(6);
		this.allocateVertexBuffer(12);//Each vertex contains 3 floats and 4 vertices
		this.allocateTexCoordBuffer(8);//Each vertex contains 2 floats and 4 vertices
		
		this.vertexBuffer.position(0);
		this.texCoordBuffer.position(0);
		this.indiceBuffer.position(0);
		
		this.vertexBuffer.put(0.0f);
		this.vertexBuffer.put(0.0f);
		this.vertexBuffer.put(0.0f);
		this.texCoordBuffer.put(0.0f);
		this.texCoordBuffer.put(0.0f);
		
		this.vertexBuffer.put(0.0f);
		this.vertexBuffer.put(1.0f);
		this.vertexBuffer.put(0.0f);
		this.texCoordBuffer.put(0.0f);
		this.texCoordBuffer.put(1.0f);
		
		this.vertexBuffer.put(1.0f);
		this.vertexBuffer.put(1.0f);
		this.vertexBuffer.put(0.0f);
		this.texCoordBuffer.put(1.0f);
		this.texCoordBuffer.put(1.0f);
		
		this.vertexBuffer.put(1.0f);
		this.vertexBuffer.put(0.0f);
		this.vertexBuffer.put(0.0f);
		this.texCoordBuffer.put(1.0f);
		this.texCoordBuffer.put(0.0f);
	
		indiceBuffer.put((short)0);
		indiceBuffer.put((short)1);
		indiceBuffer.put((short)2);
		
		indiceBuffer.put((short)0);
		indiceBuffer.put((short)2);
		indiceBuffer.put((short)3);
		
	}



	/**
	 * Builds a grid covering 0 to screenWidth by 0 to screenHeight in the XY plane at z = 0, each
	 * quad one random opaque color. Example: 4 x 3 quads on 800 x 600 give 200 x 200 quads. The
	 * sizes are cast to float before dividing, so 800 / 3 stays about 266.67 instead of 266. No
	 * texture coordinates are made, and the corners (x1, y1), (x1, y2), (x2, y2) with y2 > y1 wind
	 * clockwise seen from +z.
	 */
	public void createQuadGrid(int quadsHorizontal, int quadsVertical, int screenWidth, int screenHeight) {


		this.allocateIndiceBuffer(quadsHorizontal * quadsVertical * 6); //6 indices are used per quad...

		this.allocateVertexBuffer(quadsHorizontal * quadsVertical * 3 * 4);//Each vertex contains 3 floats
		this.allocateColorBuffer(quadsHorizontal * quadsVertical * 4 * 4);//Each vertex contains 4 floats


		float xadd = (float)screenWidth/quadsHorizontal;
		float yadd = (float)screenHeight/quadsVertical;

		//Start from bottom left	
		float x1 =  0.0f;
		float x2 = x1 + xadd;
		float y1 =  0.0f;
		float y2 = y1 + yadd;

		int indiceCnt = 0;
		for(int y = 0 ; y < quadsVertical ; y++) {
			for(int x = 0 ; x < quadsHorizontal ; x++) {
				this.vertexBuffer.put(new float[] { x1, y1, 0.0f ,		x1, y2, 0.0f ,		x2, y2, 0.0f, 		x2, y1, 0.0f,  });

				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+1));
				indiceBuffer.put((short)(indiceCnt+2));

				indiceBuffer.put((short)(indiceCnt+0));
				indiceBuffer.put((short)(indiceCnt+2));
				indiceBuffer.put((short)(indiceCnt+3));

				indiceCnt = indiceCnt + 4;

				// Three random channels in [0, 1) per quad, repeated for all four vertices so the
				// quad is one flat color.
				tmpa = rnd.nextFloat();
				tmpb = rnd.nextFloat();
				tmpc = rnd.nextFloat();


				colorBuffer.put(tmpa); 
				colorBuffer.put(tmpb);
				colorBuffer.put(tmpc);
				colorBuffer.put(1.0f);

				colorBuffer.put(tmpa);
				colorBuffer.put(tmpb);
				colorBuffer.put(tmpc);
				colorBuffer.put(1.0f);

				colorBuffer.put(tmpa);
				colorBuffer.put(tmpb);
				colorBuffer.put(tmpc);
				colorBuffer.put(1.0f);

				colorBuffer.put(tmpa);
				colorBuffer.put(tmpb);
				colorBuffer.put(tmpc);
				colorBuffer.put(1.0f);


				x1 = x1 + xadd;
				x2 = x2 + xadd;

			}
			x1 =  0.0f;
			x2 = x1 + xadd;

			y1 = y1 + yadd;
			y2 = y2 + yadd; 

		}


	}
	/**
	 * Scratch color channels for createQuadGrid.
	 */
	float tmpa = 0.0f;
	float tmpb = 0.0f;
	float tmpc = 0.0f;


	/**
	 * Unlike the other create*Buffer methods there is no null or empty check: an empty vector
	 * gives a zero-capacity buffer and a null one throws NullPointerException. The bulk put
	 * followed by the rewind leaves the buffer ready to read from index 0.
	 */
	public void createIndiceBuffer(Vector<Short> indices)
	{
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.size() * 2);
		ibb.order(ByteOrder.nativeOrder());
		this.indiceBuffer = ibb.asShortBuffer(); 
		this.indiceBuffer.put(toPrimitiveArrayS(indices));
		this.indiceBuffer.position(0);

	}

	/**
	 * Does nothing for a null or empty list and keeps any earlier buffer; otherwise replaces
	 * vertexBuffer with a new direct buffer of exactly the list's length, so the draw count
	 * (capacity / 3) follows the list. Unboxing a null element throws NullPointerException.
	 */
	public void createVertexBuffer(Vector<Float> vertices)
	{
		if(vertices != null && vertices.size() > 0) {
			ByteBuffer vvBuf = ByteBuffer.allocateDirect(vertices.size() * 4);

			vvBuf.order(ByteOrder.nativeOrder());
			this.vertexBuffer = vvBuf.asFloatBuffer();
			this.vertexBuffer.position(0);

			for(int i = 0 ; i < vertices.size(); i++) {
				this.vertexBuffer.put(vertices.get(i));
			}

			this.vertexBuffer.position(0);
		}
	}
	
	/**
	 * Same rule for normals: a null or empty list keeps the old buffer, otherwise a new buffer of
	 * exact size is filled and rewound.
	 */
	public void createNormalBuffer(Vector<Float> normals)
	{
		if(normals != null && normals.size() > 0) {
			ByteBuffer nBuf = ByteBuffer.allocateDirect(normals.size() * 4);

			nBuf.order(ByteOrder.nativeOrder());
			this.normalBuffer = nBuf.asFloatBuffer();
			this.normalBuffer.position(0);

			for(int i = 0 ; i < normals.size(); i++) {
				this.normalBuffer.put(normals.get(i));
			}

			this.normalBuffer.position(0);
		}
	}

	/**
	 * Same rule for texture coordinates, 2 floats per vertex.
	 */
	public void createTexCoordBuffer(Vector<Float> texCoords)
	{
		if(texCoords != null && texCoords.size() > 0) {
			ByteBuffer nBuf = ByteBuffer.allocateDirect(texCoords.size() * 4);

			nBuf.order(ByteOrder.nativeOrder());
			this.texCoordBuffer = nBuf.asFloatBuffer();
			this.texCoordBuffer.position(0);

			for(int i = 0 ; i < texCoords.size(); i++) {
				this.texCoordBuffer.put(texCoords.get(i));
			}

			this.texCoordBuffer.position(0);
		}
	}

	/**
	 * Same empty rule, but fills with one bulk put from a primitive copy instead of element by
	 * element.
	 */
	public void createColorBuffer(Vector<Float> colorValues)
	{
		if(colorValues != null && colorValues.size() > 0) {
			ByteBuffer nBuf = ByteBuffer.allocateDirect(colorValues.size() * 4);

			nBuf.order(ByteOrder.nativeOrder());
			this.colorBuffer = nBuf.asFloatBuffer();
			this.colorBuffer.put(toPrimitiveArrayF(colorValues));
			this.colorBuffer.position(0);
		}
	}


	/**
	 * Each allocate method replaces its field with a new zeroed direct buffer of size elements
	 * (size * 2 bytes for shorts, size * 4 for floats) in native order, positioned at 0. Data that
	 * drawbuffers already uploaded to a buffer object is not affected.
	 */
	public void allocateIndiceBuffer(int size)
	{
		ByteBuffer fBuf = ByteBuffer.allocateDirect(size * 2);
		fBuf.order(ByteOrder.nativeOrder());
		this.indiceBuffer = fBuf.asShortBuffer();

	}

	public void allocateVertexBuffer(int size)
	{
		ByteBuffer vvBuf = ByteBuffer.allocateDirect(size * 4);
		vvBuf.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vvBuf.asFloatBuffer();

	}

	public void allocateTexCoordBuffer(int size)
	{
		this.texCoordBuffer = ByteBuffer.allocateDirect(size * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();

	}

	public void allocateNormalBuffer(int size)
	{
		ByteBuffer nBuf = ByteBuffer.allocateDirect(size * 4);

		nBuf.order(ByteOrder.nativeOrder());
		this.normalBuffer = nBuf.asFloatBuffer();
	}

	public void allocateColorBuffer(int size)
	{
		ByteBuffer nBuf = ByteBuffer.allocateDirect(size * 4);

		nBuf.order(ByteOrder.nativeOrder());
		this.colorBuffer = nBuf.asFloatBuffer();

	}

	/**
	 * Overwrites from index 0 and rewinds. An array longer than the capacity throws
	 * BufferOverflowException; a shorter one leaves the tail as it was, and that tail is still
	 * drawn because draw counts use capacity.
	 */
	public void putArrayInIndiceBuffer(short[] indiceArray) {
		indiceBuffer.position(0);
		indiceBuffer.put(indiceArray);
		indiceBuffer.position(0);
	}

	public void putArrayInVertexBuffer(float[] vertexArray) {
		vertexBuffer.position(0);
		vertexBuffer.put(vertexArray);
		vertexBuffer.position(0);
	}

	public void putArrayInNormalBuffer(float[] normalArray) {
		normalBuffer.position(0);
		normalBuffer.put(normalArray);
		normalBuffer.position(0);
	}

	public void putArrayInTexCoordBuffer(float[] texCoordArray) {
		texCoordBuffer.position(0);
		texCoordBuffer.put(texCoordArray);
		texCoordBuffer.position(0);
	}

	public void putArrayInColorBuffer(float[] colorArray) {
		colorBuffer.position(0);
		colorBuffer.put(colorArray);
		colorBuffer.position(0);
	}
	public ShortBuffer getIndiceBuffer() {
		return indiceBuffer;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public FloatBuffer getNormalBuffer() {
		return normalBuffer;
	}

	public FloatBuffer getTexCoordBuffer() {
		return texCoordBuffer;
	}

	public FloatBuffer getColorBuffer() {
		return colorBuffer;
	}


	public FloatBuffer getTBN_TangentBuffer() {
		return TBN_tangentBuffer;
	}

	public void setIndiceBuffer(ShortBuffer indiceBuffer) {
		this.indiceBuffer = indiceBuffer;
	}

	public void setVertexBuffer(FloatBuffer vertexBuffer) {
		this.vertexBuffer = vertexBuffer;
	}

	public void setNormalBuffer(FloatBuffer normalBuffer) {
		this.normalBuffer = normalBuffer;
	}

	public void setTexCoordBuffer(FloatBuffer texCoordBuffer) {
		this.texCoordBuffer = texCoordBuffer;
	}

	public void setColorBuffer(FloatBuffer colorBuffer) {
		this.colorBuffer = colorBuffer;
	}


	/**
	 * Returns capacity, not the number of indices actually written.
	 */
	public int getIndiceCount() {
		return this.indiceBuffer.capacity();
	}
	
	 /**
	  * Unboxes element by element; a null element throws NullPointerException.
	  */
	 private static short[] toPrimitiveArrayS(Vector<Short> vector) {
		 short[] s = new short[vector.size()];
		 for(int i = 0 ; i < vector.size();i++){
				s[i] = vector.get(i);
			}

		 return s;
	 }
	
	 private static float[] toPrimitiveArrayF(Vector<Float> vector) {
		 float[] s = new float[vector.size()];
		 for(int i = 0 ; i < vector.size();i++){
				s[i] = vector.get(i);
			}

		 return s;
	 }
	 /**
	  * For unindexed triangle lists: takes each 9 vertex floats as one triangle and the next 6
	  * texture floats as its UVs, and writes the single tangent returned for that triangle to all
	  * three vertices. The vertex capacity must be a multiple of 9 and the texture buffer must
	  * hold 2 floats per vertex, or a relative get throws BufferUnderflowException. Relative gets
	  * leave the vertex, texture and tangent buffers positioned at their ends.
	  */
	 public void generateTBN() {

		    Log.d("ALEXK", "generateT");

		    Vec3f v1 = new Vec3f();
		    Vec3f v2 = new Vec3f();
		    Vec3f v3 = new Vec3f();

		    Vec3f t1 = new Vec3f();
		    Vec3f t2 = new Vec3f();
		    Vec3f t3 = new Vec3f();

		    Log.d("ALEXK", "vercapacity = " + Integer.toString(vertexBuffer.capacity()));
		    Log.d("ALEXK", "texcapacity = " + Integer.toString(texCoordBuffer.capacity()));
		    // 4 bytes per float, so the tangent buffer holds as many floats as the vertex buffer,
		    // one 3-float tangent per vertex.
		    ByteBuffer buf =  ByteBuffer.allocateDirect(vertexBuffer.capacity() * 4);
		 	buf.order(ByteOrder.nativeOrder());

		 	TBN_tangentBuffer = buf.asFloatBuffer();
		 	TBN_tangentBuffer.position(0);

		 	vertexBuffer.position(0);
		 	texCoordBuffer.position(0);

		 	Log.d("ALEXK", "tancapacity = " + Integer.toString(TBN_tangentBuffer.capacity()));

		    for(int i = 0; i < vertexBuffer.capacity(); i+= 9) {

		     //vertices
		     v1.x = vertexBuffer.get(); v1.y = vertexBuffer.get(); v1.z = vertexBuffer.get();
		     v2.x = vertexBuffer.get(); v2.y = vertexBuffer.get(); v2.z = vertexBuffer.get();
		     v3.x = vertexBuffer.get(); v3.y = vertexBuffer.get(); v3.z = vertexBuffer.get();

		     //texture coordinates
		     t1.x = texCoordBuffer.get(); t1.y = texCoordBuffer.get();
		     t2.x = texCoordBuffer.get(); t2.y = texCoordBuffer.get();
		     t3.x = texCoordBuffer.get(); t3.y = texCoordBuffer.get();

		     //The same tangent is stored for all three vertices of the triangle
		     TBN_vectors TBN = TBN_Util.GenerateTBN11(v1,v2,v3, t1,t2,t3);
		     TBN_tangentBuffer.put(TBN.InvTangent.x); TBN_tangentBuffer.put(TBN.InvTangent.y); TBN_tangentBuffer.put(TBN.InvTangent.z);
		     TBN_tangentBuffer.put(TBN.InvTangent.x); TBN_tangentBuffer.put(TBN.InvTangent.y); TBN_tangentBuffer.put(TBN.InvTangent.z);
		     TBN_tangentBuffer.put(TBN.InvTangent.x); TBN_tangentBuffer.put(TBN.InvTangent.y); TBN_tangentBuffer.put(TBN.InvTangent.z);

		 	}
	 }
	 
	 
	 /**
	  * For indexed meshes: each index triple is a triangle whose positions, UVs and normal are
	  * read by absolute index, so buffer positions stay unchanged. The triangle's tangent is added
	  * to the running sum of each of its three vertices at slot 3 * vertex, without normalizing;
	  * with triangles (0,1,2) and (0,2,3), vertices 0 and 2 receive both tangents. The arrays hold
	  * indices * 3 floats, so every vertex number must be below the index count, and normalBuffer
	  * must be non-null.
	  */
	 public void generateTBN2() {

		    Log.d("ALEXK2", "Generating TBN");

		    // Index count times 3 floats times 4 bytes: 6 indices give 18 floats, 72 bytes.
		    ByteBuffer buf =  ByteBuffer.allocateDirect(indiceBuffer.capacity() * 4 * 3);
		 	buf.order(ByteOrder.nativeOrder());

		 	TBN_tangentBuffer = buf.asFloatBuffer();
		 	TBN_tangentBuffer.position(0);
		 	
		 	float[] tangents = new float[indiceBuffer.capacity()*3];
		 	float[] binormals = new float[indiceBuffer.capacity()*3];
		 	int i = 0;
		 	for(i = 0 ; i <tangents.length; i++) {
		 		tangents[i] = 0.0f;
		 		binormals[i] = 0.0f;
		 	}
		 	
		 	Vector3f v0 = new Vector3f();
		 	Vector3f v1 = new Vector3f();
		 	Vector3f v2 = new Vector3f();
		 	
		 	Vector2f t0 = new Vector2f();
		 	Vector2f t1 = new Vector2f();
		 	Vector2f t2 = new Vector2f();
		 	
		 	Vector3f n0 = new Vector3f();
		 	
		 	int index = 0; 
		 	
		 	//Loop through indices and calculate TBN
		 	for(i = 0 ; i < indiceBuffer.capacity() ; i+=3) {
		 		
		 		//Vertices
		 		index = 3*(indiceBuffer.get(i+0));
			 	// Vertex k's position starts at float 3k, so vertex 5 starts at float 15; texture
			 	// coordinates below use 2k.
			 	v0.x = vertexBuffer.get(index+0); v0.y = vertexBuffer.get(index+1); v0.z = vertexBuffer.get(index+2);
			 	
			 	index = 3*(indiceBuffer.get(i+1));
			 	v1.x = vertexBuffer.get(index+0); v1.y = vertexBuffer.get(index+1); v1.z = vertexBuffer.get(index+2);		 
			 	
			 	index = 3*(indiceBuffer.get(i+2));
			 	v2.x = vertexBuffer.get(index+0); v2.y = vertexBuffer.get(index+1); v2.z = vertexBuffer.get(index+2);		 
			 	
			 	//TexCoords
			 	index = 2*(indiceBuffer.get(i+0));
			 	t0.x = texCoordBuffer.get(index+0); t0.y = texCoordBuffer.get(index+1);
			 	
			 	index = 2*(indiceBuffer.get(i+1));
			 	t1.x = texCoordBuffer.get(index+0); t1.y = texCoordBuffer.get(index+1);
			 	
			 	index = 2*(indiceBuffer.get(i+2));
			 	t2.x = texCoordBuffer.get(index+0); t2.y = texCoordBuffer.get(index+1);
			 	
			 	//Normals
			 	index = 3*(indiceBuffer.get(i+0));
			 	n0.x = normalBuffer.get(index+0); n0.y = normalBuffer.get(index+1); n0.z = normalBuffer.get(index+2);		 
			 	
			 	TBN_vectors TBN = TBN_Util.GenerateTBN5(v0,v1,v2, t0,t1,t2);
			 	
			 	//Add new vectors to vectors
			 	index = 3*(indiceBuffer.get(i+0));
			 	tangents[index+0]  = tangents[index+0] + TBN.InvTangent.x;
			 	tangents[index+1]  = tangents[index+1] + TBN.InvTangent.y;
			 	tangents[index+2]  = tangents[index+2] + TBN.InvTangent.z;
			 	
			 	index = 3*(indiceBuffer.get(i+1));
			 	tangents[index+0]  = tangents[index+0] + TBN.InvTangent.x;
			 	tangents[index+1]  = tangents[index+1] + TBN.InvTangent.y;
			 	tangents[index+2]  = tangents[index+2] + TBN.InvTangent.z;
			 	
			 	index = 3*(indiceBuffer.get(i+2));
			 	tangents[index+0]  = tangents[index+0] + TBN.InvTangent.x;
			 	tangents[index+1]  = tangents[index+1] + TBN.InvTangent.y;
			 	tangents[index+2]  = tangents[index+2] + TBN.InvTangent.z;
			 	
			 	//Add new vectors to vectors
			 	index = 3*(indiceBuffer.get(i+0));
			 	binormals[index+0]  = binormals[index+0] + TBN.InvBinormal.x;
			 	binormals[index+1]  = binormals[index+1] + TBN.InvBinormal.y;
			 	binormals[index+2]  = binormals[index+2] + TBN.InvBinormal.z;
			 	
			 	index = 3*(indiceBuffer.get(i+1));
			 	binormals[index+0]  = binormals[index+0] + TBN.InvBinormal.x;
			 	binormals[index+1]  = binormals[index+1] + TBN.InvBinormal.y;
			 	binormals[index+2]  = binormals[index+2] + TBN.InvBinormal.z;
			 	
			 	index = 3*(indiceBuffer.get(i+2));
			 	binormals[index+0]  = binormals[index+0] + TBN.InvBinormal.x;
			 	binormals[index+1]  = binormals[index+1] + TBN.InvBinormal.y;
			 	binormals[index+2]  = binormals[index+2] + TBN.InvBinormal.z;
			 	
			 	Log.d("ALEXK2", Float.toString(TBN.InvTangent.x) + "," + Float.toString(TBN.InvTangent.y) + "," + Float.toString(TBN.InvTangent.z));
			 	
		 		
		 	}
		 	
		 	// Rewinds before the bulk put, which then leaves the position at the full capacity.
		 	TBN_tangentBuffer.position(0);
		 	TBN_tangentBuffer.put(tangents);
		 	
	 }
	
	 /**
	  * Derives per-vertex tangents from each triangle's UV gradient: solves the triangle's edge
	  * equations for the directions in which u grows (sdir) and v grows (tdir), sums sdir into
	  * every corner's slot, then removes each sum's component along the vertex normal. Example:
	  * corners (0,0,0), (1,0,0), (0,1,0) with UVs (0,0), (1,0), (0,1) give r 1, sdir (1,0,0) and
	  * tdir (0,1,0); with normal (0,0,1) the tangent stays (1,0,0). Results are not normalized.
	  */
	 public void generateTBN7() {

		    Log.d("ALEXK2", "Generating TBN");

		    ByteBuffer buf =  ByteBuffer.allocateDirect(indiceBuffer.capacity() * 4 * 3);
		 	buf.order(ByteOrder.nativeOrder());

		 	TBN_tangentBuffer = buf.asFloatBuffer();
		 	TBN_tangentBuffer.position(0);
		 	
		 	float[] tangents = new float[indiceBuffer.capacity()*3];
		 	float[] binormals = new float[indiceBuffer.capacity()*3];
		 	int i = 0;
		 	for(i = 0 ; i <tangents.length; i++) {
		 		tangents[i] = 0.0f;
		 		binormals[i] = 0.0f;
		 	}
		 	
		 	Vector3f v0 = new Vector3f();
		 	Vector3f v1 = new Vector3f();
		 	Vector3f v2 = new Vector3f();
		 	
		 	Vector2f t0 = new Vector2f();
		 	Vector2f t1 = new Vector2f();
		 	Vector2f t2 = new Vector2f();
		 	
		 	int index = 0; 
		 	
		 	//Accumulated per-vertex tangent (tan1) and bitangent (tan2) directions
		 	float[] tan1 = new float[indiceBuffer.capacity()*3];
		 	float[] tan2 = new float[indiceBuffer.capacity()*3];
		 	
		 	for(i = 0 ; i < indiceBuffer.capacity() ; i+=3) {
		 		
		 		//Vertices
		 		index = 3*(indiceBuffer.get(i+0));
			 	v0.x = vertexBuffer.get(index+0); v0.y = vertexBuffer.get(index+1); v0.z = vertexBuffer.get(index+2);
			 	
			 	index = 3*(indiceBuffer.get(i+1));
			 	v1.x = vertexBuffer.get(index+0); v1.y = vertexBuffer.get(index+1); v1.z = vertexBuffer.get(index+2);		 
			 	
			 	index = 3*(indiceBuffer.get(i+2));
			 	v2.x = vertexBuffer.get(index+0); v2.y = vertexBuffer.get(index+1); v2.z = vertexBuffer.get(index+2);		 
			 	
			 	//TexCoords
			 	index = 2*(indiceBuffer.get(i+0));
			 	t0.x = texCoordBuffer.get(index+0); t0.y = texCoordBuffer.get(index+1);
			 	
			 	index = 2*(indiceBuffer.get(i+1));
			 	t1.x = texCoordBuffer.get(index+0); t1.y = texCoordBuffer.get(index+1);
			 	
			 	index = 2*(indiceBuffer.get(i+2));
			 	t2.x = texCoordBuffer.get(index+0); t2.y = texCoordBuffer.get(index+1);
			    
			    // Edges from corner 0 (x1, y1, z1 is v1 - v0; x2, y2, z2 is v2 - v0) and the
			    // matching UV deltas, s for u and tt for v; these locals hide the fields named x
			    // and x1.
			    float x1 = v1.x - v0.x;
			    float x2 = v2.x - v0.x;
			    
			    float y1 = v1.y - v0.y;
			    float y2 = v2.y - v0.y;
			    
			    float z1 = v1.z - v0.z;
			    float z2 = v2.z - v0.z;

			    float s1 = t1.x - t0.x;
			    float s2 = t2.x - t0.x;
			    
			    float tt1 = t1.y - t0.y;
			    float tt2 = t2.y - t0.y;

			    // r is the inverse of the UV determinant. When the three UVs lie on one line the
			    // determinant is 0, r becomes infinite, and sdir and tdir turn infinite or NaN,
			    // spreading into every vertex that sums them.
			    float r = 1.0f / (s1 * tt2 - s2 * tt1);
			    
			    // Solving edge1 = s1 * T + tt1 * B and edge2 = s2 * T + tt2 * B gives T = (tt2 *
			    // edge1 - tt1 * edge2) * r and B = (s1 * edge2 - s2 * edge1) * r, component by
			    // component.
			    Vector3f sdir = new Vector3f(
			                           (tt2 * x1 - tt1 * x2) * r, (tt2 * y1 - tt1 * y2) * r,
			            (tt2 * z1 - tt1 * z2) * r);
			    Vector3f tdir = new Vector3f(
			                           (s1 * x2 - s2 * x1) * r, (s1 * y2 - s2 * y1) * r,
			            (s1 * z2 - s2 * z1) * r);

			    
			    // Each corner of the triangle gets this triangle's sdir added to its running sum.
			    index = 3*(indiceBuffer.get(i+0));
			    tan1[ index+0 ] = tan1[ index +0] + sdir.x;
			    tan1[ index+1 ] = tan1[ index +1] + sdir.y;
			    tan1[ index+2 ] = tan1[ index +2] + sdir.z;
			    
			    index = 3*(indiceBuffer.get(i+1));
			    tan1[ index+0 ] = tan1[ index +0] + sdir.x;
			    tan1[ index+1 ] = tan1[ index +1] + sdir.y;
			    tan1[ index+2 ] = tan1[ index +2] + sdir.z;
			    
			    index = 3*(indiceBuffer.get(i+2));
			    tan1[ index+0 ] = tan1[ index +0] + sdir.x;
			    tan1[ index+1 ] = tan1[ index +1] + sdir.y;
			    tan1[ index+2 ] = tan1[ index +2] + sdir.z;	
			    
			  	index = 3*(indiceBuffer.get(i+0));
			    tan2[ index+0 ] = tan2[ index +0] + tdir.x;
			    tan2[ index+1 ] = tan2[ index +1] + tdir.y;
			    tan2[ index+2 ] = tan2[ index +2] + tdir.z;
			    
			    index = 3*(indiceBuffer.get(i+1));
			    tan2[ index+0 ] = tan2[ index +0] + tdir.x;
			    tan2[ index+1 ] = tan2[ index +1] + tdir.y;
			    tan2[ index+2 ] = tan2[ index +2] + tdir.z;
			    
			    index = 3*(indiceBuffer.get(i+2));
			    tan2[ index+0 ] = tan2[ index +0] + tdir.x;
			    tan2[ index+1 ] = tan2[ index +1] + tdir.y;
			    tan2[ index+2 ] = tan2[ index +2] + tdir.z;	
		 	}
		 	
		 	
		 	Vector3f t = new Vector3f();
		 	Vector3f n = new Vector3f();
		 	
		 	// Walks every vertex and reads its normal at the same offset, so the normal buffer
		 	// needs at least the vertex buffer's capacity. Tangent slots past the vertex count
		 	// keep 0.
		 	for(int offset = 0 ; offset < vertexBuffer.capacity(); offset += 3) {
		 		
		 		//Normal value...
		 		n.x = normalBuffer.get(offset+0);
		 		n.y = normalBuffer.get(offset+1);
		 		n.z = normalBuffer.get(offset+2);
		 		
		 		//Tangent1
		 		t.x = tan1[offset+0];
		 		t.y = tan1[offset+1];
		 		t.z = tan1[offset+2];
		 		
		 		// Takes the part along n out of t, in place
		 		n.scale(n.dot(t));
		 		// Subtracting n * (n . t) leaves t perpendicular to n only when n has length 1.
		 		t.sub(n);
		 		
		 		tangents[offset+0] = t.x;
		 		tangents[offset+1] = t.y;
		 		tangents[offset+2] = t.z;
		 		
		 	}
		 	
		 	// Rewinds, then copies every slot, so the buffer is full and positioned at its end
		 	// afterwards.
		 	TBN_tangentBuffer.position(0);
		 	TBN_tangentBuffer.put(tangents);
		 	
	 }

}
