package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * This class is used to provide a view that you can use to render bars
 * varying based on some input of arrays of lengths. A controller can be
 * set to this view to provide a way of adding a sound effect to these
 * bars.
 */
public class SoundBarsSurface extends GLSurfaceView {
    /** Luminance of the background color. */
    private static final float BACKGROUND_COLOR = 0.0f;
    /** Alpha value of the Background color. */
    private static final float ALPHA_VALUE = 0.0f;
    /** The renderer. */
    private SoundBarsRenderer renderer = null;

    /**
     * @param context See View.
     */
    public SoundBarsSurface(Context context) {
        super(context);
        setup();
    }

    /**
     *  @param context See View.
     * @param attrs See View.
     */
    public SoundBarsSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
        // The shaders need an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);
        if (!isInEditMode()) {
            // Places the surface above the window, so its transparent pixels show the views
            // behind. This is skipped in the layout editor.
            setZOrderOnTop(true);
        }
        // An 8-bit alpha channel is needed for transparency. There is no depth or stencil buffer,
        // since depth testing is off.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        renderer = new SoundBarsRenderer();
        renderer.setBackgroundColor(
                new float[] {
                        BACKGROUND_COLOR, BACKGROUND_COLOR, BACKGROUND_COLOR, ALPHA_VALUE });
        // Keeps the view invisible until animation starts.
        setAlpha(ALPHA_VALUE);
        setRenderer(renderer);
        setAnimate(false);
    }

    /**
     * Set a controller that handles how this view alters the bars.
     * @param controller the controller to set.
     * @see SoundEffectController
     */
    public void setController(SoundEffectController controller) {
        renderer.setController(controller);
    }

    /**
     * Set the animation state. While animating, the view will request frames on
     * it's own. And if animation is turned off, no frames will be generated
     * unless those are requested.
     * @param animate animation state.
     */
    public void setAnimate(boolean animate) {
        // The renderer is switched before the render mode, so the first continuous frame already
        // draws bars.
        renderer.setEnabled(animate);
        if (animate) {
            if (getAlpha() < 1.0f) {
                setAlpha(1.0f);
            }
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            setAlpha(ALPHA_VALUE);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // One more frame so the disabled renderer clears the last bars away.
            requestRender();
        }
    }

    /**
     * This is the interface that you use to either make sound react to the input
     * arrays, or control them in any other way.
     */
    public interface SoundEffectController {
        /**
         * Called before a frame is rendered while the renderer is enabled. This is
         * where the controller is supposed change the render array in for
         * example reaction to current sound.
         * @param renderer the renderer which is asking for the values.
         */
        void onNextFrame(SoundBarsRenderer renderer);

        /**
         * Called when the controller is set on the renderer.
         * @param renderer the renderer the controller is connected to.
         */
        void onInit(SoundBarsRenderer renderer);
    }
}
