/*
 * Draws a live waveform on a SurfaceView from its own thread. The view creates a CDrawThread with
 * its holder, starts it when the surface is created and interrupts it when the surface is
 * destroyed. A Java thread can't be started twice, so Restart replaces an ended thread with a new
 * one. Callers push sample buffers through setBuffer, and the thread repaints the latest one about
 * every 40 ms while it is running and not sleeping.
 */
package com.zenvilio.soundvisualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Sound visualizer: while its thread runs, the latest microphone buffer is drawn as a waveform.
 */
public class CDrawer extends SurfaceView implements SurfaceHolder.Callback {

    private CDrawThread mThread;
    /**
     * Tracks whether the surface exists, because a thread must start only after creation, when
     * lockCanvas can return a canvas.
     */
    private boolean mSurfaceCreated = false;

    public CDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mThread = new CDrawThread(getHolder());
    }

    public CDrawThread getThread() {
        return mThread;
    }

    /**
     * Makes a new thread when the last one has ended, and starts it once the surface exists.
     */
    public void Restart(boolean run) {
        // A thread object cannot be restarted, so an ended one is replaced; the new thread starts
        // with no buffer.
        if (mThread.getState() == Thread.State.TERMINATED) {
            mThread = new CDrawThread(getHolder());
        }
        mThread.setRun(run);
        // A thread that is already running only gets the new run flag; a new one waits until
        // surfaceCreated calls this method.
        if (mThread.getState() == Thread.State.NEW && mSurfaceCreated) {
            mThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        Restart(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        // Clearing the flag stops drawing, and the interrupt ends the loop, usually by waking the
        // sleep.
        mThread.setRun(false);
        mThread.interrupt();
    }

    public static class CDrawThread extends Thread {
        /**
         * 40 ms per frame gives at most about 25 frames per second.
         */
        private static final long FRAME_MILLIS = 40;
        private final SurfaceHolder mHolder;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Volatile because other threads write these flags and the drawing loop reads them.
         */
        private volatile boolean mRun = true;
        private volatile boolean mSleeping = false;
        /**
         * Holds the caller's array itself, not a copy, so it is drawn exactly as the caller left
         * it.
         */
        private volatile short[] mBuffer;

        CDrawThread(SurfaceHolder holder) {
            super("CDrawThread");
            // A daemon thread does not keep the process alive.
            setDaemon(true);
            mHolder = holder;
            mPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
            mPaint.setStrokeWidth(3);
        }

        public void setRun(boolean run) {
            mRun = run;
        }

        public void SetSleeping(boolean sleeping) {
            mSleeping = sleeping;
        }

        public void setBuffer(short[] buffer) {
            mBuffer = buffer;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                if (mRun && !mSleeping) {
                    Canvas canvas = mHolder.lockCanvas();
                    // lockCanvas returns null while the surface is unavailable, and that frame is
                    // skipped.
                    if (canvas != null) {
                        try {
                            draw(canvas);
                        } finally {
                            // Posting in finally releases the canvas even if drawing throws.
                            mHolder.unlockCanvasAndPost(canvas);
                        }
                    }
                }
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep clears the interrupted flag, so returning here
                    // is what ends the thread.
                    return;
                }
            }
        }

        /**
         * One line through the middle, each sample's height scaled to half the canvas.
         */
        void draw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            float middle = canvas.getHeight() / 2f;
            // Read once into a local so that a buffer swapped in mid-frame does not mix two
            // arrays.
            short[] buffer = mBuffer;
            // With fewer than two samples there is no segment to draw, so a flat centre line is
            // shown.
            if (buffer == null || buffer.length < 2) {
                canvas.drawLine(0, middle, canvas.getWidth(), middle, mPaint);
                return;
            }
            // Spreads length - 1 segments over the width: 401 samples on an 800-pixel canvas give
            // a 2-pixel step.
            float step = canvas.getWidth() / (float) (buffer.length - 1);
            for (int i = 1; i < buffer.length; i++) {
                // Positive samples go up: 16384 on a 400-pixel-high canvas lands at 200 - 16384 *
                // 200 / 32768 = 100, halfway to the top.
                canvas.drawLine((i - 1) * step, middle - buffer[i - 1] * middle / 32768f,
                        i * step, middle - buffer[i] * middle / 32768f, mPaint);
            }
        }
    }
}
