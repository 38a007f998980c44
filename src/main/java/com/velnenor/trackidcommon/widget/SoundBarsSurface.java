package com.velnenor.trackidcommon.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A GLSurfaceView for rendering a sound bars representation. It consists of several bars
 * positioned around a circle. These are all rendered in one draw call by using vertex attributes.
 */
public class SoundBarsSurface extends GLSurfaceView {

    /** The background color. */
    private static final float BACKGROUND_COLOR = 0.0f;

    /**
     * The background's alpha value. (The background color is transparent)
     */
    private static final float ALPHA_VALUE = 0.0f;

    /** Instance of the renderer for this surface. */
    private SoundBarsRenderer renderer = null;

    /**
     * Set up the OpenGL ES 2.0 context of this GLSurfaceView and create the
     * Renderer.
     */
    public SoundBarsSurface(Context context) {
        super(context);
        setup();
    }

    /**
     * Set up the OpenGL ES 2.0 context of this GLSurfaceView and create the
     * Renderer.
     */
    public SoundBarsSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /** Setup the view. */
    private void setup() {
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        // Z-order is skipped in layout-editor previews.
        if (!isInEditMode()) {
            // Place the surface on top of the window.
            setZOrderOnTop(true);
        }
        // Request an RGBA config without depth or stencil buffers.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        // Use a translucent surface format for background transparency.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Set the Renderer for drawing on the GLSurfaceView.
        renderer = new SoundBarsRenderer();

        // The clear colour is fully transparent, so only the bars are visible.
        renderer.setBackgroundColor(new float[] {
                BACKGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND_COLOR, ALPHA_VALUE
        });

        // The view starts invisible until animation is enabled.
        setAlpha(ALPHA_VALUE);
        // Must follow setEGLContextClientVersion and setEGLConfigChooser, and precede
        // setRenderMode and requestRender, which GLSurfaceView enforces.
        setRenderer(renderer);
        // Starts disabled, in on-demand render mode.
        setAnimate(false);
    }

    /**
     * Set the SoundEffectController that will be called before every render iteration.
     *
     * @param c The controller.
     */
    public void setController(SoundEffectController c) {
        renderer.setController(c);
    }

    /**
     * Sets the surface's enable/disable state, which causes it to start/stop animating.
     *
     * @param enable Whether the sound bars should be animated or not.
     */
    public void setAnimate(boolean enable) {
        renderer.setEnabled(enable);
        if (enable) {
            if (getAlpha() < 1.0f) {
                setAlpha(1.0f);
            }
            // Draws every frame, so the controller gets onNextFrame calls.
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            setAlpha(ALPHA_VALUE);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // Draws one more frame. With the renderer disabled it only clears, which erases the
            // last bars.
            requestRender();
        }
    }

    /**
     * Interface to define the communication between the app and the drawable sound bars that is
     * used in the controller which allows the controller to get the needed information in order
     * to handle the communication with the renderer. The renderer is the drawable part that
     * draws the sound bars.
     */
    public static interface SoundEffectController {
        /**
         * Called when this controller is added to renderer.
         *
         * @param renderer The renderer that is being controlled by this controller.
         */
        void onInit(SoundBarsRenderer renderer);

        /**
         * Called before rendering the next frame. Called by the render thread.
         *
         * @param renderer The renderer that is being controlled by this controller.
         */
        void onNextFrame(SoundBarsRenderer renderer);
    }
}
