/*
 * Runs the app end to end under Robolectric and prints state instead of asserting: first the
 * launcher dialog's texts, then the wallpaper renderer's fields while it loads and for three
 * seconds after. The wallpaper engine is driven by hand through create, surface created, surface
 * changed to 1080x1920 and visible, then torn down in reverse, while the main looper is moved
 * forward with idleFor so posted frame work runs. It reads renderer fields directly, so it relies
 * on them staying reachable from this package.
 */
package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric the way the system does and prints what it shows and
 * computes. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to standard out, so log lines from the app appear between
		// the printed lines.
		ShadowLog.stream = System.out;

		System.out.println("== Launcher (MainActivity) ==");
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		printTexts(dialog.getWindow().getDecorView());

		System.out.println("== Live wallpaper (LiveWallpaperService) on a 1080x1920 surface ==");
		LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		LiveWallpaperService.LiveWallpaperEngine engine = (LiveWallpaperService.LiveWallpaperEngine) service.onCreateEngine();
		LiveWallpaperRenderer renderer = engine.renderer;
		// The holders are null; the engine callbacks are called directly rather than by a real
		// surface.
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);

		int frames = 0;
		// Each pass sleeps 10 ms of real time and moves the looper clock 16 ms, about one frame at
		// 60 a second, so work done on other threads and work posted on the looper both move
		// forward; frames counts passes, and the loop waits as long as loading takes.
		while (!renderer.loading.finished) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			frames++;
		}
		System.out.println("loading: " + frames + " frames, spinner turned " + renderer.spriteLoad.mainMatrix.rz
				+ " degrees, background " + renderer.colorShift.red + "," + renderer.colorShift.green + "," + renderer.colorShift.blue);
		// A real one-second sleep next to one looper second keeps real and looper time roughly in
		// step.
		for (int second = 1; second <= 3; second++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("second " + second + ": Earth screen " + !renderer.initOnce + ", trial-over screen " + !renderer.initOnceTrialOver + ", Earth at " + renderer.rot3DEarth.result + ", axis angle " + renderer.earthYAngle
					+ ", camera " + renderer.CameraEye + " looking at " + renderer.CameraCenter);
		}
		// Hiding first stops the repeating frame posts before the surface and engine go away.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(null);
		engine.onDestroy();
	}

	/**
	 * The same pre-order walk as the launcher test, printing each TextView's text, buttons
	 * included, indented two spaces.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView) System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
