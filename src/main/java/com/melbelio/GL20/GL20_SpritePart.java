/*
 * Draws one 3D model, a GL20_Object3D made of parts that each carry geometry and a material, with
 * OpenGL ES 2.0, and holds that model's position, scale, rotation, camera, light, fog and blend
 * settings. The setters only store values, and the work happens in draw. On its first call, draw
 * loads the shader program from assets, looks up attribute and uniform locations and, in buffer
 * mode, uploads every part's arrays into buffer objects. Each draw then builds the model, view,
 * projection and normal matrices once. For each part in turn it selects that part's material and
 * data into shared fields, loads pending textures, sends uniforms, binds attributes and textures
 * and issues the draw call. GL calls need a GL context current on the calling thread, so draw and
 * the texture and shader loaders belong on the render thread.
 */
package com.melbelio.GL20;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;

public class GL20_SpritePart implements Cloneable
{
	private int glError = 0;

	/**
	 * Loop counters kept as fields and shared by every per-part loop in the class, the draw loops
	 * included; a loop must not call another method that also iterates with index, or the outer
	 * loop loses its place.
	 */
	private int partIndex;
	private int index;
	
	/**
	 * Scratch coordinates for calcBoundary, overwritten on every vertex it reads.
	 */
	private float vertexX;
	private float vertexY;
	private float vertexZ;

	/**
	 * The model being drawn, walked part by part in order; add all parts before the first
	 * drawbuffers call, because the buffer-name array is sized to the part count at that moment.
	 */
	public GL20_Object3D object3D = new GL20_Object3D();	

	/**
	 * When false, both draw paths return before touching any GL state.
	 */
	public boolean active = true;
	/**
	 * Chooses drawbuffers, which uploads geometry once into buffer objects, or drawregular, which
	 * hands client-side arrays to GL on every draw.
	 */
	public boolean drawWithBuffers = true;

	/**
	 * When true, parts are drawn through their 16-bit index buffer instead of as consecutive
	 * vertices.
	 */
	public boolean drawElements = false;  
		
	private float x = 0.0f;	
	private float y = 0.0f;	
	private float z = 0.0f;

	/**
	 * Rotation angles about the x, y and z axes; MatrixCalc applies them in that order to build
	 * mRotationMatrix.
	 */
	private float rx = 0.0f;	
	private float ry = 0.0f;	
	private float rz = 0.0f;	

	/**
	 * Scale factors; the default of 1 leaves the model's size unchanged.
	 */
	private float sx = 1.0f;	
	private float sy = 1.0f;	
	private float sz = 1.0f;	
	
	/**
	 * Camera eye, look-at center and up vector, passed to setLookAtM on every draw; eye and center
	 * both default to the origin, and a look-at with eye equal to center has no viewing direction,
	 * so set at least one of them before drawing.
	 */
	private float eyeX = 0.0f;	
	private float eyeY = 0.0f;	
	private float eyeZ = 0.0f;	
	
	private float centerX = 0.0f;	
	private float centerY = 0.0f;	
	private float centerZ = 0.0f;	
	
	private float upX = 0.0f;	
	private float upY = 1.0f;	
	private float upZ = 0.0f;	
	
	/**
	 * Axis-aligned bounds filled by calcBoundary; they start at zero and are only ever widened, so
	 * the box always contains the origin.
	 */
	public float xL = 0.0f;	
	public float xH = 0.0f;	
	public float yL = 0.0f;	
	public float yH = 0.0f;	
	public float zL = 0.0f;	
	public float zH = 0.0f;	
	
	
	private float deltaX = 0.0f;
	private float deltaY = 0.0f;

	/**
	 * Fog settings sent as u_FogColor, u_FogDensity and u_FogFar for every part; the shader
	 * decides how they are used.
	 */
	private float mFogColorR = 1.0f;	
	private float mFogColorG = 1.0f;	
	private float mFogColorB = 1.0f;	
	private float mFogColorA = 1.0f;	
	
	private float mFogDensity = 5.5f;	
	private float mFogFar = 3000.0f;	

	
	/**
	 * Passed to the texture loader, so a change affects only textures loaded after it.
	 */
	private boolean mipmap = true;
	
	/**
	 * Sent to the shader as u_Time; setTime replaces it and addTime advances it.
	 */
	private float time=0.0f;	
    
    	/**
    	 * Stays -1 until a program is loaded from assets or supplied through
    	 * setShaderProgram(int).
    	 */
    	private int mProgramHandle = -1;
	/**
	 * Shader input locations filled by LoadLocationHandles; GL returns -1 for a uniform name the
	 * program lacks and ignores uniform calls at -1, so a shader may leave out any of these
	 * uniforms.
	 */
	private int mPositionHandle;
	private int mNormalsHandle;
	private int mTexCoordinateHandle;
	private int mTBN_TangentsHandle;
  
	private int mTextureHandle;
	private int mTextureBumpHandle;
	private int mTextureDisplaceHandle;		

	private int mMatAmbientHandle;	
	private int mMatDiffuseHandle;	
	private int mMatSpecularHandle;	
	private int mMatShininessHandle;	
		
	private int mTextureIDHandle;
	
	private int mMVPMatrixHandle;
	private int mMVMatrixHandle;	
	private int mNormalMatrixHandle;	
	private int mModelMatrixHandle;	
	private int mProjectionMatrixHandle;
	private int mLightPosHandle;	
	
	private int mRotationMatrixHandle;
	private int mAccuRotationHandle;
	
	private int mTimeHandle;	
	
	private int mCameraPosHandle;	
	
	private int mFogColorHandle;	
	private int mFogDensityHandle;	
	private int mFogFarHandle;	
		
	/**
	 * Work matrices rebuilt by MatrixCalc on every draw and kept as fields so no arrays are
	 * allocated per frame.
	 */
	private float[] mRotationMatrix = new float[16];
	private float[] mModelMatrix = new float[16];
	private float[] mViewMatrix = new float[16];
	private float[] mMVPMatrix = new float[16];
	private float[] mMVMatrix = new float[16];
	private float[] mTemporaryMatrix = new float[16];
	
	private float[] mAccumulatedRotationMatrix = new float[16];
	private float[] mCurrentRotationMatrix = new float[16];

	private float[] mNormalMatrix = new float[16];
	
	private float[] mCameraMatrix = new float[16];

	/**
	 * Six names per part: slot k of part i sits at i*6+k, with 0 for vertices, 1 for normals, 2
	 * for texture coordinates and 3 for tangents, so part 2's normals are at index 13.
	 */
	private int[] buffers; // Vertex Buffer Objects 
	
	/**
	 * Sent as u_LightPos with all four components exactly as the caller gave them.
	 */
	private float[] mLightPos =  {0.0f,0.0f,0.0f,0.0f}; //light position

	/**
	 * Lazy-load flags checked at the start of each draw; each flag is cleared before its load
	 * runs, so a load happens at most once per request and is not retried on later frames.
	 */
	private boolean isToLoadShaderProgram=true;
	private boolean isToLoadLocationHandles=true;
	private boolean isToLoadVBO=true;	
	
	private float alpha=1.0f;		

	private Context context=null;

	private int screenWidth=0;
	private int screenHeight=0;			

	private float angle=0.0f;

	/**
	 * Blending is off by default; when it is on, the factors below are used.
	 */
	private boolean mUseBlend = false;
	
	/**
	 * The default factors give ordinary alpha blending, src*a + dst*(1-a); for example, a=0.25
	 * keeps three quarters of what was already drawn.
	 */
	private int mBlendFunctionSrc = GLES20.GL_SRC_ALPHA;
	private int mBlendFunctionDst = GLES20.GL_ONE_MINUS_SRC_ALPHA;
	
	private GL20_Matrix mymatrix = new GL20_Matrix();

	/**
	 * Asset file names read by LoadShaderProgram on the next draw after they are set.
	 */
	private String strFragmentShader="default.fs";
	private String strVertexShader="default.vs";
	
    // Reference to each data buffer we will be using:
	private GL20_Material objpartMaterial = null;
    private GL20_Data3D data3D=null;
    
	/**
	 * Creates a sprite with no parts and starts the accumulated rotation at identity.
	 */
	public GL20_SpritePart(Context context)
	{	//default constructor
		this.context=context;
		mymatrix.setIdentityM(mAccumulatedRotationMatrix, 0);
	}

	
	/**
	 * Creates a sprite holding a single part, with the accumulated rotation starting at identity.
	 */
	public GL20_SpritePart(Context context,GL20_Object3DPart modelPart)
	{
		//initialize variables
		this.context=context;
		mymatrix.setIdentityM(mAccumulatedRotationMatrix, 0);
		object3D.addObject3DPart(modelPart);
	}
	
	/**
	 * Reads every part's vertex buffer three values at a time up to its capacity, not its limit,
	 * and widens the bounds; with x values 2 and 5, xL stays 0 and xH becomes 5, and a second call
	 * never shrinks the box.
	 */
	public void calcBoundary()
	{
	  for (partIndex = 0; partIndex < object3D.getObject3DPartCount(); partIndex++)
	  {
		  GL20_Data3D data3D = object3D.getObject3DPart(partIndex).getData3D();
		  
		  for (index=0;index<data3D.vertexBuffer.capacity();index+=3)
		  {
			vertexX = data3D.getVertexBuffer().get(index+0);
			vertexY = data3D.getVertexBuffer().get(index+1);
			vertexZ = data3D.getVertexBuffer().get(index+2);			
		
			if (vertexX<xL)
				xL = vertexX;
			else
			if (vertexX>xH)
				xH = vertexX;

			if (vertexY<yL)
				yL = vertexY;
			else
			if (vertexY>yH)
				yH = vertexY;
				
			if (vertexZ<zL)
				zL = vertexZ;
			else
			if (vertexZ>zH)
				zH = vertexZ;
		  }
	  }
	}
	

	public void resetDeltaRotation()
	{
		mymatrix.setIdentityM(mAccumulatedRotationMatrix, 0);
	}	
	
	/**
	 * Affects only textures loaded after the call; textures already loaded keep their mipmap
	 * setting.
	 */
	public void setMimap(boolean b)
	{
		mipmap = b;
	}
	
	public void setFogColor(float r, float g, float b)
	{
		mFogColorR = r;
		mFogColorG = g;
		mFogColorB = b;	
	}

	public void setFogAlpha(float a)
	{
		mFogColorA = a;
	}
	
	public void setFogDensity(float d)
	{
		mFogDensity = d;
	}
	
	public void setFogFar(float f)
	{
		mFogFar = f;
	}
	
	public void setXYZ(float x1,float y1,float z1)
	{
		x = x1;		y = y1;		z = z1;
	}

	public void setX(float x1)
	{
		x = x1;
	}	
	
	public void setY(float y1)
	{
		y = y1;
	}
	
	public void setZ(float z1)
	{
		z = z1;
	}
	public float getX()
	{
		return x;
	}	
	public float getY()
	{
		return y;
	}
	public float getZ()
	{
		return z;
	}
	public void setTime(float t)
	{
		time = t;
	}	
	public void addTime(float t)
	{
		time += t;		
	}	
	/**
	 * Writes the same diffuse color into every part's material and replaces any per-part colors.
	 */
	public void setDiffuseColor(float r,float g,float b)
	{	
		for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
		{
			this.object3D.getObject3DPart(index).getMaterial().setDiffuseColor(r,g,b);			
		}
	}	

	/**
	 * Writes the same alpha into every part's material.
	 */
	public void setAlpha(float a)
	{	
		for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
		{
			this.object3D.getObject3DPart(index).getMaterial().setAlpha(a);			
		}
	}	

	/**
	 * Writes the same shininess into every part's material.
	 */
	public void setShine(float s)
	{
		for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
		{
			this.object3D.getObject3DPart(index).getMaterial().setShine(s);			
		}
	}		

	/**
	 * Gives every part the same base texture name.
	 */
	public void setTextureID(int ID)
	{
		for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
		{
			this.object3D.getObject3DPart(index).getMaterial().setTextureID(ID);			
		}

	}
	
	/**
	 * Gives every part the same bump texture name.
	 */
	public void setTextureBumpID(int ID)
	{
		for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
		{
			this.object3D.getObject3DPart(index).getMaterial().setTextureBumpID(ID);			
		}
	}	
	
	/**
	 * Uses an already linked program instead of loading one from assets; locations are looked up
	 * again on the next draw because they belong to the new program.
	 */
	public void setShaderProgram(int pHandle)
	{
		this.mProgramHandle = pHandle;		
		isToLoadShaderProgram=false;
		isToLoadLocationHandles=true;
	}

	/**
	 * Takes asset names with the fragment shader first; the program is built from them on the next
	 * draw, which needs the GL context.
	 */
	public void setShaderProgram(String strFragment,String strVertex)
	{
		this.strFragmentShader = strFragment;		
		this.strVertexShader = strVertex;		
		isToLoadShaderProgram=true;
		isToLoadLocationHandles=true;
	}

	public void setCameraEye(float x, float y, float z)
	{
		this.eyeX = x;
		this.eyeY = y;
		this.eyeZ = z;						
	}

	public void setCameraCenter(float x, float y, float z)
	{
		this.centerX = x;
		this.centerY = y;
		this.centerZ = z;						
	}

	public void setCameraUp(float x, float y, float z)
	{
		this.upX = x;
		this.upY = y;
		this.upZ = z;						
	}

	public void setScale(float sx,float sy,float sz)
	{
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;		
	}

	public void setRotation(float rx,float ry,float rz)
	{
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;		
	}

	public void addRotation(float rx,float ry,float rz)
	{
		this.rx += rx;
		this.ry += ry;
		this.rz += rz;		
	}
	
	/**
	 * The fourth component is passed through unchanged.
	 */
	public void setLightPosition(float x, float y, float z,float w)
	{
		this.mLightPos[0] = x;
		this.mLightPos[1] = y;
		this.mLightPos[2] = z;						
		this.mLightPos[3] = w;						
	}

	public void addDelta(float dx, float dy,float dz)
	{
		deltaX += dx;
		deltaY += dy;
	}	

	public void setScreenSize(int width, int height)
	{
		this.screenWidth = width;
		this.screenHeight = height;
	}


	/**
	 * Takes GL blend factor constants, which take effect only after useBlend(true).
	 */
	public void setBlendFunction(int src, int dst)
	{
		mBlendFunctionSrc =  src;
		mBlendFunctionDst =  dst;	
	}	

	public void useBlend(boolean b)
	{
		mUseBlend = b;
	}
	
	/**
	 * For every part whose material asks for it, loads the base and bump textures from assets and
	 * stores the new GL names; unlike partLoadTextures, it does not load displacement textures.
	 */
	public void loadTextures()
	{		  
        for (this.index = 0; this.index < object3D.getObject3DPartCount(); this.index++) 
        {
        	if (this.object3D.getObject3DPart(index).getMaterial().isToLoadTexture())
        	{
            	this.object3D.getObject3DPart(index).getMaterial().setTextureID(GL20_Utils.GLES20_LoadTextureFromAssets(context, this.object3D.getObject3DPart(index).getMaterial().getTextureFileName(),mipmap,true));		                	
        	}
        	
        	if (this.object3D.getObject3DPart(index).getMaterial().isToLoadTextureBump())
        	{
            	this.object3D.getObject3DPart(index).getMaterial().setTextureBumpID(GL20_Utils.GLES20_LoadTextureFromAssets(context, this.object3D.getObject3DPart(index).getMaterial().getTextureBumpFileName(),mipmap,true));
        	}        		        	
		}		    	
	}	
	
	/**
	 * Runs for the current part on every draw, so it depends on the material's isToLoad flags to
	 * avoid loading the same asset again; it loads up to three textures: base, bump and
	 * displacement.
	 */
	public void partLoadTextures()
	{		  

    	if(objpartMaterial.isToLoadTexture())
    	{
    		objpartMaterial.setTextureID(GL20_Utils.GLES20_LoadTextureFromAssets(context, objpartMaterial.getTextureFileName(),mipmap,true));		           
    		Log.d("SPRITEPART","Loading textures #"+ objpartMaterial.getTextureFileName());
    	}

    	if(objpartMaterial.isToLoadTextureBump())
    	{
    		objpartMaterial.setTextureBumpID(GL20_Utils.GLES20_LoadTextureFromAssets(context, objpartMaterial.getTextureBumpFileName(),mipmap,true));		                	
    		Log.d("SPRITEPART","Loading texture bump #"+ objpartMaterial.getTextureBumpFileName());            	
    	}        		        		    	

    	if(objpartMaterial.isToLoadTextureDisplace())
    	{
    		objpartMaterial.setTextureDisplaceID(GL20_Utils.GLES20_LoadTextureFromAssets(context, objpartMaterial.getTextureDisplaceFileName(),mipmap,true));		                	
    		Log.d("SPRITEPART","Loading texture Displace #"+ objpartMaterial.getTextureDisplaceFileName());            	
    	}        		        		    	
  		    	
	}	


	
	
	/**
	 * Binds the base, bump and displacement textures to units 0, 1 and 2, matching the sampler
	 * values setUniformValues sends; an ID of -1 means none and leaves whatever texture that unit
	 * already held.
	 */
	public void bindTextures()
	{
		// Bind first texture of object part.

		if (objpartMaterial.getTextureID()!=-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0); 
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, objpartMaterial.getTextureID());
		}
		
		// Bind second texture of object part.
		if (objpartMaterial.getTextureBumpID()!=-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1); 
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, objpartMaterial.getTextureBumpID());
		}

		// Bind third texture of object part.
		if (objpartMaterial.getTextureDisplaceID()!=-1)
		{
			GLES20.glActiveTexture(GLES20.GL_TEXTURE2); 
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, objpartMaterial.getTextureDisplaceID());
		}
						
	}		
	
	/**
	 * Queries every attribute and uniform location by name from the current program; it must run
	 * again whenever mProgramHandle changes, because locations belong to one program.
	 */
	public void LoadLocationHandles()
	{	
		Log.d("SPRITEPART","Getting location handels");

        mPositionHandle 			= GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mNormalsHandle 				= GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
        mTexCoordinateHandle 		= GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");                
        mTBN_TangentsHandle			= GLES20.glGetAttribLocation(mProgramHandle, "a_TBN_Tangent");                
                 
        mTextureHandle 				= GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");                                              
        mTextureBumpHandle			= GLES20.glGetUniformLocation(mProgramHandle, "u_TextureBump");                                              
        mTextureDisplaceHandle		= GLES20.glGetUniformLocation(mProgramHandle, "u_TextureDisplace");                                              
                 
        mMVPMatrixHandle 			= GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");      
        mMVMatrixHandle 			= GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");              
        mNormalMatrixHandle 		= GLES20.glGetUniformLocation(mProgramHandle, "u_NormalMatrix");               
        mModelMatrixHandle		 	= GLES20.glGetUniformLocation(mProgramHandle, "u_ModelMatrix");      
        mRotationMatrixHandle 		= GLES20.glGetUniformLocation(mProgramHandle, "u_RotationMatrix");    

        mLightPosHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_LightPos");       
     
        mMatAmbientHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_MatAmbient");       
        mMatDiffuseHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_MatDiffuse");  
        mMatSpecularHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_MatSpecular");    
        mMatShininessHandle 		= GLES20.glGetUniformLocation(mProgramHandle,"u_MatShininess");
                
        mTextureIDHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_TextureID");       

        mTimeHandle 				= GLES20.glGetUniformLocation(mProgramHandle,"u_Time");                
        
		mFogColorHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_FogColor");                
		mFogDensityHandle 			= GLES20.glGetUniformLocation(mProgramHandle,"u_FogDensity");                        
		mFogFarHandle 				= GLES20.glGetUniformLocation(mProgramHandle,"u_FogFar");                        		
 	}
	
	/**
	 * Sends the per-part uniforms to the program in use, so glUseProgram must come first; it reads
	 * the matrices computed by MatrixCalc and the current part's material.
	 */
	public void setUniformValues(float []mProjectionMatrix)
	{					
		          
		// Sampler uniforms take texture unit numbers, not texture names: 0, 1 and 2 match
		// GL_TEXTURE0, GL_TEXTURE1 and GL_TEXTURE2 in bindTextures.
		GLES20.glUniform1i(mTextureHandle,0);                           
		GLES20.glUniform1i(mTextureBumpHandle,1);                           
		GLES20.glUniform1i(mTextureDisplaceHandle,2);                           
    				                 
		// Passes the GL texture name itself as an integer uniform, separately from the sampler
		// units above.
		GLES20.glUniform1i(mTextureIDHandle,objpartMaterial.getTextureID());                                         
        
		// APPLY MATRIX TRANSFORMATIONS   
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                        
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);                        
        GLES20.glUniformMatrix4fv(mNormalMatrixHandle, 1, false, mNormalMatrix, 0);                                 

     // Pass in the model matrix.                        
        GLES20.glUniformMatrix4fv(mModelMatrixHandle, 1, false, mModelMatrix, 0);
                                         
        // Pass in the rotation matrix.
        GLES20.glUniformMatrix4fv(mRotationMatrixHandle, 1, false, mRotationMatrix, 0);

        // Pass in the light position.        
        GLES20.glUniform4f(mLightPosHandle , mLightPos[0],mLightPos[1], mLightPos[2], mLightPos[3]);        

        // Each material color is sent as four components read from its array.
        GLES20.glUniform4f(mMatAmbientHandle  , objpartMaterial.getAmbientColor()[0],objpartMaterial.getAmbientColor()[1], objpartMaterial.getAmbientColor()[2],objpartMaterial.getAmbientColor()[3]);          
        GLES20.glUniform4f(mMatDiffuseHandle  , objpartMaterial.getDiffuseColor()[0],objpartMaterial.getDiffuseColor()[1], objpartMaterial.getDiffuseColor()[2],objpartMaterial.getDiffuseColor()[3]);          
        GLES20.glUniform4f(mMatSpecularHandle  , objpartMaterial.getSpecularColor()[0],objpartMaterial.getSpecularColor()[1], objpartMaterial.getSpecularColor()[2],objpartMaterial.getSpecularColor()[3]);          
        GLES20.glUniform1f(mMatShininessHandle , objpartMaterial.getShine());                        

        GLES20.glUniform1f(mTimeHandle  , time);                        
        GLES20.glUniform4f(mFogColorHandle , mFogColorR,mFogColorG,mFogColorB,mFogColorA);          
        GLES20.glUniform1f(mFogDensityHandle  , mFogDensity);                        
        GLES20.glUniform1f(mFogFarHandle  , mFogFar);                                
       	      		
	}


	/**
	 * Dispatches on drawWithBuffers; both paths expect the caller's projection matrix as 16
	 * floats.
	 */
	public void draw(float[] mProjectionMatrix)
	{	
		if (drawWithBuffers)
			drawbuffers(mProjectionMatrix);
		else	
			drawregular(mProjectionMatrix);	
	}	
	
	/**
	 * Loads the program, locations and buffer objects on first use, computes the matrices once,
	 * then sets up and draws each part.
	 */
	public void drawbuffers(float[] mProjectionMatrix)
    { 
    	if (!active) return;  

		// Set the shader to use program and set parameter handles.
		GLES20.glFrontFace(GLES20.GL_CCW);
		// Dithering is turned off for every draw through this path.
		GLES20.glDisable(GLES20.GL_DITHER);  	

		if (isToLoadShaderProgram)
		{
			isToLoadShaderProgram=false;
			LoadShaderProgram();	
			Log.d("SPRITEPART","Loading shader program #"+ Integer.toString(mProgramHandle)+":"+strFragmentShader+strVertexShader);
		}		
	    			
		if (isToLoadLocationHandles)
		{
			isToLoadLocationHandles=false;						
			LoadLocationHandles();					
			Log.d("SPRITEPART","Loading location handles = #"+ Integer.toString(mProgramHandle));		
		}

		if (isToLoadVBO)
		{			
			this.isToLoadVBO = false;
			// One block of six names per part; parts added after this point get no buffer names.
			this.buffers = new int[this.object3D.getObject3DPartCount()*6];
			GLES20.glGenBuffers(this.object3D.getObject3DPartCount()*6, this.buffers, 0);		

			Log.d("SPRITEPART","obj3DPartCount = "+ Integer.toString(this.object3D.getObject3DPartCount()));

			for (index = 0; index < this.object3D.getObject3DPartCount(); index++) 
			{	
				this.objpartMaterial = this.object3D.getObject3DPart(index).getMaterial();
				this.data3D = this.object3D.getObject3DPart(index).getData3D();

				if(this.data3D.getVertexBuffer()!= null)
				{
					// The GLES20 binding reads a buffer from its current position, so rewinding
					// makes the upload start at the first element.
					this.data3D.getVertexBuffer().position(0);
					Log.d("SPRITEPART","Loading vertex buffer #"+ Integer.toString(this.buffers[index*6+0])+" Capacity"+this.data3D.getVertexBuffer().capacity());	
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+0]);
					// Capacity counts float elements, so the byte size is capacity*4; for example,
					// 36 floats upload 144 bytes.
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.data3D.getVertexBuffer().capacity() * 4, this.data3D.getVertexBuffer(), GLES20.GL_STATIC_DRAW);				   		

				}

				if(this.data3D.getNormalBuffer()!= null)
				{
					this.data3D.getNormalBuffer().position(0);
					Log.d("SPRITEPART","Loading normal buffer #"+ Integer.toString(this.buffers[index*6+1])+" Capaticy="+this.data3D.getNormalBuffer().capacity());	
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+1]);
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.data3D.getNormalBuffer().capacity() * 4, this.data3D.getNormalBuffer(), GLES20.GL_STATIC_DRAW);				   		
				}
				
				
				if(this.data3D.getTexCoordBuffer()!= null)
				{
					this.data3D.getTexCoordBuffer().position(0);
					Log.d("SPRITEPART","Loading texture coord buffer #"+ Integer.toString(this.buffers[index*6+2]));	
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+2]);
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.data3D.getTexCoordBuffer().capacity() * 4, this.data3D.getTexCoordBuffer(), GLES20.GL_STATIC_DRAW);				   		
				}				

				if(this.data3D.getTBN_TangentBuffer()!= null)
				{
					Log.d("SPRITEPART","Loading tangent buffer #"+ Integer.toString(this.buffers[index*6+3]));	
					
					this.data3D.getTBN_TangentBuffer().position(0);
					GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+3]);
					GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, this.data3D.getTBN_TangentBuffer().capacity() * 4, this.data3D.getTBN_TangentBuffer(), GLES20.GL_STATIC_DRAW);				   		
				}
				
			}			 			
		}
		
       	// The transform is the same for every part, so the matrices are built once per draw
       	// instead of once per part.
       	MatrixCalc(mProjectionMatrix);

		// Blend state is global in GL, so it is set explicitly on each draw; otherwise the
		// previous sprite's setting would carry over.
		if (mUseBlend)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(mBlendFunctionSrc, mBlendFunctionDst);
		}
		else	
			GLES20.glDisable(GLES20.GL_BLEND);

		for (index = 0; index < this.object3D.getObject3DPartCount(); index++) 
		{	
			this.objpartMaterial = this.object3D.getObject3DPart(index).getMaterial();
			this.data3D = this.object3D.getObject3DPart(index).getData3D();
			// The program must be in use before setUniformValues, because uniform calls apply to
			// the current program.
			GLES20.glUseProgram(mProgramHandle);	

			partLoadTextures();
									
			setUniformValues(mProjectionMatrix);
			
			
			if (this.data3D.getVertexBuffer()!= null)
			{
				// With a buffer bound, the last argument of glVertexAttribPointer is a byte offset
				// into it, so 0 means the start of that part's data.
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+0]);                      
			 
				GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 3*4, 0);
				GLES20.glEnableVertexAttribArray(mPositionHandle);                                
			}

			if (this.data3D.getNormalBuffer()!= null)
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+1]);                      
			     			     
				GLES20.glVertexAttribPointer(mNormalsHandle, 3, GLES20.GL_FLOAT, false,3*4, 0);                
				GLES20.glEnableVertexAttribArray(mNormalsHandle);
			}
			
			
			if (this.data3D.getTexCoordBuffer()!= null)
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+2]);                      
		                
				GLES20.glVertexAttribPointer(mTexCoordinateHandle, 2, GLES20.GL_FLOAT, false,2*4, 0);
				GLES20.glEnableVertexAttribArray(mTexCoordinateHandle);                
			
			}

			if (this.data3D.getTBN_TangentBuffer()!= null)
			{
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.buffers[index*6+3]);                      
		                
				GLES20.glVertexAttribPointer(mTBN_TangentsHandle, 3, GLES20.GL_FLOAT, false,3*4, 0);
				GLES20.glEnableVertexAttribArray(mTBN_TangentsHandle);                
			
			}

			bindTextures();
	
			if (!this.drawElements)
			{
				// Three floats per vertex, so a capacity of 36 gives 12 vertices, or 4 triangles.
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.data3D.getVertexBuffer().capacity()/3);                                      	
			}
			else
			{
				// No element buffer is bound, so GL reads the indices from the buffer's position.
				data3D.getIndiceBuffer().position(0);
				// Indices are 16-bit unsigned, so one part can address at most 65536 distinct
				// vertices.
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, data3D.getIndiceCount(),GLES20.GL_UNSIGNED_SHORT, data3D.getIndiceBuffer());
			}

			// Turning the arrays off again stops a later draw with a different layout from reading
			// this part's stale attribute setup.
			if (this.data3D.getVertexBuffer()!= null)
				GLES20.glDisableVertexAttribArray(mPositionHandle);
			
			if (this.data3D.getNormalBuffer()!= null)
				GLES20.glDisableVertexAttribArray(mNormalsHandle);
			
			if (this.data3D.getTexCoordBuffer()!= null)
				GLES20.glDisableVertexAttribArray(mTexCoordinateHandle);			
			
			if (this.data3D.getTBN_TangentBuffer()!= null)
				GLES20.glDisableVertexAttribArray(mTBN_TangentsHandle);			
			
			// Unbinding matters because, while an array buffer is bound, later client-array
			// pointers such as those in drawregular would be read as offsets into it.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		}		
    }	
	
	/**
	 * Draws from client-side arrays on every call instead of buffer objects; unlike drawbuffers,
	 * it needs the vertex, normal and texture coordinate buffers to be present on every part.
	 */
	public void drawregular(float[] mProjectionMatrix)
    { 
    	if (!active) return;  

		// Set the shader to use program and set parameter handles.
		GLES20.glFrontFace(GLES20.GL_CCW);

		if (isToLoadShaderProgram)
		{
			isToLoadShaderProgram=false;
			LoadShaderProgram();		
		}
						
		if (isToLoadLocationHandles)
		{
			isToLoadLocationHandles=false;						
			LoadLocationHandles();
		}

       	MatrixCalc(mProjectionMatrix);

		if (mUseBlend)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(mBlendFunctionSrc, mBlendFunctionDst);
		}
		else	
			GLES20.glDisable(GLES20.GL_BLEND);

		for (index = 0; index < this.object3D.getObject3DPartCount(); index++) 
		{	
			this.objpartMaterial = this.object3D.getObject3DPart(index).getMaterial();
			this.data3D = this.object3D.getObject3DPart(index).getData3D();
			GLES20.glUseProgram(mProgramHandle);	
									
			// Stride 0 means tightly packed, and the rewind makes GL read from the first element.
			data3D.getVertexBuffer().position(0);
			GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, data3D.getVertexBuffer());                
			GLES20.glEnableVertexAttribArray(mPositionHandle);                
			
			data3D.getNormalBuffer().position(0);
	   		GLES20.glVertexAttribPointer(mNormalsHandle, 3, GLES20.GL_FLOAT, false, 0, data3D.getNormalBuffer());                
	   		GLES20.glEnableVertexAttribArray(mNormalsHandle);   		
	   		
			data3D.getTexCoordBuffer().position(0);
			GLES20.glVertexAttribPointer(mTexCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, data3D.getTexCoordBuffer());                
			GLES20.glEnableVertexAttribArray(mTexCoordinateHandle);                			
			
			// Tangents are optional here, and the attribute is enabled only when the part has
			// them.
			if (data3D.getTBN_TangentBuffer()!=null)
			{
				data3D.getTBN_TangentBuffer().position(0);
				GLES20.glVertexAttribPointer(mTBN_TangentsHandle, 3, GLES20.GL_FLOAT, false, 0, data3D.getTBN_TangentBuffer());                
				GLES20.glEnableVertexAttribArray(mTBN_TangentsHandle);                			
				
			}
			partLoadTextures();

			bindTextures();
			
			// Uniforms are sent after the attributes and textures are bound; the program was made
			// current above, which is all they need.
			setUniformValues(mProjectionMatrix);

			if (drawElements)
			{
				data3D.getIndiceBuffer().position(0);
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, data3D.getIndiceCount(),GLES20.GL_UNSIGNED_SHORT, data3D.getIndiceBuffer());
			}
			else							
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, data3D.getIndiceCount());						
			
			// Unbinding both targets leaves GL with no array or element buffer bound after each
			// part.
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			GLES20.glDisable(GLES20.GL_TEXTURE_2D);					
		}		
    }	
	
	/**
	 * Builds the rotation, then the model matrix as translate then scale with the rotation
	 * multiplied in on the right, the view from the camera fields, MV = view*model, MVP =
	 * projection*MV, and the normal matrix.
	 */
	private void MatrixCalc(float []mProjectionMatrix)
	{
		mymatrix.setIdentityM(mRotationMatrix, 0);
		mymatrix.rotateM(mRotationMatrix, 0, rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, ry, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, rz, 0.0f, 0.0f, 1.0f);

		mymatrix.setIdentityM(mModelMatrix, 0);
		mymatrix.translateM(mModelMatrix, 0, x, y, z);
		mymatrix.scaleM(mModelMatrix, 0, sx, sy, sz);
		
		mymatrix.setIdentityM(mTemporaryMatrix, 0);
		// The product is built in mTemporaryMatrix and copied back, so the model matrix is not
		// overwritten while it is still being read as an input.
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);				
       		
		mymatrix.setIdentityM(mViewMatrix, 0);
		mymatrix.setLookAtM(mViewMatrix, 0,eyeX,eyeY,eyeZ,centerX,centerY,centerZ,upX,upY,upZ);

		mymatrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);      
        mymatrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);   	

		mymatrix.setIdentityM(mNormalMatrix, 0);	
		// The normal matrix is the transpose of the inverse of MV, which keeps normals
		// perpendicular to surfaces under non-uniform scale; with uniform scale it differs from MV
		// only by a factor.
		mymatrix.invertM(mTemporaryMatrix, 0, mMVMatrix, 0);
		mymatrix.transposeM(mNormalMatrix, 0, mTemporaryMatrix, 0);
	}

	private void MatrixCalc2(float []mProjectionMatrix)
	{
		mymatrix.setIdentityM(mCurrentRotationMatrix, 0);
		mymatrix.rotateM(mCurrentRotationMatrix, 0, -deltaX, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mCurrentRotationMatrix, 0, -deltaY, 1.0f, 0.0f, 0.0f);
		
		deltaX *= 0.9f;
		deltaY *= 0.9f;		
			
		mymatrix.setIdentityM(mTemporaryMatrix, 0);
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mCurrentRotationMatrix, 0, mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);				
		
		// Build the model matrix from translation, scale and rotation.
		mymatrix.setIdentityM(mModelMatrix, 0);		
		mymatrix.translateM(mModelMatrix, 0, x, y, z);
		mymatrix.scaleM(mModelMatrix, 0, sx, sy, sz);

		mymatrix.rotateM(mModelMatrix, 0, rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mModelMatrix, 0, ry, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mModelMatrix, 0, rz, 0.0f, 0.0f, 1.0f);
       		
		mymatrix.setIdentityM(mViewMatrix, 0);		
		mymatrix.setIdentityM(mCameraMatrix, 0);
		mymatrix.setLookAtM(mViewMatrix, 0,eyeX,eyeY,eyeZ,centerX,centerY,centerZ,upX,upY,upZ);
		
		mymatrix.setIdentityM(mRotationMatrix, 0);
		mymatrix.rotateM(mRotationMatrix, 0, rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, ry, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, rz, 0.0f, 0.0f, 1.0f);
		
		mymatrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);      
          	
        mymatrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);   	

		mymatrix.setIdentityM(mNormalMatrix, 0);	
		mymatrix.invertM(mNormalMatrix, 0, mNormalMatrix, 0);
	}


	
	private void MatrixCalc1(float mProjectionMatrix [])
	{
		mymatrix.setIdentityM(mModelMatrix, 0 );		
		mymatrix.scaleM(mModelMatrix, 0, sx, sy, sz);
		
		mymatrix.setIdentityM(mCurrentRotationMatrix, 0);
		mymatrix.rotateM(mCurrentRotationMatrix, 0, -deltaX*0.2f, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mCurrentRotationMatrix, 0, -deltaY*0.2f, 1.0f, 0.0f, 0.0f);
		
		deltaX *= 0.9f;
		deltaY *= 0.9f;		
			
		mymatrix.setIdentityM(mTemporaryMatrix, 0);
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mCurrentRotationMatrix, 0, mAccumulatedRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);				

		// Set a matrix that contains the current rotation.
		mymatrix.setIdentityM(mRotationMatrix, 0);
		mymatrix.rotateM(mRotationMatrix, 0, rx, 1.0f, 0.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, ry, 0.0f, 1.0f, 0.0f);
		mymatrix.rotateM(mRotationMatrix, 0, rz, 0.0f, 0.0f, 1.0f);
		
		mymatrix.setIdentityM(mTemporaryMatrix, 0);
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, mRotationMatrix, 0);
		System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotationMatrix, 0, 16);				
		
       		
		mymatrix.setIdentityM(mTemporaryMatrix, 0);
		mymatrix.multiplyMM(mTemporaryMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
		mymatrix.invertM(mNormalMatrix, 0, mTemporaryMatrix, 0);
		mymatrix.transposeM(mNormalMatrix, 0, mNormalMatrix, 0);    
        
        
        mymatrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mRotationMatrix, 0);
        System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);                	
                        
		mymatrix.setIdentityM(mProjectionMatrix, 0);
		mymatrix.setLookAtM(mProjectionMatrix, 0,eyeX,eyeY,eyeZ,centerX,centerY,centerZ,upX,upY,upZ);		
		mymatrix.translateM(mProjectionMatrix, 0, x, y, z);
		
		
		mymatrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);      
        mymatrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);                        	
	}

	/**
	 * Reads both shader sources from assets and links them into mProgramHandle; if an asset cannot
	 * be read, the stack trace is printed and a null source is passed on to LoadProgram.
	 */
	private int LoadShaderProgram()
	{	
		Log.d("SPRITEPART","Loading shader!!!!!!!!!!");
		
		String strV2Shader = null;
		try{
			strV2Shader = GL20_Utils.readTextFile(this.context.getAssets().open(strVertexShader));
		}
		catch(IOException e){		e.printStackTrace();		}			    	
		
		String strF2Shader = null;
		try{
			strF2Shader = GL20_Utils.readTextFile(this.context.getAssets().open(strFragmentShader));
		}
		catch(IOException e){		e.printStackTrace();		}			    	
			
		this.mProgramHandle = GL20_Utils.LoadProgram(strV2Shader,strF2Shader);
			
		return this.mProgramHandle;		
	}
		
	 /**
	  * Object.clone makes a shallow copy, so the clone shares object3D, the matrix arrays and the
	  * buffer names with the original.
	  */
	 @Override
	 public Object clone()
	 {
	  // Starts as this so the method has a value to return even if cloning throws; because the
	  // class implements Cloneable, super.clone does not throw here.
	  Object o = this;
	  try
	  {
	   o = super.clone();
	  }
	  catch(CloneNotSupportedException e)
	  {
	   System.out.println("Cloning not allowed.");
	  }
	  return o;
	 }


}
