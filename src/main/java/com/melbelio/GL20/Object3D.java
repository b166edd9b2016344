/*
 * Groups a list of Object3DPart meshes under one shared transform, mainMatrix, and forwards setup,
 * state and drawing to them. Most setters copy one value onto every part in the list at call time,
 * while the position, rotation, scale and camera setters write only into mainMatrix. calcMatrix or
 * calcMatrixOrtho must run before draw, so that parts without their own matrix point at the
 * freshly computed mainMatrix. Parts have to be added first, through a create method, addPart or
 * copyBuffersAddRef, because setters never reach parts added later.
 */
package com.melbelio.GL20;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.util.Vector;

public class Object3D {
	public int screenWidth, screenHeight; 
	/**
	 * i is the loop index for every loop in this class, kept as a field instead of a local.
	 */
	private int i, c = 0;
	/**
	 * Receives the window coordinates of the object's origin that mainMatrix.calcMatrix projects.
	 */
	public float[] win = new float[]{0,0,0};
	public Vector<Object3DPart> parts = new Vector<Object3DPart>();
	public Object3DMatrix mainMatrix = new Object3DMatrix();
	Object3DPart tmpPart;
	/**
	 * Bounding box over all parts; it stays at zero until calcBoundary runs.
	 */
	public float xL = 0, xH = 0;
	public float yL = 0, yH = 0;
	public float zL = 0, zH = 0;
	
	/**
	 * mainMatrix builds model, view, MVP and normal matrices and projects with viewport
	 * 0,0,screenWidth,screenHeight, so setScreenSize or setViewPort must run first or that
	 * viewport is 0 by 0. Parts with a null matrix get a reference to mainMatrix, so its later
	 * changes reach them; parts with their own matrix are left alone.
	 */
	public float []calcMatrix(float []projectionMatrix){
		win = mainMatrix.calcMatrix(projectionMatrix, screenWidth, screenHeight);
		for(i = 0; i < parts.size(); i++){
			if(parts.get(i).matrix == null){
				parts.get(i).mainMatrix = mainMatrix;
			}
		}
		return win;
	}

	/**
	 * Overwrites the caller's projectionMatrix with an orthographic box scaled by my_scale, for
	 * example x 1080, y 1920, scale 0.5 gives 0..540 by 0..960 with depth 0..1. Only rx and ry
	 * rotate here; rz is ignored.
	 */
	public void calcMatrixOrtho(float[] projectionMatrix,float x, float y, float my_scale){
		mainMatrix.calcMatrixOrtho(projectionMatrix, x, y, my_scale);
		for(i = 0; i < parts.size(); i++){
			if(parts.get(i).matrix == null){
				parts.get(i).mainMatrix = mainMatrix;
			}
		}
		
	}
	
	/**
	 * Like the other loops below, this affects only parts already in the list.
	 */
	public void useBlend(boolean bBlend){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).useBlend(bBlend);
		}
	}
	
	public void setName(String name){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).name = name;
		}
		
	}
	public void setBlendFunction(int src, int dst){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).setBlendFunction(src, dst);
		}
		
	}
	public void setDrawWithBuffers(boolean b){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).useDrawWithBuffers = b;
		}
	}
	public void setDrawElements(boolean b){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).useDrawElements = b;
		}
	}	
	
	/**
	 * Writes the same field as setFogDensity.
	 */
	public void setDensity(float d){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).density = d;
		}
	}

	public void createTerrainPlane(Context context, int fieldSizeX, int fieldSizeY, 
			float width, float height, float heightFactor){
		// Each create method builds a new part with the context and appends it, keeping earlier
		// parts.
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createTerrainPlane(fieldSizeX, fieldSizeY, width, height, heightFactor);
		parts.add(tmpPart);			
	}	
	
	public void createZPlaneZero(Context context, int fieldSizeX, int fieldSizeY, 
			float width, float height, float heightFactor){
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createZPlaneZero(fieldSizeX, fieldSizeY, width, height, heightFactor);
		parts.add(tmpPart);

	}	
	
	public void createZeroAlignQuad(Context context) {
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createZeroAlignQuad();
		parts.add(tmpPart);		
	}

	public void createHorizontalLine(Context context, int fieldSizeX, float width) {
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createHorizontalLine(fieldSizeX, width);
		parts.add(tmpPart);
	}
	/**
	 * These screenWidth and screenHeight parameters hide the fields and leave them unchanged.
	 */
	public void createQuadGrid(Context context, int fieldX, int fieldY, int screenWidth, int screenHeight){
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createQuadGrid(fieldX, fieldY, screenWidth, screenHeight);
		parts.add(tmpPart);
	
	}
	public void createStarField(Context context, int nrStars, float distX, float distY, float distZ){
		Object3DPart tmpPart = new Object3DPart(context);
		tmpPart.createStarField(nrStars, distX, distY, distZ);
		parts.add(tmpPart);
	
	}
	
	/**
	 * Every part gets the same shader names, so parts must exist before this call.
	 */
	public void loadShaderProgram(Context context, String vertexShaderName,  String fragmentShaderName){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).loadShaderProgram(context, vertexShaderName,  fragmentShaderName);	
		}
	}

	public void useProgram(int programHandleSelect){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).programHandleSelect = programHandleSelect;
		}
	}
	public void setLightPosition(float x, float y, float z, float w){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).lightPosX = x;
			parts.get(i).lightPosY = y;
			parts.get(i).lightPosZ = z;
			parts.get(i).lightPosW = w;
		}
	}		
	/**
	 * Only stored; it takes effect at the next calcMatrix or calcMatrixOrtho.
	 */
	public void setScale(float x, float y, float z){
		mainMatrix.sx = x;
		mainMatrix.sy = y;
		mainMatrix.sz = z;
	}
	
	public void setScreenSize(final int viewWidth, final int viewHeight, float my_scale) {
		// The cast truncates, so 1081 at scale 0.5 gives 540.
		screenWidth = (int)(viewWidth*my_scale);
		screenHeight = (int)(viewHeight*my_scale);
	}	
	public void setViewPort(final int viewWidth, final int viewHeight, float my_scale) {
		screenWidth = (int)(viewWidth*my_scale);
		screenHeight = (int)(viewHeight*my_scale);
		// Needs the GL context current on the calling thread.
		GLES20.glViewport(0, 0, screenWidth, screenHeight);
	}
	public void draw(float []mProjectionMatrix){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).draw(mProjectionMatrix);
		}
	}	
	public void setObject3DToTexture(Object3DToTexture my3DToTex){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).object3DToTexture = my3DToTex;
		}
	}
	public void setObject3DToTextureCubeMap(Object3DToTexture my3DToTex){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).object3DToTextureCubeMap = my3DToTex;
		}
	}	
	public void setDiffuseColor(float r, float g, float b, float a){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).setDiffuseColor(r, g, b, a);
		}
	}	
	public void setAmbientColor(float r, float g, float b, float a){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).setAmbientColor(r, g, b, a);
		}
	}		
	public void setSpecularColor(float r, float g, float b, float a){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).setSpecularColor(r, g, b, a);
		}		
	}
	public void setShine(float shine){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).materialShine = shine;
		}
	
	}
	
	public void setFogDensity(float density) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).density = density;
		}
	}
	public void setFogFar(float far) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).fogFar = far;
		}	
	}
	public void setFogColor(float r, float g, float b, float a) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).fogColorR = r;
			parts.get(i).fogColorG = g;
			parts.get(i).fogColorB = b;
			parts.get(i).fogColorA = a;
		}		
	}	
	public void setBlur(float blur){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).blur = blur;
		}
	}
	public void setTextureID(final int textureIDidx, final int texture_id){
		for(i = 0; i < parts.size(); i++){
			// textureIDidx must be a valid index in every part's textureID list, or Vector.get
			// throws.
			parts.get(i).textureID.get(textureIDidx).setTextureID(texture_id);
		}		
	}
	public void setTextureIDCubeMap(final int texture_id){
		for(i = 0; i < parts.size(); i++){
			// Only texture slot 0 of each part receives the cube map id.
			parts.get(i).textureID.get(0).textureIDCubeMap = texture_id;
		}		
	}
	public void setTextureFilename(final int idx, final String textureName){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).textureID.get(idx).setTextureFileName(textureName);
		}		
	}
	public void setTextureFilename(final int part, final int idx, final String textureName){
		// Touches one part only, unlike the two-argument overload.
		parts.get(part).textureID.get(idx).setTextureFileName(textureName);
	}

	/**
	 * Appends one empty part per source part, then copies only buffer references, so both objects
	 * share the same buffer objects. The copy loop indexes from 0, so the buffers land on the new
	 * parts only when this object started empty.
	 */
	public void copyBuffersAddRef(Context context, Object3D myObj3D) {
		for(i = 0; i < myObj3D.parts.size(); i++){
			parts.add(new Object3DPart(context));
		}
		for(i = 0; i < myObj3D.parts.size(); i++){
			parts.get(i).vertexBuffer = myObj3D.parts.get(i).vertexBuffer;
			parts.get(i).indiceBuffer = myObj3D.parts.get(i).indiceBuffer;
			parts.get(i).texCoordBuffer = myObj3D.parts.get(i).texCoordBuffer;
			parts.get(i).normalBuffer = myObj3D.parts.get(i).normalBuffer;
			parts.get(i).colorBuffer = myObj3D.parts.get(i).colorBuffer;
		}
	}	

	public void loadTextures() {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).loadTextures();
		}		
	}	
	public void isTextureCubeMap(boolean bCubeMap){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).isCubeMap = bCubeMap;
		}		
	}

	public void enableDepthTest(boolean b) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).enableDepthTest = b;
		}		
	}
	public void enableCullFace(boolean b) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).enableCullFace = b;
		}		
	}	
	public void enableCullFaceBack(boolean b) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).enableCullFaceBack = b;
		}		
	}	
	
	
	public void setTime(float time) {
		for(i = 0; i < parts.size(); i++){
			parts.get(i).time = time;
		}		
	}
	public void addTime(double addTime) {
		for(i = 0; i < parts.size(); i++){
			// Accumulates time per part, so parts keep any offset set earlier by setTime.
			parts.get(i).time += addTime;
		}		
	}
	
	public void setRotation(float rx, float ry, float rz){
		// Absolute angles; calcMatrix applies rx, ry, rz in that order after the translation.
		mainMatrix.rx = rx;
		mainMatrix.ry = ry;
		mainMatrix.rz = rz;
	}
	public void setRotationS(float rx, float ry, float rz){
		// calcMatrix reads only rsz, into mRotationMatrix; rsx and rsy are stored but not read in
		// the shown matrix code.
		mainMatrix.rsx = rx;
		mainMatrix.rsy = ry;
		mainMatrix.rsz = rz;
	}	
	public void addRotation(float rx, float ry, float rz){
		// Adds to the current angles instead of replacing them.
		mainMatrix.rx += rx;
		mainMatrix.ry += ry;
		mainMatrix.rz += rz;
	}	
	public void setCameraEye(float x, float y, float z){
		// Eye, center and up feed setLookAtM in calcMatrix and gluUnProject, not calcMatrixOrtho.
		mainMatrix.eyeX = x;
		mainMatrix.eyeY = y;
		mainMatrix.eyeZ = z;
	}
	public void setCameraCenter(float x, float y, float z){
		mainMatrix.centerX = x;
		mainMatrix.centerY = y;
		mainMatrix.centerZ = z;
	}	
	public void setCameraUp(float x, float y, float z){
		mainMatrix.upX = x;
		mainMatrix.upY = y;
		mainMatrix.upZ = z;
	}		
	public void setXYZ(float x, float y, float z){
		mainMatrix.x = x;
		mainMatrix.y = y;
		mainMatrix.z = z;
	}		
	public void setMipmap(boolean b){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).mipmap = b;
		}		
	}	
	public void setRepeat(boolean b){
		for(i = 0; i < parts.size(); i++){
			parts.get(i).repeat = b;
		}		
	}		
	public void setMipmapN(int n, boolean b){
		// Changes a single part; n out of range throws.
		parts.get(n).mipmap = b;
	}		
	public void addPart(Object3DPart part){
		parts.add(part);
	}	
	public Object3DPart getPartN(int n){
		return parts.get(n);
	}
	/**
	 * Each part first computes its own box, then the boxes are merged. With no parts the previous
	 * values stay.
	 */
	public void calcBoundary() {
		for( i = 0; i < parts.size(); i++){
			parts.get(i).calcBoundary();
		}
		for( i = 0; i < parts.size(); i++){
			// Seeding from the first part keeps the zero start values from widening the box, for
			// example part 0 xL -1 xH 2 and part 1 xL -3 xH 1 give xL -3, xH 2.
			if(i == 0){
				xL = parts.get(i).xL;
				xH = parts.get(i).xH;
				
				yL = parts.get(i).yL;
				yH = parts.get(i).yH;

				zL = parts.get(i).zL;
				zH = parts.get(i).zH;
			}
			if(xL > parts.get(i).xL)xL = parts.get(i).xL;
			if(xH < parts.get(i).xH)xH = parts.get(i).xH;
			
			if(yL > parts.get(i).yL)yL = parts.get(i).yL;
			if(yH < parts.get(i).yH)yH = parts.get(i).yH;
			
			if(zL > parts.get(i).zL)zL = parts.get(i).zL;
			if(zH < parts.get(i).zH)zH = parts.get(i).zH;
		}		
		// Only the x and z extents are logged; y is computed but not printed.
		Log.d("MELBELIO", "xL:"+xL+" xH:"+xH);		
		Log.d("MELBELIO", "zL:"+zL+" zH:"+zH);		
	}	
	
}
