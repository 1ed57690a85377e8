/*
 * Hosts the map engine in a GLSurfaceView subclass that replaces its GL thread with a one-thread
 * executor; queueEvent, redraws, drags, taps and captures all run there in the order submitted.
 * The surface counts as ready at the first size reported by onSizeChanged or surfaceChanged.
 * Runnables waiting in addOnCreateRunnable then run on the calling thread, and the engine resize
 * and listener notices are queued. While rendering is paused, each requested frame is dropped.
 */
package com.pritalia.ui.fragment.plan.visiocore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgIViewPoint;
import com.renlevex.libVisioMove.VgPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * The view that holds the map engine. Engine work runs in order on the view's own event thread
 * (queueEvent), whether or not the view is on screen. A tap selects what lies under it, a drag
 * moves the camera.
 */
public class VgMySurfaceView extends GLSurfaceView {

	public interface VgMySurfaceViewListener {
		void onSurfaceChanged(GL10 gl, int pWidth, int pHeight);

		void onSurfaceDestroyed();
	}

	private final VgIApplication mApplication = new VgIApplication();
	// one event thread at most, which ends when the queue has stayed empty for a while
	private final ExecutorService mEventThread = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
		@Override
		public Thread newThread(Runnable pRunnable) {
			Thread lThread = new Thread(pRunnable, "VgMySurfaceView");
			// A daemon thread, so waiting work never keeps the process alive. The unbounded queue
			// means execute() accepts every task while the pool is running.
			lThread.setDaemon(true);
			return lThread;
		}
	});
	/**
	 * Copy-on-write, so notices can run on the event thread while listeners are added from another
	 * thread.
	 */
	private final List<VgMySurfaceViewListener> mListeners = new CopyOnWriteArrayList<VgMySurfaceViewListener>();
	private final List<Runnable> mOnCreateRunnables = new ArrayList<Runnable>();
	/**
	 * Guarded by the mOnCreateRunnables lock. Only surfaceReady sets it, always to true, so after
	 * the first size every runnable runs at once.
	 */
	private boolean mCreated;
	private boolean mRendering = true;
	/**
	 * Time origin for the engine: draw receives the seconds elapsed since the view was built.
	 */
	private final long mStartNanos = System.nanoTime();
	private float mTouchStartX;
	private float mTouchStartY;
	private float mLastX;
	private float mLastY;
	private boolean mDragging;

	public VgMySurfaceView(Context pContext) {
		super(pContext);
	}

	public VgMySurfaceView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public VgIApplication getApplication() {
		return mApplication;
	}

	public void addSurfaceViewListener(VgMySurfaceViewListener pListener) {
		// A listener is kept once.
		if (!mListeners.contains(pListener)) {
			mListeners.add(pListener);
		}
	}

	@Override
	public void queueEvent(Runnable pRunnable) {
		mEventThread.execute(pRunnable);
	}

	/** Runs pRunnable once the surface exists: now if it already does. */
	public void addOnCreateRunnable(Runnable pRunnable) {
		// The check and the add share a lock with surfaceReady, so a runnable is either queued
		// before the pending list is taken or run here, never lost.
		synchronized (mOnCreateRunnables) {
			if (!mCreated) {
				mOnCreateRunnables.add(pRunnable);
				return;
			}
		}
		// Runs outside the lock, on the calling thread rather than the event thread.
		pRunnable.run();
	}

	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		// Both this and surfaceChanged can report a size, so surfaceReady may run more than once.
		// Pending runnables still run only once, while a resize is queued each time.
		surfaceReady(pWidth, pHeight);
	}

	@Override
	public void surfaceCreated(SurfaceHolder pHolder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
		surfaceReady(pWidth, pHeight);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder pHolder) {
		// Queued, so listeners hear of the destruction after engine work already waiting.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				for (VgMySurfaceViewListener lListener : mListeners) {
					lListener.onSurfaceDestroyed();
				}
			}
		});
	}

	private void surfaceReady(final int pWidth, final int pHeight) {
		List<Runnable> lPending;
		synchronized (mOnCreateRunnables) {
			mCreated = true;
			// Copied and cleared under the lock, then run outside it, so the lock is not held
			// while they run.
			lPending = new ArrayList<Runnable>(mOnCreateRunnables);
			mOnCreateRunnables.clear();
		}
		for (Runnable lRunnable : lPending) {
			lRunnable.run();
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mApplication.editEngine().resize(pWidth, pHeight);
				for (VgMySurfaceViewListener lListener : mListeners) {
					// Listeners always receive null for gl.
					lListener.onSurfaceChanged(null, pWidth, pHeight);
				}
			}
		});
		requestRedraw();
	}

	public void pauseRendering() {
		// Only stops frames; other queued engine work still runs.
		mRendering = false;
	}

	public void resumeRendering() {
		mRendering = true;
		requestRedraw();
	}

	/** No GL thread runs behind this view: pausing and resuming only stop and start the frames. */
	@Override
	public void onPause() {
		pauseRendering();
	}

	@Override
	public void onResume() {
		resumeRendering();
	}

	/** Draws one frame on the event thread, if rendering runs. */
	public void requestRedraw() {
		// Checked here and again on the event thread, so a pause between queueing and running
		// drops the frame.
		if (!mRendering) {
			return;
		}
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (mRendering) {
					// Seconds since construction: 2.5e9 ns elapsed gives 2.5.
					mApplication.editEngine().draw((System.nanoTime() - mStartNanos) / 1e9);
				}
			}
		});
	}

	/** A tap selects what lies under it; a drag moves the camera over the map. */
	public boolean onTouch(View pView, MotionEvent pEvent) {
		final float lX = pEvent.getX();
		final float lY = pEvent.getY();
		// At least 1, so the normalised coordinates below never divide by zero before layout.
		final int lWidth = Math.max(1, getWidth());
		final int lHeight = Math.max(1, getHeight());
		// Movement under 10 dp counts as a tap; at density 2 that is 20 px.
		float lSlop = 10 * getResources().getDisplayMetrics().density;
		switch (pEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = mLastX = lX;
				mTouchStartY = mLastY = lY;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once past the slop, the gesture stays a drag until the next ACTION_DOWN, so
				// moving back does not turn it into a tap.
				if (!mDragging && Math.hypot(lX - mTouchStartX, lY - mTouchStartY) > lSlop) {
					mDragging = true;
				}
				if (mDragging) {
					// Captured now because the runnable runs later, after mLastX and mLastY have
					// been moved on.
					final float lFromX = mLastX;
					final float lFromY = mLastY;
					queueEvent(new Runnable() {
						@Override
						public void run() {
							VgICamera lCamera = mApplication.editEngine().editCamera();
							double lGround = 0;
							// Screen points are passed as fractions of the view (on a 1000 px wide
							// view, x 250 becomes 0.25) and unprojected at ground height 0.
							VgPosition lFrom = lCamera.unprojectFromScreen(lFromX / lWidth, lFromY / lHeight, lGround);
							VgPosition lTo = lCamera.unprojectFromScreen(lX / lWidth, lY / lHeight, lGround);
							VgIViewPoint lViewpoint = lCamera.getViewpoint();
							VgPosition lPosition = lViewpoint.getMPosition();
							// Adding from − to moves the camera against the finger, so the ground
							// under the finger follows it. If that point's x goes from 3 to 5, the
							// camera x drops by 2.
							lPosition.setMXOrLongitude(lPosition.getMXOrLongitude() + lFrom.getMXOrLongitude() - lTo.getMXOrLongitude());
							lPosition.setMYOrLatitude(lPosition.getMYOrLatitude() + lFrom.getMYOrLatitude() - lTo.getMYOrLatitude());
							lCamera.setViewpoint(lViewpoint);
						}
					});
					requestRedraw();
					mLastX = lX;
					mLastY = lY;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Only a gesture that never passed the slop selects; ACTION_CANCEL and other
				// actions do nothing.
				if (!mDragging) {
					queueEvent(new Runnable() {
						@Override
						public void run() {
							mApplication.selectAt(lX / lWidth, lY / lHeight);
						}
					});
					requestRedraw();
				}
				break;
			default:
				break;
		}
		// Consuming ACTION_DOWN is what lets the MOVE and UP events of the same gesture arrive
		// here.
		return true;
	}

	/** What the view shows, as a bitmap of its size. The engine draws nothing, so it is blank. */
	public Future<Bitmap> captureToBitmap() {
		// The size is read on the calling thread. The bitmap is built on the event thread after
		// all queued engine work and is obtained through the Future.
		final int lWidth = Math.max(1, getWidth());
		final int lHeight = Math.max(1, getHeight());
		return mEventThread.submit(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				Bitmap lBitmap = Bitmap.createBitmap(lWidth, lHeight, Bitmap.Config.ARGB_8888);
				lBitmap.eraseColor(Color.WHITE);
				return lBitmap;
			}
		});
	}
}
