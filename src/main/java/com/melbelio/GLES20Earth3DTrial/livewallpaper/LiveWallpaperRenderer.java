/*
 * Renders an Android live wallpaper of the earth with GLES 2.0: a star dome, a textured globe and
 * a blended atmosphere shell, viewed by a camera that orbits the globe. onSurfaceCreated starts a
 * Loading thread that reads the meshes, and onDrawFrame polls its flags. Until every mesh is in,
 * it shows a spinning loading plane; after that it shows either the trial-over image or the earth
 * scene. Each screen's shaders and textures are set up on its first frame behind an initOnce flag,
 * because that GL work needs the render thread. Preferences and the clock are read again each
 * frame to place the earth on its orbit, spin it on its axis and aim the camera, and touch drags
 * steer the camera through damped scroll velocities.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.melbelio.GL20.ColorShift;
import com.melbelio.GL20.GL20_DrawList;
import com.melbelio.GL20.GL20_Matrix;
import com.melbelio.GL20.GL20_Object3DPart;
import com.melbelio.GL20.GL20_PointField;
import com.melbelio.GL20.GL20_Rotation3D;
import com.melbelio.GL20.GL20_Texture;
import com.melbelio.GL20.MeshFileHandler;
import com.melbelio.GL20.Object3D;
import com.melbelio.GL20.Rotation3DM;
import com.melbelio.GL20.Texture;
import com.melbelio.GL20.Vec3f;
import com.melbelio.glwallpaperservice.GLWallpaperService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Vector3f;

/**
 * Keeps the whole scene in mutable fields that persist between frames, so most values carry over
 * from one onDrawFrame to the next, while Loading fills the mesh fields from its own thread.
 */
public class LiveWallpaperRenderer implements GLWallpaperService.Renderer {
	
	boolean showlog = false;
	
	MeshFileHandler meshfilehandler = new MeshFileHandler();	
	Context		context = null;
	
	TimeZone tz = null;
	
	/**
	 * xscroll and yscroll are the camera's orbit angles in degrees, around and above the globe;
	 * xscroll2 and yscroll2 are their per-frame velocities, fed by touch and damped at the end of
	 * the scene branch.
	 */
	float xscroll=0, yscroll=0, xscroll2=0, yscroll2=0;
	
	float  xscrollaround=0.03f;
	float  spd1=1.0f , spd2=2.0f , spd3=3.0f;
	Vec3f pos1 = new Vec3f(), pos2 = new Vec3f(), pos3 = new Vec3f();
	Vec3f rot1 = new Vec3f(), rot2 = new Vec3f(), rot3 = new Vec3f();
	Random rnd = new Random();
	float time1=0,rotz=0,tmp1=0,addv=0.5f;
	long updateTimer=0;
	float angle=0;
	float time2=6, time3=4, time4=5, time5=1;
	
	/**
	 * trialTime is the first-start time in ms read from trial.txt; time is reused each frame as
	 * local clock ms; trialPeriod is 86,400,000 ms.
	 */
	long trialTime=0, time=0, trialPeriod=1000*60*60*24;	// 24 hours
	
	boolean trialActive=true; // timelock
	
	/**
	 * Frustum bounds; onSurfaceChanged rewrites them from the screen ratio and raises far to
	 * 120000.
	 */
	float ratio = 0, left=0, right=0, bottom=-1, top=1, near=3, far=12000;
    GL10 old_gl = null;
    int screenwidth=0, screenheight=0;
    
    boolean toggle = true;
    
    SharedPreferences prefs;

	float speed = 1;
	
	double sec=0, min=0, hour=0;
	String tmpString = "";
	
	boolean isTouched=false;	
	float posX=0, posY=0, posXDiff=0, posYDiff=0;	
	float sensorX=0, sensorY=0, sensorZ=0;
	
	int thumbcnt=0;
	/**
	 * The two projections differ only in the near plane: 3 for earth and atmosphere, 1 for the
	 * dome and the flat screens.
	 */
	private float[] mProjectionMatrix = new float[16];
	private float[] mProjectionMatrixDome = new float[16];
	
	Vector3f PlanetEarthRotation = new Vector3f(); 
	Vector3f PlanetEarthCloudRotation = new Vector3f();
    
    Vec3f CameraEye = new Vec3f();
    Vec3f CameraCenter = new Vec3f();
    Vec3f CameraUp = new Vec3f();
    Vec3f LightPosition = new Vec3f();

	float w = 0, fishYFloor = 60.0f, distance;
	int fishSelect=0, fishSelectUpdateTimerReload = 600, fishSelectUpdateTimer=0;
	
	float FogDensity = 3.5f; 			// 3.5
	float FogColorR = 0, FogColorG = 0.5f, FogColorB = 0;
	float SpeedCameraEye = 0.5f;
	int SelectFish = 0;
	
	public void release() {


	}
	
	Object3D spriteEarth=null, spriteAtm=null;
	GL20_Texture textureDome = new GL20_Texture();
    Texture textureEarth1 = new Texture();
    Texture textureEarthNight1 = new Texture();
    Object3D spriteDome = null;
    Object3D spriteLoad = null, spriteOver = null;
	
	double lightAngle=0;
	float earthXAngle = 23.5f;
	float earthYAngle = 0;
	float cameraXAngle = 0;
	float tmpFloat;
	
	Vec3f earthPos = new Vec3f();
	int id=0, seekBarRotAroundSunSec=0, seekBarRotAroundSunMin=0, seekBarRotAxisSec=0, seekBarRotAxisMin=0;
	boolean checkEnableRotatingAroundSun, 	checkEnableRotatingAroundAxis, checkEnableDome, 	checkEnableRotatingLight, 	checkEnableTouch;
	float seekDistance;
	long timezone;
	float edLatitude, edLongitude, tmp, tmpx, tmpy;
	double deg, deg2, deg3;
	boolean ckEnableFixedPoint;
	
	Rotation3DM rot3DCircle = new Rotation3DM();
	Rotation3DM rot3DCircle2 = new Rotation3DM();
	GL20_Rotation3D rot3DLight = new GL20_Rotation3D();
	GL20_Rotation3D rot3DEarth = new GL20_Rotation3D();
	
	GL20_PointField pointfield = null;
	GL20_DrawList spritelist = new GL20_DrawList();
	GL20_Object3DPart object3DStar = null;
	/**
	 * Each flag guards one screen's one-time GL setup; onSurfaceCreated sets all three back to
	 * true when a new context arrives.
	 */
	boolean initOnceTrialOver = true, initOnceLoading = true, initOnce = true;
	
	Loading loading = null;
	Integer tmpInt = 0;

	ColorShift colorShift = new ColorShift(1,1,0);
	ColorShift colorShift1 = new ColorShift(1,0,0);
	
	GL20_Matrix mymatrix = new GL20_Matrix();
	float CameraDistance = 0;
	
	/**
	 * Stores the current UTC offset for getPrefs, then records the first start in trial.txt once
	 * and reads it back into trialTime.
	 */
	public LiveWallpaperRenderer(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		tz = TimeZone.getDefault(); 
		tz = TimeZone.getTimeZone(tz.getID()); 

		SharedPreferences.Editor prefsEditor = prefs.edit();

		// The offset in effect now, daylight saving included. commit() writes synchronously;
		// getPrefs() reads this key every frame.
		prefsEditor.putLong("timezone", tz.getOffset(System.currentTimeMillis()) );
		prefsEditor.commit();

		Log.d("MELBELIO","Start Renderer"+tz.getID());
		
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		time = System.currentTimeMillis();
		// Mode 0 keeps the file private to the app; it is written only when absent, so later
		// starts keep the first timestamp.
		File f = context.getFileStreamPath("trial.txt");		
		
		// remember the first start for the trial period
		if(!f.exists()) {
			FileOutputStream fos;
			try {		
				fos = context.openFileOutput("trial.txt",0);
				DataOutputStream dos = new DataOutputStream(fos);
				try {
					dos.writeLong(time);
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		
		FileInputStream fis;
		try {
			// The file is read back even right after writing, so trialTime comes from the file in
			// both cases. If opening or reading fails, trialTime stays 0, the period counts from
			// 1970, and the trial-over screen follows loading.
			fis = context.openFileInput("trial.txt");
			DataInputStream dis = new DataInputStream(fis);
			try {
				trialTime = dis.readLong();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("MELBELIO","Surface Created");
		// Loading restarts only when a different GL object arrives, so the meshes are re-read for
		// a new context but not when the same context is reused. The new objects need their
		// shaders and textures again, so every screen is set up once more.
		if(old_gl != gl){
			initOnceLoading = initOnceTrialOver = initOnce = true;
			loading = new Loading();
			loading.start();
			old_gl = gl;
		}	
		
	}

	/**
	 * The width spans -ratio..ratio and the height -1..1; a 1080x1920 portrait screen gives ratio
	 * 0.5625.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		Log.d("MELBELIO","SurfaceChanged");
		screenwidth=width;
		screenheight=height;
	
		GLES20.glViewport(0, 0, screenwidth, screenheight);
				
		ratio = (float) screenwidth / screenheight;
		
		left = -ratio;
		right = ratio;
		bottom = -1;
		top = 1;
		near = 3;

		
		// Far is set well beyond the dome's scale factor of 50000.
		far = 120000;

	}
	
	/**
	 * Called every frame, so preference changes take effect without a restart.
	 */
	public void getPrefs() {
		
		checkEnableRotatingAroundSun = prefs.getBoolean("checkEnableRotatingAroundSun", true);
		checkEnableRotatingAroundAxis = prefs.getBoolean("checkEnableRotatingAroundAxis", true);
		checkEnableDome = prefs.getBoolean("checkEnableDome", true);
		ckEnableFixedPoint = prefs.getBoolean("ckEnableFixedPoint", false);
		checkEnableTouch = prefs.getBoolean("checkEnableTouch", true);
		// The slider is stored in thousandths: 450 becomes 0.45, which onDrawFrame subtracts from
		// the base distance 1.45.
		seekDistance = prefs.getInt("seekDistance",0) /1000.0f;
		// Milliseconds east of UTC, as the constructor wrote them.
		timezone = prefs.getLong("timezone",0);


		edLatitude = prefs.getFloat("edLatitude",0);
		edLongitude = prefs.getFloat("edLongitude",0);
	}
	
	/**
	 * Picks one screen per frame: loading until the thread finishes, then the trial image once 24
	 * hours have passed since trialTime, else the earth scene. It needs onSurfaceCreated to have
	 * created loading first.
	 */
	public void onDrawFrame(GL10 gl) {

		GLES20.glClearColor(0.0f, 1.0f, 0.0f, 0.0f);
		GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT) ;
		
		
		// spriteLoad may still be null here, so nothing is drawn until loadingSymbolReady reports
		// the plane mesh; until then only the shifting clear color shows.
		if(loading.finished==false){	
			GLES20.glClearColor(colorShift.red, colorShift.green, colorShift.blue, 1.0f);
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT) ;
			
			if(loading.loadingSymbolReady) {
				
				if(initOnceLoading) {
					initOnceLoading = false;	
					
					mymatrix.setIdentityM(mProjectionMatrix, 0);		
					mymatrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, 1,  far);
					
					spriteLoad.setTextureFilename(0, "loading.png");
					spriteLoad.loadShaderProgram(context, "texture1New.vs", "texture1New.fs");
					spriteLoad.loadTextures();
					spriteLoad.setScale(3,3,1);
		        	spriteLoad.useBlend(true);
		        	spriteLoad.setDrawElements(false);
		        	spriteLoad.setDrawWithBuffers(true);
				}
				// The clear color shifts and the plane turns by -2 on z every frame, so the symbol
				// spins until loading ends.
				colorShift.shift(5);
				spriteLoad.setCameraEye(0, 0, 3);		
	        	spriteLoad.addRotation(0, 0, -2);
				spriteLoad.calcMatrix( mProjectionMatrix ) ;
				spriteLoad.draw( mProjectionMatrix) ;
			}
			
		} else if(System.currentTimeMillis() > trialTime + trialPeriod && trialActive) { 

				// Reached only after loading; the trial has expired when now is past trialTime +
				// trialPeriod. A first start at T shows this image from T + 86,400,000 ms on.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT) ;
				
				// The image plane does not move, so its matrix is computed once, with the camera
				// at z 7.5 facing a plane scaled by 5.
				if(initOnceTrialOver){ 
					initOnceTrialOver = false;
					Matrix.setIdentityM(mProjectionMatrix, 0);		
					Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, 1,  far);		
										
					spriteOver.setTextureFilename(0, "trial.jpg");
					
					spriteOver.loadTextures();
					
					spriteOver.useBlend(true);
					spriteOver.setCameraEye(0, 0, 7.5f);
					spriteOver.setScale(5.0f, 5.0f, 5.0f);	
					spriteOver.setDrawWithBuffers(true);	
					spriteOver.setDrawElements(false);	
					spriteOver.loadShaderProgram(context, "texture1New.vs", "texture1New.fs");
					spriteOver.calcMatrix( mProjectionMatrix ) ;		
				}	
				
				spriteOver.draw( mProjectionMatrix);	
				
		} else {
		
			// Runs once per GL context, because textures and shader programs belong to the
			// context.
			if(initOnce){ 
				initOnce = false;
		
				// EARTH
				
				textureEarth1.LoadAdd(context, "earthday.jpg",true, false);
				textureEarthNight1.LoadAdd(context, "earthnight.jpg",true, false);	
							
				spriteEarth.enableDepthTest(true);
				spriteEarth.enableCullFace(true);
				spriteEarth.enableCullFaceBack(true);
				spriteEarth.loadShaderProgram(context, "phongearthNew.vs", "phongearthNew.fs");
				spriteEarth.setSpecularColor(0.3f, 0.3f, 0.3f, 1.0f);
				spriteEarth.setShine(10.0f);			
				spriteEarth.setDrawElements(false);
				spriteEarth.setDrawWithBuffers(true);
				spriteEarth.setDiffuseColor(0.8f, 0.1f, 0.1f, 0.1f);
				spriteEarth.useBlend(false);	
				spriteEarth.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
				spriteEarth.getPartN(0).generateTBN();
				spriteEarth.setScale(20, 20, 20);
		        
				spriteAtm.enableDepthTest(true);
				spriteAtm.enableCullFace(true);
				spriteAtm.enableCullFaceBack(true);
				spriteAtm.loadShaderProgram(context, "phongatmNew.vs", "phongatmNew.fs");
				spriteAtm.setSpecularColor(0.3f, 0.3f, 0.3f, 0.3f);
				spriteAtm.setShine(1.0f);			
				spriteAtm.setDrawElements(false);
				spriteAtm.setDrawWithBuffers(true);
				spriteAtm.setDiffuseColor(1.0f, 1.0f, 1.0f, 1.0f);
				spriteAtm.useBlend(true);	
				spriteAtm.setBlendFunction(GLES20.GL_ONE, GLES20.GL_ONE);
				
				textureDome.LoadAdd(context, "stars_2048.jpg",true, true);
				spriteDome.enableDepthTest(false);
				spriteDome.enableCullFace(true);
				spriteDome.enableCullFaceBack(false);
				spriteDome.setTextureID(0, textureDome.getIdAnim());
				spriteDome.setDiffuseColor(1.0f, 1.0f, 1.0f, 1.0f);
				spriteDome.loadShaderProgram(context, "textureNew.vs", "textureNew.fs");
				spriteDome.setDrawElements(false);
				spriteDome.setDrawWithBuffers(true);
				spriteDome.useBlend(false);	
				spriteDome.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
				// Drawn first and without depth test, so GL writes no depth for it and the earth
				// and atmosphere draw over the stars.
				spriteDome.setScale(50000, 50000, 50000);

				GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
			}

			// -------------------------- LOAD PREFS --------------------------
			// create the matrix
			mymatrix.setIdentityM(mProjectionMatrix, 0);		
			// Rebuilt every frame from the bounds that onSurfaceChanged may have changed.
			mymatrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near,  far);		
			
			// create the matrix for dome
			mymatrix.setIdentityM(mProjectionMatrixDome, 0);		
			mymatrix.frustumM(mProjectionMatrixDome, 0, left, right, bottom, top, 1,  far);		

			// Adding the zone offset puts the orbit and spin phases below on local wall-clock
			// time.
			time = System.currentTimeMillis() + timezone;
						
			getPrefs();
		
			// Defaults: one orbit every 2 minutes, one spin every 10 minutes.
			seekBarRotAroundSunSec = prefs.getInt("seekBarRotAroundSunSec",0); 
			seekBarRotAroundSunMin = prefs.getInt("seekBarRotAroundSunMin",2); 
			seekBarRotAxisSec = prefs.getInt("seekBarRotAxisSec",0); 
			seekBarRotAxisMin = prefs.getInt("seekBarRotAxisMin",10); 

			// -------------------------- CALC ROTATION --------------------------
			// EARTH	
			rot3DEarth.position.z = 1000; // distance from center to orbit around
			// Orbit angle = -360 * (time mod period) / period, with period = (min*60+sec) s; at
			// the 2-minute default, 30 s into a period gives -90. With the box unchecked, the
			// angle keeps its last value; with both sliders at 0, it returns to 0.
			if(seekBarRotAroundSunMin > 0 || seekBarRotAroundSunSec >0) {
				if(checkEnableRotatingAroundSun) {
					tmpInt = seekBarRotAroundSunMin*60 + seekBarRotAroundSunSec;
					rot3DEarth.rotation.y = (360f/(1000*tmpInt)) * (-(time%(1000*tmpInt)));
				}
			} else rot3DEarth.rotation.y = 0;
								
			// The spin angle is computed the same way without the sign: with the 10-minute
			// default, 150 s in gives 90. It reaches the earth only when axis rotation is enabled.
			if(seekBarRotAxisMin > 0 || seekBarRotAxisSec >0) {
				tmpInt = seekBarRotAxisMin*60 + seekBarRotAxisSec;
				tmpFloat = (360f/(1000*tmpInt)) * (time%(1000*tmpInt));
			} else tmpFloat = 0;
		
			rot3DEarth.calc(); //calculate rotation
	
			// CAMERA	
			rot3DCircle.position.x = 0;
			rot3DCircle.position.y = 0;
			rot3DCircle.position.z = 0; //distance from center to orbit around
			
			// zoom in
			distance = 1.45f; 
			distance-=seekDistance;
			if(screenwidth < screenheight) { rot3DCircle.position.z = 116.99999f*distance*0.5f; }
			else {rot3DCircle.position.z = 78*distance*0.5f;}
	
			// Scrolling turns the offset about y; the lines below then set y to
			// sin(yscroll)*radius and scale x and z by cos(yscroll), so the eye stays at the same
			// radius.
			rot3DCircle.rotation.y = xscroll;
			rot3DCircle.rotation.x = 0;
	
			rot3DCircle.calc(); //calculate rotation;
	
			rot3DCircle.result.y = (float) Math.sin(Math.toRadians(yscroll))*rot3DCircle.position.z;
			rot3DCircle.result.x = (float) Math.cos(Math.toRadians(yscroll))*rot3DCircle.result.x;
			rot3DCircle.result.z = (float) Math.cos(Math.toRadians(yscroll))*rot3DCircle.result.z;
	
			// LIGHT
			rot3DLight.position.z = 100; //distance from center to orbit around
			LightPosition.x = 0;
			LightPosition.y = 0;
			LightPosition.z = 0;
	
			if(checkEnableRotatingAroundAxis) {
				earthYAngle-=0.02;
				earthYAngle = tmpFloat;
			}

			// This mode ignores scrolling: it starts from position (0,0,radius) and copies each
			// calc() result back into position. It turns the offset by -latitude about x, then by
			// longitude about y, then by the earth's tilt and spin, so the camera stays above that
			// spot as the globe turns.
			if(ckEnableFixedPoint) {
		
				rot3DCircle.rotation.x = -edLatitude;
				rot3DCircle.rotation.y = 0;
				rot3DCircle.rotation.z = 0;
		
				rot3DCircle.calc(); //calculate rotation
				rot3DCircle.position.x = rot3DCircle.result.x;
				rot3DCircle.position.y = rot3DCircle.result.y;
				rot3DCircle.position.z = rot3DCircle.result.z;
		
				rot3DCircle.rotation.x = 0;
				rot3DCircle.rotation.y = edLongitude; //longitude
				rot3DCircle.rotation.z = 0;
				rot3DCircle.calc(); //calculate rotation
				rot3DCircle.position.x = rot3DCircle.result.x;
				rot3DCircle.position.y = rot3DCircle.result.y;
				rot3DCircle.position.z = rot3DCircle.result.z;
		
				rot3DCircle.rotation.x = earthXAngle;
				rot3DCircle.rotation.y = earthYAngle;
				rot3DCircle.rotation.z = 0;
		
				rot3DCircle.calc(); //calculate rotation 
		
				// The up vector is rot3DCircle2's position, with y set to 1, turned by the same
				// tilt and spin; outside this mode up is set directly to +y.
				rot3DCircle2.position.y = 1;
				rot3DCircle2.rotation.x = earthXAngle;
				rot3DCircle2.rotation.y = earthYAngle;
				rot3DCircle2.calc(); //calculate rotation 
			} 
			else 
			{
				rot3DCircle2.result.x = 0;
				rot3DCircle2.result.y = 1;
				rot3DCircle2.result.z = 0;
			}

			// The camera looks at the earth's center from that center plus the orbit offset.
			CameraEye.x = rot3DEarth.result.x + rot3DCircle.result.x;
			CameraEye.y = rot3DEarth.result.y + rot3DCircle.result.y;
			CameraEye.z = rot3DEarth.result.z + rot3DCircle.result.z;

			CameraCenter.x = rot3DEarth.result.x;
			CameraCenter.y = rot3DEarth.result.y; 
			CameraCenter.z =  rot3DEarth.result.z;

			CameraUp.x = rot3DCircle2.result.x;
			CameraUp.y = rot3DCircle2.result.y; 
			CameraUp.z = rot3DCircle2.result.z;
			
			// View heading in the xz plane, in degrees: an eye straight along +z from the center
			// gives dx 0 and dz negative, so 180.
			angle = (float)(Math.atan2(CameraCenter.x - CameraEye.x, CameraCenter.z - CameraEye.z) * (180.0/Math.PI));
		
			// ------------------------------------------------------------------
			GLES20.glDisable( GLES20.GL_DEPTH_TEST );
		
			GLES20.glEnable( GLES20.GL_DEPTH_TEST );
			GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
			GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT) ;

			// The dome stays at the origin and uses the near-1 projection.
			if(checkEnableDome) {
	
				spriteDome.screenWidth = screenwidth;
				spriteDome.screenHeight = screenheight;
				spriteDome.setCameraUp(CameraUp.x, CameraUp.y, CameraUp.z);
				spriteDome.setCameraEye(CameraEye.x, CameraEye.y, CameraEye.z);
				spriteDome.setCameraCenter(CameraCenter.x, CameraCenter.y, CameraCenter.z);
				spriteDome.setXYZ(0, 0, 0);
				spriteDome.calcMatrix( mProjectionMatrixDome ) ;		
				spriteDome.draw( mProjectionMatrixDome) ;	
	
			}
			
			// Earth and atmosphere share camera and light; each one needs these set before
			// calcMatrix, and calcMatrix before draw.
			spriteEarth.useProgram(0);
	
			spriteEarth.setLightPosition(LightPosition.x, LightPosition.y, LightPosition.z, 1);
			spriteEarth.setCameraUp(CameraUp.x, CameraUp.y, CameraUp.z);
			spriteEarth.setCameraEye(CameraEye.x, CameraEye.y, CameraEye.z);
			spriteEarth.setCameraCenter(CameraCenter.x, CameraCenter.y, CameraCenter.z);
			spriteEarth.setRotation(earthXAngle, earthYAngle, 0);
			spriteEarth.setXYZ(rot3DEarth.result.x, rot3DEarth.result.y, rot3DEarth.result.z);
			spriteEarth.calcMatrix( mProjectionMatrix ) ;
			spriteEarth.setTextureID(0, textureEarth1.getId());
			spriteEarth.setTextureID(2, textureEarthNight1.getId());
			spriteEarth.setDensity(0);
			spriteEarth.draw( mProjectionMatrix) ;
	
			spriteAtm.useProgram(0);
			
					//RGBA
			spriteAtm.setDiffuseColor(1.0f, 1.0f, 1.0f, 1.0f);
			spriteAtm.screenWidth = screenwidth;
			spriteAtm.screenHeight = screenheight;
							
			spriteAtm.setLightPosition(LightPosition.x, LightPosition.y, LightPosition.z, 1);
			spriteAtm.setCameraUp(CameraUp.x, CameraUp.y, CameraUp.z);
			spriteAtm.setCameraEye(CameraEye.x, CameraEye.y, CameraEye.z);
			spriteAtm.setCameraCenter(CameraCenter.x, CameraCenter.y, CameraCenter.z);
			spriteAtm.setRotation(earthXAngle, earthYAngle, 0);
			spriteAtm.setXYZ(rot3DEarth.result.x, rot3DEarth.result.y, rot3DEarth.result.z);
			// Scale 21 against the earth's 20 makes a shell just outside the globe, alpha-blended
			// over it after the earth is drawn. This blend function takes over from the GL_ONE,
			// GL_ONE set at setup.
			spriteAtm.setScale(21.0f, 21.0f, 21.0f);
			spriteAtm.useBlend(true);			
			spriteAtm.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			spriteAtm.calcMatrix( mProjectionMatrix ) ;
			spriteAtm.draw( mProjectionMatrix) ;	
		
			GLES20.glDisable( GLES20.GL_DEPTH_TEST );
			GLES20.glDisable( GLES20.GL_CULL_FACE );

			// -------------------------- TOUCH --------------------------
	
			if(checkEnableTouch==false) {
				posXDiff = 0;
				posYDiff = 0;			
			}
			// Drag deltas feed a scroll velocity that decays by 0.9 each frame. A single 100-pixel
			// drag adds 1.8, then 1.62 and so on to xscroll, about 18 degrees in all. Vertical
			// drags move yscroll the opposite way.
			xscroll2 += 0.02f*posXDiff; yscroll2 -= 0.02f*posYDiff; 
			xscroll2 *= 0.9f; yscroll2 *= 0.9f; 
			xscroll += xscroll2; yscroll += yscroll2;
				// Elevation is held within ±89 degrees, so the eye never reaches straight above or
				// below the center.
				if(this.yscroll < -89) yscroll = -89; if(this.yscroll > 89) yscroll = 89;
			posXDiff = 0; posYDiff = 0;
		} 
		// A touch noted since the last frame counts once, and only if posY was under 400.
		if(isTouched){			
			isTouched=false;
			if(posY < 400) thumbcnt++;			
		}		
		if(showlog){
			// Logs about every 120 frames.
			if(updateTimer>120){
				updateTimer=0;
				Log.d("MELBELIO","framerate: "+Long.toString(framerate));	
				Log.d("MELBELIO","FrameTimeDiff="+Float.toString((float)diffTime/1000000));	
				Log.d("MELBELIO",""+Integer.toString(screenwidth)+" "+Integer.toString(screenheight));
			}updateTimer+=1;
		}	
  	}
	/**
	 * Returns value when min <= value <= max, else defaultvalue: minmax(5, 0, 3, 1) gives 1.
	 */
	public int minmax(int value, int min, int max,int defaultvalue){
		if(value>=min && value <=max) return value;
		else return defaultvalue;
	}
	/**
	 * Subtracts the camera offset (eye minus center) from the point and scales by ViewDistance /
	 * z, a perspective divide; a z of 0 yields infinite or NaN floats.
	 */
	public void Point3DTo2D(Vec3f CameraEye, Vec3f CameraCenter, Vec3f Point3D) {
		float ViewDistance = 1;
		Vec3f Point2D = new Vec3f();
		Vec3f Camera = new Vec3f();
		Camera.sub(CameraEye, CameraCenter);

		Point2D.x = (Point3D.x - Camera.x)*(ViewDistance/Point3D.z);
		Point2D.y = (Point3D.y - Camera.y)*(ViewDistance/Point3D.z);

	}	
	/**
	 * Reads meshes off the GL thread. The render thread polls loadingSymbolReady and finished,
	 * which are volatile so that it sees them, and the meshes set before them, once they are set.
	 */
	class Loading extends Thread {	
		public String name = "Loading";	
		public long fileSize = 0;
		public long filePosition = 0;
		public int percent = 0;
		public volatile boolean finished = false;
		public long allFileSize = 0;
		public long allFilePosition = 0;
		public volatile boolean loadingSymbolReady = false;
		
		public void run() {				
			// The plane is read first and flagged at once, so the loading symbol can appear while
			// the spheres load. Each sphere is a separate object, so each keeps its own shader,
			// scale and blend settings.
			spriteLoad = meshfilehandler.readFromAssetsToObject3D(context, "plane.mesh");	
			loadingSymbolReady = true;			
			spriteEarth = meshfilehandler.readFromAssetsToObject3D(context, "sphere64seg.mesh");
			spriteAtm = meshfilehandler.readFromAssetsToObject3D(context, "sphere64seg.mesh");
			spriteDome = meshfilehandler.readFromAssetsToObject3D(context, "sphere64seg.mesh");
			
			spriteOver = meshfilehandler.readFromAssetsToObject3D(context, "plane.mesh");
			
			System.gc();
			
  			// Set after every mesh field is assigned, so the render thread sees all of them once
  			// it reads true.
  			finished=true;
		}	
	};


    // fps
	long measureTime1=0;
	long measureTime2=0;
	long diffTime=0;
	long higestTime=0;
	long frameTimeNew=0;
	long frameTimeOld=System.nanoTime();
	long frameTimeDiff=0;
	double framePercent=0;
	/**
	 * Nanoseconds per frame at 60 fps: 16,666,666.
	 */
	long setframerate = 1000000000/60;
	long framerate = 1000000000/60;
	long framerate2 = 1000000000/60;
	long measure1 = 1000000000/60;
	long measure2 = 1000000000/60;
	float measure3 = 0;
	
	
	int i=0;


}
