/*
 * Turns the provider's pages into at most two bitmaps with rectangles on the UI thread and hands
 * them to a renderer that draws them on the GL thread. Any change of provider, index, mode,
 * margins or size runs updatePages, which asks the provider to fill fresh CurlPage objects sized
 * to their area and then requests one frame; with RENDERMODE_WHEN_DIRTY nothing is redrawn
 * otherwise. The renderer uploads the bitmaps as textures on the next frame after setPages and
 * keeps drawing them until the next change.
 */
package com.garsanor.dropp.Util.CurlViewPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Flat stand-in renderer, no page curl: shows the provider's pages flat, one at a time (the front
 * of the current page; with SHOW_TWO_PAGES also the back of the page before it, on the left).
 * A tap on the right half shows the next page, on the left half the previous one.
 */
public class CurlView extends GLSurfaceView {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	/**
	 * updatePage receives a fresh empty page and the pixel size of the area it will fill; the view
	 * then reads one side of it.
	 */
	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	private PageProvider pageProvider;
	private SizeChangedObserver sizeChangedObserver;
	/**
	 * In two-page mode it may equal the page count: index n shows the back of page n-1 on the left
	 * and nothing on the right.
	 */
	private int currentIndex = 0;
	private int viewMode = SHOW_ONE_PAGE;
	/**
	 * Margins are fractions of the view: with width 1000, a left margin of 0.1 puts the page
	 * area's left edge at 100 px.
	 */
	private RectF margins = new RectF();
	private PageRenderer renderer = new PageRenderer();

	public CurlView(Context context) {
		super(context);
		init();
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setRenderer(renderer);
		// Frames are drawn only on requestRender, which updatePages calls.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
		updatePages();
	}

	public void setSizeChangedObserver(SizeChangedObserver sizeChangedObserver) {
		this.sizeChangedObserver = sizeChangedObserver;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		updatePages();
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		updatePages();
	}

	public void setMargins(float left, float top, float right, float bottom) {
		margins.set(left, top, right, bottom);
		updatePages();
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		if (sizeChangedObserver != null) {
			sizeChangedObserver.onSizeChanged(w, h);
		}
		updatePages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && pageProvider != null) {
			// With 3 pages, one-page mode stops at index 2 and two-page mode at index 3, where
			// only the back of the last page shows.
			int last = viewMode == SHOW_TWO_PAGES ? pageProvider.getPageCount() : pageProvider.getPageCount() - 1;
			// A tap exactly on the centre line moves nowhere.
			if (event.getX() > getWidth() / 2 && currentIndex < last) {
				setCurrentIndex(currentIndex + 1);
			} else if (event.getX() < getWidth() / 2 && currentIndex > 0) {
				setCurrentIndex(currentIndex - 1);
			}
		}
		// Always consumed, so the view receives the ACTION_UP that ends each gesture.
		return true;
	}

	private void updatePages() {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is 0, so nothing is built; onSizeChanged calls back here once the
		// view is measured.
		if (pageProvider == null || w == 0 || h == 0) {
			return;
		}
		RectF area = new RectF(margins.left * w, margins.top * h, w - margins.right * w, h - margins.bottom * h);
		Bitmap[] bitmaps = new Bitmap[2];
		RectF[] rects = new RectF[2];
		if (viewMode == SHOW_TWO_PAGES) {
			RectF left = new RectF(area.left, area.top, area.centerX(), area.bottom);
			RectF right = new RectF(area.centerX(), area.top, area.right, area.bottom);
			if (currentIndex > 0) {
				// The left half shows the back of the page before, as in an open book.
				bitmaps[0] = pageSide(currentIndex - 1, CurlPage.SIDE_BACK, left);
				rects[0] = left;
			}
			if (currentIndex < pageProvider.getPageCount()) {
				bitmaps[1] = pageSide(currentIndex, CurlPage.SIDE_FRONT, right);
				rects[1] = right;
			}
		} else if (currentIndex < pageProvider.getPageCount()) {
			bitmaps[1] = pageSide(currentIndex, CurlPage.SIDE_FRONT, area);
			rects[1] = area;
		}
		renderer.setPages(bitmaps, rects);
		requestRender();
	}

	private Bitmap pageSide(int index, int side, RectF rect) {
		// A new page for every call, so a side the provider leaves unset stays null and is simply
		// not drawn.
		CurlPage page = new CurlPage();
		pageProvider.updatePage(page, (int) rect.width(), (int) rect.height(), index);
		return page.getTexture(side);
	}

	/**
	 * Draws each page bitmap as a textured quad, fitted into its rectangle.
	 */
	private static class PageRenderer implements GLSurfaceView.Renderer {

		private Bitmap[] bitmaps = new Bitmap[2];
		private RectF[] rects = new RectF[2];
		/**
		 * Set under the renderer's lock by setPages and onSurfaceCreated; onDrawFrame uploads
		 * textures only while it is set.
		 */
		private boolean changed;
		/**
		 * Slot 0 holds the left page's texture, slot 1 the right or only page's.
		 */
		private int[] textures = new int[2];
		private RectF[] drawn = new RectF[2];
		private FloatBuffer vertices = floatBuffer(8);
		private FloatBuffer texCoords = floatBuffer(8);

		/**
		 * Called on the UI thread while onDrawFrame runs on the GL thread, so both lock the
		 * renderer.
		 */
		synchronized void setPages(Bitmap[] bitmaps, RectF[] rects) {
			this.bitmaps = bitmaps;
			this.rects = rects;
			changed = true;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glClearColor(1f, 1f, 1f, 1f);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			// Android bitmaps carry premultiplied alpha, which this blend mode expects.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glGenTextures(2, textures, 0);
			// One texture corner per vertex, in the order left-top, left-bottom, right-top,
			// right-bottom, matching the vertex order in onDrawFrame.
			texCoords.put(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 }).position(0);
			synchronized (this) {
				// A new surface has lost its textures, so the current bitmaps must be uploaded
				// again.
				changed = true;
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Bottom and top are swapped so y grows downward and GL units equal view pixels.
			GLU.gluOrtho2D(gl, 0, width, height, 0);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			synchronized (this) {
				if (changed) {
					for (int i = 0; i < 2; i++) {
						drawn[i] = null;
						if (bitmaps[i] != null) {
							// Textures are scaled to 512 x 512, a power of two as OpenGL ES 1.x
							// needs; the page's shape comes back through fit, which uses the
							// unscaled size.
							Bitmap texture = Bitmap.createScaledBitmap(bitmaps[i], 512, 512, true);
							gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
							gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
							gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
							GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
							// createScaledBitmap returns the bitmap itself when it is already 512
							// x 512, and that one still belongs to the provider.
							if (texture != bitmaps[i]) {
								texture.recycle();
							}
							drawn[i] = fit(bitmaps[i], rects[i]);
						}
					}
					changed = false;
				}
			}
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			for (int i = 0; i < 2; i++) {
				if (drawn[i] == null) {
					continue;
				}
				RectF r = drawn[i];
				vertices.put(new float[] { r.left, r.top, r.left, r.bottom, r.right, r.top, r.right, r.bottom }).position(0);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

		private static RectF fit(Bitmap bitmap, RectF rect) {
			// The largest scale that fits both ways, centred: an 800 x 600 bitmap in a 400 x 400
			// area gets scale 0.5, size 400 x 300 and 50 px above and below.
			float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
			float w = bitmap.getWidth() * scale;
			float h = bitmap.getHeight() * scale;
			return new RectF(rect.centerX() - w / 2, rect.centerY() - h / 2, rect.centerX() + w / 2, rect.centerY() + h / 2);
		}

		private static FloatBuffer floatBuffer(int size) {
			// A direct buffer in native byte order, four bytes per float, as GL's pointer calls
			// read it.
			return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
	}
}
