package com.melbelio.GLES20Earth3DTrial.livewallpaper;

import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melbelio.glwallpaperservice.GLWallpaperService;

/**
 * The live wallpaper the system starts. Its engine draws through LiveWallpaperRenderer and hands
 * it the touches: a press sets the position, a move adds its movement, which the
 * renderer applies at its next frame.
 */
public class LiveWallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	class LiveWallpaperEngine extends GLEngine {
		LiveWallpaperRenderer renderer = new LiveWallpaperRenderer(LiveWallpaperService.this);

		LiveWallpaperEngine() {
			setRenderer(renderer);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				renderer.posX = event.getX();
				renderer.posY = event.getY();
				renderer.isTouched = true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				renderer.posXDiff += event.getX() - renderer.posX;
				renderer.posYDiff += event.getY() - renderer.posY;
				renderer.posX = event.getX();
				renderer.posY = event.getY();
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			renderer.release();
		}
	}
}
