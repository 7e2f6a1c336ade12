package com.ixnoza.loveglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView which draws the globe scene from the following objects:
 * <ul>
 *   <li>Background
 *   <li>ObjectView
 *   <li>FlakeSystem
 *   <li>GlassView
 * </ul>
 */
public class GlobeView extends SurfaceView implements SurfaceHolder.Callback {
	public ScreenInfo screen; //< Screen information (available for each object in scene)
	private RenderThread renderThread; //< Drawing thread
	private BackgroundView background; //< Background
	public ObjectView globeModel; //< Spinning objects (Globe)
	public FlakeSystem atmosphere; //< System of flakes
	private GlassView overlay; //< Overlay
	private FrameTimer timer; //< Frame time counter
	private boolean initialized; //< Scene objects has been initialized
	private Bitmap cachedBitmap;
	private Bitmap frameBitmap;
	private Canvas frameCanvas;
	
	//used for touch dragging
	private int lastTouchX = -1;
	private int dragDelta = 0;
	private int dragDistance = 0;
	private boolean dragging = false;

	/**
	 * Draw frame.
	 * @param fcanvas - canvas which is used for drawing
	 */
	private void drawFrame(Canvas fcanvas) {
		// Get frame time
		int frameTime = timer.getFrameTime();
		fcanvas.drawColor(Color.BLACK);
		// Draw background
		background.draw(fcanvas);
		// Draw spinning objects
		globeModel.draw(fcanvas);

		// Draw flakes
		atmosphere.draw(fcanvas, frameTime);

		// Draw glass
		this.overlay.draw(fcanvas);
	}

	/**
	 * Class constructor.
	 * @param context Session context (activity)
	 */
	public GlobeView(Context context) {
		super(context);
		init();
	}

	public GlobeView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	/**
	 * Initialize whole view.
	 */
	private void init() {
		this.screen = new ScreenInfo(this.getContext());
	
		this.timer = new FrameTimer();
		this.cachedBitmap = null;
		this.initialized = false;
		this.getHolder().addCallback(this);
		// Created only so isAlive() has an object to check; surfaceCreated replaces it with a
		// started thread.
		this.renderThread = new RenderThread(this);
		this.setFocusable(true);
	}

	/**
	 * Render window frame.
	 * @param canvas Canvas to draw
	 */
	protected void renderScene(Canvas canvas) {
		// The background animation pauses while a drag holds it at a manual offset.
		if (!dragging) background.animate();
		// Draw off-screen into frameBitmap, then copy it in one call; frameCanvas exists only
		// after surfaceCreated.
		drawFrame(frameCanvas);
		canvas.drawBitmap(frameBitmap, 0, 0, null);
	}
	
	public boolean isAtmosphereEnabled()
	{
		return atmosphere != null && atmosphere.isActive();
	}
	
	public void startSnow() {
		if (atmosphere != null)
			atmosphere.start();
		if (timer != null)
			timer.reset();
	}
	
	/**
	 * globeModel and background are null until the first surfaceCreated, so this and similar calls
	 * fail before then.
	 */
	public void spin() {
		globeModel.nextImage();
	}
	
	public void refreshBackground() {
		background.refresh();
	}
	
	public Bitmap getBitmap() {
		if (cachedBitmap == null || cachedBitmap.isRecycled())
			cachedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
		drawFrame(new Canvas(cachedBitmap));
		return cachedBitmap;
	}
	
	public String getSelectedCombination() {
		return "Bg: " + background.names[background.index] + " Obj: " + (globeModel.customLoaded ? "custom" : globeModel.names[globeModel.index]);
	}
	
	public RenderThread getThread() {
		return renderThread;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
				
		//track total distance dragged (abs)
		int currentX = (int) event.getX();
		// -1 means no previous touch. From x=100, moving to 130 then 90 gives dragDelta 30 then
		// -10, and dragDistance 10.
		dragDelta = lastTouchX == -1 ? 0 : dragDelta + (currentX - lastTouchX);
		dragDistance = dragDelta < 0 ? -dragDelta : dragDelta;
		lastTouchX = currentX;
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The delta was already updated above, so a new press starts the drag from zero at
			// this point.
			dragDelta = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			
			//ignore touches in the bottom area of the screen
			if (event.getY() > screen.screenHeight - screen.bottomMargin + 50)
				break;
			
			//offset background if distance over threshold
			if (dragDistance > 20) {
				background.offset = dragDelta;
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			
			//ignore touches in the bottom area of the screen
			if (event.getY() > screen.screenHeight - screen.bottomMargin + 50)
				break;
			
			// A tap under 20 px with no drag in progress switches the image; lastTouchX is kept.
			if (dragDistance < 20 && !dragging) {
				globeModel.nextImage();
			}
			else {
				// With width 480, a drag under 160 px sets reversed.
				background.reversed = Math.abs(dragDelta) < screen.screenWidth / 3;	
				dragDelta = 0;
				lastTouchX = -1;
				dragging = false;
			}
			
			break;
		}

		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Scene objects need the real view size, so they are built once, on the first surface
		// creation, and reused afterwards.
		if (!this.initialized) {
			// Get main supplies
			Context context = this.getContext();
			screen.setSize(this.getWidth(), this.getHeight());
			this.background = new BackgroundView(context, screen);
			this.globeModel = new ObjectView(context, screen);
			this.atmosphere = new FlakeSystem(context, screen);
			this.overlay = new GlassView(context,  screen);
			
			//initialize frame
			this.frameBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
			this.frameCanvas = new Canvas(frameBitmap);
			
			this.initialized = true;
		}
		
		// A finished Thread cannot be started again, so a new one is created.
		if (!renderThread.isAlive()) {
			this.renderThread = new RenderThread(this);
			this.renderThread.setRunning(true);
			this.renderThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// Signals the thread to stop and waits for it to finish, so that a surface created again
		// at once gets a new thread.
		if (renderThread.isAlive()) {
			renderThread.setRunning(false);
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				// do nothing
			}
		}
	}
	
}
