/*
 * Runs the draw loop for GlobeView. While running, it waits out the rest of each 33 ms frame, then
 * locks the surface canvas, lets the view render and posts the result. pause() and resumeDrawing()
 * only toggle drawing, so the loop keeps ticking, and setRunning(false) ends run().
 */
package com.ixnoza.loveglobe;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The rendering thread - redraws the globe view at a fixed frame interval.
 */
class RenderThread extends Thread {

    // Time between frames
    long lastFrameTime;
    private int frameInterval = 33;

    /**
     * Volatile because the UI thread writes these flags while run() reads them.
     */
    private volatile boolean running = false;
    private volatile boolean drawEnabled = true;

    private GlobeView globeView;
    private SurfaceHolder holder;

    public RenderThread(GlobeView globeView) {
        this.globeView = globeView;
        this.holder = globeView.getHolder();
    }

    public void pause() {
        drawEnabled = false;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void resumeDrawing() {
        drawEnabled = true;
    }

    @Override
    public void run() {
        while (running) {
            // Throttle frame rate to approximately 30fps.
            long frameTimeElapsed = System.currentTimeMillis() - lastFrameTime;
            // lastFrameTime starts at 0, so the first frame is not delayed; with 20 ms elapsed,
            // the thread sleeps 13 ms.
            if (frameTimeElapsed < frameInterval) {
                try {
                    Thread.sleep(frameInterval - frameTimeElapsed);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
            lastFrameTime = System.currentTimeMillis();

            if (drawEnabled) {
                Canvas c = holder.lockCanvas();
                if (c != null) {
                    globeView.renderScene(c);
                    holder.unlockCanvasAndPost(c);
                }
            }
        } // end while (running)
    } // end run
}
