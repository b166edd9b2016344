/*
 * Stand-in for the outside GLWallpaperService library, written for this project (not that
 * library's code). There is no real GL here: its engine drives a Renderer from its own callbacks.
 * Each new surface gets a new GL10 object whose calls do nothing, and frames run about 60 a
 * second on the engine's Handler while the wallpaper is visible.
 */
package com.melbelio.glwallpaperservice;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	private static final InvocationHandler NO_GL = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("equals")) return proxy == args[0];
			if (method.getReturnType() == int.class) return 0;
			return null;
		}
	};

	public class GLEngine extends Engine {
		private Renderer renderer;
		private GL10 gl = null;
		private boolean visible = false;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable drawFrame = new Runnable() {
			@Override
			public void run() {
				if (!visible || gl == null) return;
				renderer.onDrawFrame(gl);
				handler.postDelayed(this, 1000 / 60);
			}
		};

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, NO_GL);
			renderer.onSurfaceCreated(gl, null);
			onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			handler.removeCallbacks(drawFrame);
			if (visible) handler.post(drawFrame);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(drawFrame);
			gl = null;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawFrame);
		}
	}
}
