/*
 * Stand-in for the outside GLWallpaperService library, which no registry serves: only the members
 * this project uses, written from its callers. GLEngine hands the renderer its surface events and,
 * while resumed with a surface, calls onDrawFrame again and again on a thread of its own.
 *
 * No GL device runs here (Robolectric has no EGL): the GL10 handed to the renderer is a plain
 * stand-in for the device that does nothing and returns zero. It is no renderer.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/** The device stand-in: every call does nothing and returns zero, false or null. */
	private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});

	public class GLEngine extends Engine {
		public static final int RENDERMODE_CONTINUOUSLY = 1;

		private Renderer renderer;
		private int renderMode;
		private boolean hasSurface;
		private boolean resumed;
		private volatile Thread drawThread;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderer.onSurfaceCreated(GL, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(GL, width, height);
			hasSurface = true;
			updateDrawing();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
			updateDrawing();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				onResume();
			else
				onPause();
		}

		public void onResume() {
			resumed = true;
			updateDrawing();
		}

		public void onPause() {
			resumed = false;
			updateDrawing();
		}

		@Override
		public void onDestroy() {
			resumed = false;
			updateDrawing();
			super.onDestroy();
		}

		/** Starts the drawing thread while resumed with a surface, else stops it and waits for it. */
		private synchronized void updateDrawing() {
			boolean draw = resumed && hasSurface && renderMode == RENDERMODE_CONTINUOUSLY;
			Thread running = drawThread;
			if (draw && running == null) {
				drawThread = new Thread(() -> {
					while (drawThread == Thread.currentThread())
						renderer.onDrawFrame(GL);
				}, "GLThread");
				drawThread.start();
			} else if (!draw && running != null) {
				drawThread = null;
				try {
					running.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
