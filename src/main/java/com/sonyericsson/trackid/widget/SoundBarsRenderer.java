/*
 * Draws 80 rounded bars that fan out radially from a center point using OpenGL ES 2.0, with each
 * bar's visible length set by one value in 0..1. onSurfaceCreated compiles the shaders, builds the
 * geometry for every bar once into static GPU buffers and binds it to the attributes.
 * onSurfaceChanged builds an aspect-preserving projection. onDrawFrame clears, lets the controller
 * update state through the setters, then uploads the uniforms and draws. Every setter and every GL
 * callback synchronizes on the renderer, so setters called from other threads never interleave
 * with a frame's uniform upload.
 */
package com.sonyericsson.trackid.widget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.velnenor.trackidcommon.util.Log;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES renderer for displaying bars that can animate based on
 * some input values.
 */
public class SoundBarsRenderer implements GLSurfaceView.Renderer {

    /**
     * Also sizes the shader's uLength array, which is spliced into the shader source. It gives 320
     * vertices, which fits in the short element indices.
     */
    private static final int NUM_BARS = 80;

    /** Number of buffers that currently are in the buffer pool. */
    private static final int NUM_BUFFERS = 5;
    /** Vertex index buffer ID. */
    private static final int BUFFER_ELEMENTS = 0;
    /** Vertex position buffer ID. */
    private static final int BUFFER_POSITIONS = 1;
    /** Vertex buffer texture coordinate ID. */
    private static final int BUFFER_COORDS = 2;
    /** Vertex buffer bar instance ID. */
    private static final int BUFFER_INSTANCE = 3;
    /** Vertex buffer bar direction ID. */
    private static final int BUFFER_DIRECTIONS = 4;
    /** Number of bytes in a float. Needed when doing allocations. */
    private static final int BYTES_PER_FLOAT = Float.SIZE / Byte.SIZE;
    /**
     * Used to size the element buffer, which holds shorts rather than floats.
     */
    private static final int BYTES_PER_SHORT = Short.SIZE / Byte.SIZE;

    /** Width of the bars. Should be less than one. */
    private static final float BAR_WIDTH = 0.07f;
    /**
     * Height of every bar's quad in view units. Shorter bars are cut by the fragment shader, not
     * by moving vertices.
     */
    private static final float FULL_LENGTH = 0.3f;

    /**
     * Called once per enabled frame so it can push new lengths or colors before the uniforms are
     * read.
     */
    private SoundBarsSurface.SoundEffectController controller = null;

    /**
     * Projection written by onSurfaceChanged. mTransform is rebuilt from it on every frame.
     */
    private float[] mViewMatrix = new float[16];
    private float[] mTransform = new float[16];
    /**
     * Degrees, as Matrix.rotateM expects. It is negated when applied, so a positive value turns
     * the fan clockwise.
     */
    private float mRotation = 0;
    private float mCenterX = 0.0f;
    private float mCenterY = 0.0f;
    /**
     * Uniform locations looked up once in onSurfaceCreated and reused by every frame.
     */
    private int mTransformUniformIndex;
    private int mLengthUniformIndex;
    private int mInnerColorUniformIndex;
    private int mOuterColorUniformIndex;
    private int mInnerRadiusUniformIndex;
    /**
     * Distance in view units that the vertex shader pushes each bar outward along its own
     * direction, leaving an empty circle at the center.
     */
    private float mInnerRadius = 0.5f;

    /**
     * One value per bar, clamped to 0..1 in the shader. A value of 0 still draws a round dot of
     * BAR_WIDTH.
     */
    private float[] lengths = new float[NUM_BARS];
    private float[] innerColor = new float[] {0.0f, 0.5f, 0.0f, 1.0f};
    private float[] outerColor = new float[] {0.3f, 1.0f, 0.3f, 1.0f};
    /**
     * Cleared to on every frame, including disabled ones.
     */
    private float[]  clearColor = new float[] { 0.0f, 0.0f, 0.0f, 0.0f};

    /**
     * When false, onDrawFrame only clears, so no bars appear.
     */
    private boolean isEnabled = false;

    private long lastTime;

    /**
     * The controller reference is read under the lock but called outside it. Its setters then take
     * the lock themselves.
     */
    @Override
    public void onDrawFrame(GL10 glUnused) {
        SoundBarsSurface.SoundEffectController c;
        synchronized (this) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // The clear above runs before this check, so a disabled renderer shows just the
            // background color.
            if(!isEnabled) {
                return;
            }
            c = controller;
        }
        if (c != null) {
            c.onNextFrame(this);
        }
        synchronized (this) {
            // First moves to the center, then rotates about the z axis, so rotation turns the fan
            // in place around its center.
            Matrix.translateM(mTransform, 0, mViewMatrix, 0, mCenterX, mCenterY, 0.0f);
            Matrix.rotateM(mTransform, 0, -mRotation, 0.0f, 0.0f, 1.0f);

            GLES20.glUniformMatrix4fv(mTransformUniformIndex, 1, false, mTransform, 0);
            GLES20.glUniform1fv(mLengthUniformIndex, NUM_BARS, lengths, 0);
            GLES20.glUniform4fv(mInnerColorUniformIndex, 1, innerColor, 0);
            GLES20.glUniform4fv(mOuterColorUniformIndex, 1, outerColor, 0);
            GLES20.glUniform1f(mInnerRadiusUniformIndex, mInnerRadius);

            // Two triangles per bar, so 6 indices each and 480 in total. The indices come from the
            // element buffer left bound by onSurfaceCreated.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, NUM_BARS * 6, GLES20.GL_UNSIGNED_SHORT, 0);

            long time = System.currentTimeMillis();
            // Moves lastTime forward one second at a time. setEnabled resets it.
            if (time - lastTime >= 1000) {
                lastTime += 1000;
            }
        }
    }

    /**
     * Makes the shorter side span -1..1 so pixels stay square. For example, at 1080x1920 xscale is
     * 1 and yscale is 1920/1080, about 1.78, so y spans about -1.78..1.78.
     */
    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        synchronized (this) {
            GLES20.glViewport(0, 0, width, height);
            float xscale = Math.max(1.0f, (float) width / (float) height);
            float yscale = Math.max(1.0f, (float) height / (float) width);
            Matrix.orthoM(mViewMatrix, 0, -xscale, xscale, -yscale, yscale, 0.0f, 1.0f);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Moves each vertex outward by uInnerRadius along its bar direction. It turns the bar's
        // length value into vLength in texture-coordinate units. For example, a length of 0.5
        // gives 0.07 + 0.93*0.5 = 0.535.
        final String vertexShader = "" +
            "#version 100\n" +
            "const float width = " + BAR_WIDTH + ";\n" +
            "uniform mat4 uTransform;\n" +
            "uniform float uLength[" + NUM_BARS + "];\n" +
            "uniform float uInnerRadius;\n" +
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aCoord;\n" +
            "attribute float aInstanceId;\n" +
            "attribute vec2 aDirection;\n" +
            "varying vec2 vCoord;\n" +
            "varying float vLength;\n" +
            "void main() {\n" +
            "   gl_Position = uTransform * vec4(aPosition + aDirection*uInnerRadius, 0.0, 1.0);\n" +
            "   vCoord = aCoord;\n" +
            "   vLength = width + (1.0-width)*clamp(uLength[int(aInstanceId)], 0.0, 1.0);\n" +
            "}\n";

        // Keeps only the fragments within halfwidth of the bar's center segment, which runs from y
        // = halfwidth to vLength - halfwidth. This makes a capsule with round ends. The color
        // blends from inner to outer along the visible length.
        final String fragmentShader = "" +
                "#version 100\n" +
                "precision highp float;\n" +
                "const float halfwidth = " + (BAR_WIDTH / 2) + ";\n" +
                "uniform vec4 uInnerColor;\n" +
                "uniform vec4 uOuterColor;\n" +
                "varying vec2 vCoord;\n" +
                "varying float vLength;\n" +
                "void main() {\n" +
                "   vec2 refPoint = vec2(0.0, clamp(vCoord.y, halfwidth, vLength-halfwidth));\n" +
                "   vec2 delta = vCoord - refPoint;\n" +
                "   if (dot(delta, delta) > halfwidth*halfwidth) discard;\n" +
                "   gl_FragColor = mix(uInnerColor, uOuterColor, vCoord.y/vLength);\n" +
                "}\n";

        // Returns 0 if linking fails. The lookups and GL calls below then only log errors through
        // checkGlError.
        int program = createShaderProgram(vertexShader, fragmentShader);
        int positionIndex = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        int coordIndex = GLES20.glGetAttribLocation(program, "aCoord");
        checkGlError("glGetAttribLocation aCoord");
        int instanceIndex = GLES20.glGetAttribLocation(program, "aInstanceId");
        checkGlError("glGetAttribLocation aInstanceId");
        int directionIndex = GLES20.glGetAttribLocation(program, "aDirection");
        checkGlError("glGetAttribLocation aDirection");

        mTransformUniformIndex = GLES20.glGetUniformLocation(program, "uTransform");
        checkGlError("glGetUniformLocation uTransform");
        mLengthUniformIndex = GLES20.glGetUniformLocation(program, "uLength");
        checkGlError("glGetUniformLocation uLength");
        mInnerColorUniformIndex = GLES20.glGetUniformLocation(program, "uInnerColor");
        checkGlError("glGetUniformLocation uInnerColor");
        mOuterColorUniformIndex = GLES20.glGetUniformLocation(program, "uOuterColor");
        checkGlError("glGetUniformLocation uOuterColor");
        mInnerRadiusUniformIndex = GLES20.glGetUniformLocation(program, "uInnerRadius");
        checkGlError("glGetUniformLocation uInnerRadius");

        // Each bar has 4 vertices of 2 floats, in the order left-bottom, right-bottom, left-top,
        // right-top.
        float positions[] = new float[2 * 4 * NUM_BARS];
        float directions[] = new float[2 * 4 * NUM_BARS];
        // Half-width equals BAR_WIDTH/2 * FULL_LENGTH (0.035 * 0.3). The quad therefore has the
        // same 0.3 scale on both axes as the coordinate space, and the rounded caps stay circular.
        float left = -0.010500001f;
        float right = 0.010500001f;
        float bottom = 0;
        float top = FULL_LENGTH;
        positions[0] = left;
        positions[1] = bottom;
        positions[2] = right;
        positions[3] = bottom;
        positions[4] = left;
        positions[5] = top;
        positions[6] = right;
        positions[7] = top;
        // Bar 0 is the template bar pointing straight up, so its push-out direction is (0, 1).
        for (int i = 0; i < 4; ++i) {
            directions[2*i] = 0;
            directions[2*i + 1] = 1;
        }
        // Rotates the template clockwise by 2πi/80 for each bar. For example, bar 20 gets an angle
        // of π/2, so c = 0 and s = 1, the point (px, py) maps to (py, -px), and the direction
        // becomes (1, 0), pointing right.
        for (int i = 1; i < NUM_BARS; ++i) {
            float angle = (float) (2 * Math.PI * i / NUM_BARS);
            float c = (float) Math.cos(angle);
            float s = (float) Math.sin(angle);
            for (int n = 0; n < 4; ++n) {
                float px = positions[2*n];
                float py = positions[2*n + 1];
                positions[8*i + 2*n] = c*px + s*py;
                positions[8*i + 2*n + 1] = c*py - s*px;
                directions[8*i + 2*n] = s;
                directions[8*i + 2*n + 1] = c;
            }
        }

        // Identical for every bar: x spans ±BAR_WIDTH/2 across the bar and y runs from 0 at the
        // base to 1 at full length. The fragment shader measures its capsule in these units.
        float coords[] = new float[2 * 4 * NUM_BARS];
        for (int i = 0; i < NUM_BARS; ++i) {
            coords[8*i + 0] = -BAR_WIDTH / 2;
            coords[8*i + 1] = 0;
            coords[8*i + 2] = BAR_WIDTH / 2;
            coords[8*i + 3] = 0;
            coords[8*i + 4] = -BAR_WIDTH / 2;
            coords[8*i + 5] = 1;
            coords[8*i + 6] = BAR_WIDTH / 2;
            coords[8*i + 7] = 1;
        }

        // Every vertex of bar i carries i as a float. The vertex shader converts it back with
        // int() to pick the bar's uLength entry.
        float instances[] = new float[4 * NUM_BARS];
        for (int i = 0; i < NUM_BARS; ++i) {
            for (int n = 0; n < 4; ++n) {
                instances[4*i + n] = i;
            }
        }

        // Builds the triangles (4i, 4i+1, 4i+2) and (4i+1, 4i+2, 4i+3), which cover the quad.
        // Their windings differ, which is why face culling is disabled below.
        short elements[] = new short[2 * 3 * NUM_BARS];
        for (int i = 0; i < NUM_BARS; ++i) {
            for (int tri = 0; tri < 2; ++tri) {
                for (int corner = 0; corner < 3; ++corner) {
                    elements[6*i + 3*tri + corner] = (short) (4*i + tri + corner);
                }
            }
        }

        // Slots are addressed by the BUFFER_* constants, so NUM_BUFFERS must cover the highest of
        // them.
        int[] buffers = new int[NUM_BUFFERS];

        GLES20.glGenBuffers(NUM_BUFFERS, buffers, 0);
        checkGlError("glGenBuffers");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_POSITIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, positions.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(positions), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_DIRECTIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, directions.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(directions), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_COORDS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, coords.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(coords), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_INSTANCE]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, instances.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(instances), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_ELEMENTS]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, elements.length * BYTES_PER_SHORT,
                ShortBuffer.wrap(elements), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        // The attribute pointers and the element binding set here stay in effect for every later
        // frame, because nothing else in this class rebinds them.
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_POSITIONS]);
        GLES20.glVertexAttribPointer(positionIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(positionIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_DIRECTIONS]);
        GLES20.glVertexAttribPointer(directionIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(directionIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_COORDS]);
        GLES20.glVertexAttribPointer(coordIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(coordIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[BUFFER_INSTANCE]);
        GLES20.glVertexAttribPointer(instanceIndex, 1, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(instanceIndex);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[BUFFER_ELEMENTS]);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // Reapplies the current enabled flag on a new surface and restarts lastTime.
        setEnabled(isEnabled);
    }

    /**
     * Compile failures are only logged and linking still goes ahead. Only a failed link makes this
     * return 0. The single-element array receives both the compile and the link status.
     */
    private int createShaderProgram(String vertexSource, String fragmentSource) {
        int[] link = new int[1];

        int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vs, vertexSource);
        GLES20.glCompileShader(vs);
        GLES20.glGetShaderiv(vs, GLES20.GL_COMPILE_STATUS, link, 0);
        if (link[0] == GLES20.GL_FALSE) {
            Log.e("Could not compile vertex shader:");
            Log.e(GLES20.glGetShaderInfoLog(vs));
        }

        int fs = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fs, fragmentSource);
        GLES20.glCompileShader(fs);
        GLES20.glGetShaderiv(fs, GLES20.GL_COMPILE_STATUS, link, 0);
        if (link[0] == GLES20.GL_FALSE) {
            Log.e("Could not compile fragment shader:");
            Log.e(GLES20.glGetShaderInfoLog(fs));
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fs);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
            if (link[0] != GLES20.GL_TRUE) {
                Log.e("Could not link shader program: ");
                Log.e(GLES20.glGetProgramInfoLog(program));
                program = 0;
            }
        }
        return program;
    }

    /**
     * Loops because GL can hold several error flags at once. Each call to glGetError returns and
     * clears one of them.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(op + ": glError " + error);
        }
    }

    /**
     * Set the controller that controls how the output of this renderer is
     * changing.
     * @param controller A controller to be used for varying the renderer to
     * give a sound effect.
     */
    public void setController(SoundBarsSurface.SoundEffectController controller) {
        // onInit runs while the lock is held, so the controller can call the synchronized setters
        // before the first frame. Passing null detaches the current controller.
        synchronized (this) {
            this.controller = controller;
            if (this.controller != null) {
                this.controller.onInit(this);
            }
        }
    }

    /**
     * Degrees; takes effect on the next frame.
     */
    public void setRotation(float rotation) {
        synchronized (this) {
            this.mRotation = rotation;
        }
    }

    /**
     * Copies the values into the renderer's own array, so the caller may reuse its array. The copy
     * is uploaded on the next frame.
     */
    public synchronized void setLengths(float[] lengths) {
        if (this.lengths.length != NUM_BARS) {
            throw new RuntimeException("Invalid lengths array.");
        }
        System.arraycopy(lengths, 0, this.lengths, 0, lengths.length);
    }

    /**
     * Lets a controller size its lengths array to match the bar count.
     */
    public synchronized int getNumBars() {
        return NUM_BARS;
    }

    /**
     * RGBA components in 0..1. This is the color at the base of each bar.
     */
    public synchronized void setInnerColor(float[] innerColor) {
        if (innerColor.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(innerColor, 0, this.innerColor, 0, innerColor.length);
    }

    /**
     * RGBA color reached at the visible tip of each bar.
     */
    public synchronized void setOuterColor(float[] outerColor) {
        if (outerColor.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(outerColor, 0, this.outerColor, 0, outerColor.length);
    }

    /**
     * Applied through glClearColor at the start of every frame.
     */
    public synchronized void setBackgroundColor(float[] clearColor) {
        if (clearColor.length != 4) {
            throw new RuntimeException("Invalid color array. Must be of length 4.");
        }
        System.arraycopy(clearColor, 0, this.clearColor, 0, clearColor.length);
    }

    /**
     * In view units, where the shorter screen side spans -1..1.
     */
    public void setCenter(float centerX, float centerY) {
        synchronized (this) {
            this.mCenterX = centerX;
            this.mCenterY = centerY;
        }
    }

    /**
     * Also restarts lastTime, the one-second timer used by onDrawFrame.
     */
    public void setEnabled(boolean isEnabled) {
        synchronized (this) {
            this.isEnabled = isEnabled;
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * View units. This shifts every bar outward without changing its length.
     */
    public void setInnerRadius(float radius) {
        synchronized (this) {
            this.mInnerRadius = radius;
        }
    }

}
