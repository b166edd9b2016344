/*
 * Drives the live wallpaper service through the lifecycle the system uses and checks the
 * renderer's scene after frames. start() creates the engine, surface and visibility, joins the
 * renderer's loading thread and idles the main looper; frame() then advances the looper 16 ms to
 * run the next frame. Settings go into the default SharedPreferences before start or between
 * frames, and the trial's first-start time is written to trial.txt. Geometry checks push a mesh's
 * vertices through its last MVP matrix, and angle checks compare modulo 360.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.Matrix;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.melbelio.GL20.MeshFileHandler;
import com.melbelio.GL20.Object3D;
import com.melbelio.GL20.Vec3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.nio.FloatBuffer;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The renderer reads the default preferences, so values committed here reach it.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Set by start(); touch() sends events to it.
	 */
	private LiveWallpaperService.LiveWallpaperEngine engine;

	/** Starts the wallpaper as the system does: engine, surface, visible; waits for the meshes. */
	private LiveWallpaperRenderer start() throws Exception {
		LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		// Waits for the mesh-loading thread so the first frame has the spheres.
		engine.renderer.loading.join();
		engine.onVisibilityChanged(true);
		// Runs the main-looper tasks already due, so a first frame is drawn before start()
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return engine.renderer;
	}

	/** Runs the engine's next frame (they come every 16 ms while visible). */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	private void touch(int action, float x, float y) {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Runs one frame as if the spheres were still loading: the spinner's frame. */
	private void spinnerFrame(LiveWallpaperRenderer renderer) {
		// Clearing finished makes the frame take the loading path; setting it back lets later
		// frames draw the scene.
		renderer.loading.finished = false;
		frame();
		renderer.loading.finished = true;
	}

	/**
	 * Counts the vertices of the object's first part, as its last matrices placed them, that are
	 * cut by the near plane or, when asked, lie off the screen.
	 */
	private static int outside(Object3D object, boolean offScreen) {
		FloatBuffer vertices = object.getPartN(0).vertexBuffer;
		float[] clip = new float[4];
		int count = 0;
		for (int i = 0; i < vertices.capacity(); i += 3) {
			Matrix.multiplyMV(clip, 0, object.mainMatrix.mMVPMatrix, 0, new float[] { vertices.get(i), vertices.get(i + 1), vertices.get(i + 2), 1 }, 0);
			// In clip space a vertex is past the near plane when z < -w and off the screen when
			// |x| or |y| exceeds w; clip (1.2, 0, 0, 1) is off screen but not cut.
			if (clip[2] < -clip[3] || offScreen && (Math.abs(clip[0]) > clip[3] || Math.abs(clip[1]) > clip[3])) count++;
		}
		return count;
	}

	private static void assertAngle(double expected, double actual, double tolerance) {
		// Java's % keeps the dividend's sign, so the difference lies in (-360, 360) and the two
		// folds bring it into [-180, 180]; expected 350 against actual -5 gives -355, folded to 5.
		double difference = (actual - expected) % 360;
		if (difference > 180) difference -= 360;
		if (difference < -180) difference += 360;
		assertEquals(0, difference, tolerance + 0.001);
	}

	private static float angleOf(float x, float z) {
		// The angle about the y axis from +z toward +x, so (1, 0) gives 90 and (0, 1) gives 0.
		return (float) Math.toDegrees(Math.atan2(x, z));
	}

	@Test
	public void loadsTheMeshesThenDrawsTheEarth() throws Exception {
		LiveWallpaperRenderer renderer = start();
		// initOnce false with initOnceTrialOver true is the running-trial state; the trial-over
		// test sees the reverse.
		assertFalse(renderer.initOnce);
		assertTrue(renderer.initOnceTrialOver);
		Object3D earth = renderer.spriteEarth;
		// The day texture sits in slot 0 and the night texture in slot 2 of the Earth's first
		// part.
		assertEquals(renderer.textureEarth1.getId(), earth.getPartN(0).textureID.get(0).textureID);
		assertEquals(renderer.textureEarthNight1.getId(), earth.getPartN(0).textureID.get(2).textureID);
		assertNotEquals(-1, renderer.textureEarth1.getId());
		assertNotNull(earth.getPartN(0).TBN_tangentBuffer);
		// The Earth is drawn where the orbit rotation put it.
		assertEquals(renderer.rot3DEarth.result.x, earth.mainMatrix.x, 0f);
		assertEquals(renderer.rot3DEarth.result.z, earth.mainMatrix.z, 0f);
		assertNotNull(renderer.spriteDome.getPartN(0).mainMatrix);
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}

	@Test
	public void aNewSurfaceSetsTheSpinnerAndTheEarthUpAgain() throws Exception {
		LiveWallpaperRenderer renderer = start();
		// Spinner frames before and after recreating the surface check that the loading screen can
		// be drawn on the new surface.
		spinnerFrame(renderer);
		engine.onSurfaceDestroyed(null);
		engine.onSurfaceCreated(null);
		renderer.loading.join();
		spinnerFrame(renderer);
		// The spinner's texture is made again for the new surface, so its id is not -1.
		assertNotEquals(-1, renderer.spriteLoad.getPartN(0).textureID.get(0).textureID);
		frame();
		assertEquals(renderer.textureEarth1.getId(), renderer.spriteEarth.getPartN(0).textureID.get(0).textureID);
		assertNotNull(renderer.spriteDome.getPartN(0).mainMatrix);
	}

	@Test
	public void theWholeGlobeIsOnScreenAndNeverCut() throws Exception {
		LiveWallpaperRenderer renderer = start();
		// No atmosphere vertex is cut or off screen, in portrait here and in landscape after the
		// size change.
		assertEquals(0, outside(renderer.spriteAtm, true));
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080);
		frame();
		assertEquals(0, outside(renderer.spriteAtm, true));
		// Zoomed in as far as the slider goes, the globe is larger than the screen but whole.
		prefs.edit().putInt("seekDistance", 900).commit();
		frame();
		// Zoomed in, some vertices leave the screen, yet none of the Earth or the atmosphere is
		// cut by the near plane.
		assertNotEquals(0, outside(renderer.spriteAtm, true));
		assertEquals(0, outside(renderer.spriteEarth, false));
		assertEquals(0, outside(renderer.spriteAtm, false));
	}

	@Test
	public void showsTheSpinnerWhileLoading() throws Exception {
		LiveWallpaperRenderer renderer = start();
		// A fresh Loading is not finished, so the next frames draw the spinner; loadingSymbolReady
		// says its mesh is in place.
		renderer.loading = renderer.new Loading();
		renderer.spriteLoad = new MeshFileHandler().readFromAssetsToObject3D(app, "plane.mesh");
		renderer.loading.loadingSymbolReady = true;
		frame();
		frame();
		assertNotEquals(-1, renderer.spriteLoad.getPartN(0).textureID.get(0).textureID);
		// After two frames the spinner has turned to rz -4.
		assertEquals(-4f, renderer.spriteLoad.mainMatrix.rz, 0f);
		// The colour shift has moved red below 1.
		assertTrue(renderer.colorShift.red < 1f);
		assertEquals(0, outside(renderer.spriteLoad, true));
	}

	@Test
	public void placesTheEarthAndCameraFromTheSettings() throws Exception {
		// A one-minute orbit and a thirty-second turn, the dome off, and the camera fixed over 30N
		// 60E at distance setting 450.
		prefs.edit().putInt("seekBarRotAroundSunMin", 1).putInt("seekBarRotAroundSunSec", 0)
				.putInt("seekBarRotAxisMin", 0).putInt("seekBarRotAxisSec", 30)
				.putBoolean("checkEnableDome", false).putBoolean("ckEnableFixedPoint", true)
				.putFloat("edLatitude", 30f).putFloat("edLongitude", 60f).putInt("seekDistance", 450).commit();
		LiveWallpaperRenderer renderer = start();
		// The times taken around the frame bound the clock the renderer used, so each tolerance is
		// the angle covered during the frame plus 1 ms.
		long before = System.currentTimeMillis();
		frame();
		long after = System.currentTimeMillis();

		// An orbit of 60 s and a turn of 30 s, both following the local clock.
		long clock = after + prefs.getLong("timezone", 0);
		float orbit = renderer.rot3DEarth.rotation.y;
		// The orbit runs negative: at clock % 60000 = 15000 it is -360 / 60000 × 15000 = -90
		// degrees.
		assertAngle(-360.0 / 60000 * (clock % 60000), orbit, 360.0 / 60000 * (after - before + 1));
		// The turn runs positive: 15000 ms into 30000 is 180 degrees.
		assertAngle(360.0 / 30000 * (clock % 30000), renderer.earthYAngle, 360.0 / 30000 * (after - before + 1));
		Vec3f earth = renderer.rot3DEarth.result;
		// With an orbit radius of 1000, the Earth sits at (1000 sin a, y, 1000 cos a).
		assertEquals(1000 * Math.sin(Math.toRadians(orbit)), earth.x, 0.01);
		assertEquals(1000 * Math.cos(Math.toRadians(orbit)), earth.z, 0.01);

		// The camera looks at the Earth from 116.99999 * (1.45 - 0.45) / 2 away, over 30N 60E.
		Vec3f offset = new Vec3f();
		offset.sub(renderer.CameraEye, renderer.CameraCenter);
		assertEquals(58.5f, offset.length(), 0.01f);
		float[] inverse = new float[16];
		float[] local = new float[4];
		// Moving the eye into the Earth's model space removes the orbit and the turn, so the eye's
		// direction there gives latitude and longitude.
		Matrix.invertM(inverse, 0, renderer.spriteEarth.mainMatrix.mModelMatrix, 0);
		Matrix.multiplyMV(local, 0, inverse, 0, new float[] { renderer.CameraEye.x, renderer.CameraEye.y, renderer.CameraEye.z, 1 }, 0);
		Vec3f spot = new Vec3f(local[0], local[1], local[2]);
		spot.normalize();
		// Latitude 30 means sin 30° = 0.5 on the unit direction.
		assertEquals(0.5f, spot.y, 0.001f);
		assertEquals(60f, angleOf(spot.x, spot.z), 0.1f);

		// No dome: its matrices are never computed.
		assertNull(renderer.spriteDome.getPartN(0).mainMatrix);
	}

	@Test
	public void zeroPeriodsKeepTheAnglesAtZero() throws Exception {
		// Periods of 0 minutes must leave both angles at 0.
		prefs.edit().putInt("seekBarRotAroundSunMin", 0).putInt("seekBarRotAxisMin", 0).commit();
		LiveWallpaperRenderer renderer = start();
		frame();
		assertEquals(0f, renderer.rot3DEarth.rotation.y, 0f);
		assertEquals(0f, renderer.earthYAngle, 0f);
		// Orbit angle 0 puts the Earth at z = 1000 × cos 0.
		assertEquals(1000f, renderer.rot3DEarth.result.z, 0.001f);
	}

	@Test
	public void aDragTurnsTheCameraWithInertia() throws Exception {
		LiveWallpaperRenderer renderer = start();
		touch(MotionEvent.ACTION_DOWN, 100, 500);
		// Two moves before a frame count in full.
		touch(MotionEvent.ACTION_MOVE, 150, 500);
		touch(MotionEvent.ACTION_MOVE, 200, 500);
		frame();
		// The 100 px of drag give 1.8 in the first frame. Each later frame adds 0.9 of the
		// previous step, 1.62 next, so the total tends to 1.8 / (1 - 0.9) = 18.
		assertEquals(1.8f, renderer.xscroll, 0.001f);
		frame();
		assertEquals(1.8f + 1.62f, renderer.xscroll, 0.001f);
		// The camera was placed before this frame's drag step, at the first step's angle.
		Vec3f offset = new Vec3f();
		offset.sub(renderer.CameraEye, renderer.CameraCenter);
		assertEquals(1.8f, angleOf(offset.x, offset.z), 0.01f);
		for (int i = 0; i < 200; i++) frame();
		assertEquals(18f, renderer.xscroll, 0.01f);
		// A purely horizontal drag leaves yscroll at 0.
		assertEquals(0f, renderer.yscroll, 0f);
	}

	@Test
	public void aDragDoesNothingWithTouchOff() throws Exception {
		// With touch off, even a diagonal drag changes neither scroll value.
		prefs.edit().putBoolean("checkEnableTouch", false).commit();
		LiveWallpaperRenderer renderer = start();
		touch(MotionEvent.ACTION_DOWN, 100, 500);
		touch(MotionEvent.ACTION_MOVE, 200, 300);
		frame();
		frame();
		assertEquals(0f, renderer.xscroll, 0f);
		assertEquals(0f, renderer.yscroll, 0f);
	}

	private void firstStartedAgo(long ms) throws Exception {
		// Writes the first-start time as a long to the app's private trial.txt (mode 0 is
		// MODE_PRIVATE).
		DataOutputStream out = new DataOutputStream(app.openFileOutput("trial.txt", 0));
		out.writeLong(System.currentTimeMillis() - ms);
		out.close();
	}

	@Test
	public void showsTheTrialOverScreenADayAfterTheFirstStart() throws Exception {
		// 25 hours is past the one-day trial; the 23 hours below is still within it.
		firstStartedAgo(25 * 3600000L);
		LiveWallpaperRenderer renderer = start();
		assertFalse(renderer.initOnceTrialOver);
		assertTrue(renderer.initOnce);
		assertEquals("trial.jpg", renderer.spriteOver.getPartN(0).textureID.get(0).getTextureFileName());
		assertNotEquals(-1, renderer.spriteOver.getPartN(0).textureID.get(0).textureID);
		assertEquals(0, outside(renderer.spriteOver, true));

		firstStartedAgo(23 * 3600000L);
		renderer = start();
		assertTrue(renderer.initOnceTrialOver);
		assertFalse(renderer.initOnce);

		// An unreadable first-start time counts as a trial that is over.
		app.openFileOutput("trial.txt", 0).close();
		renderer = start();
		assertFalse(renderer.initOnceTrialOver);
		assertTrue(renderer.initOnce);
	}
}
