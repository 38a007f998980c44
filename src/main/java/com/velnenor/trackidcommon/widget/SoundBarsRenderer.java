package com.velnenor.trackidcommon.widget;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.velnenor.trackidcommon.util.Log;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer class which does all the work on setting properties or responding to callbacks
 * from the GLSurfaceView.
 */
public class SoundBarsRenderer implements GLSurfaceView.Renderer {
    /** Width of a single bar. */
    private static final float BAR_WIDTH = 0.07f;

    /** Number of bars around the circle. */
    private static final int NUM_BARS = 80;

    /**
     * The width constant must equal BAR_WIDTH. vLength is the bar's length in quad units (0 to 1),
     * so a length of 0 still draws a dot of 0.07 and a length of 1 gives 0.07 + 0.93 = 1.0.
     * Raising NUM_BARS grows uLength, which must fit the vertex uniform limit of at least 128
     * vectors in ES 2.0.
     */
    private static final String VERTEX_SHADER = "#version 100\n" +
            "const float width = 0.07;\n" +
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
            "   gl_Position = uTransform * vec4(aPosition + aDirection*uInnerRadius, 0.0, 1.0);\n"
            +
            "   vCoord = aCoord;\n" +
            "   vLength = width + (1.0-width)*clamp(uLength[int(aInstanceId)], 0.0, 1.0);\n" +
            "}\n";

    /**
     * Draws a capsule: pixels farther than halfwidth (BAR_WIDTH / 2) from the clamped centre line
     * are discarded. This also cuts every pixel above vLength, so one fixed quad can show any bar
     * length. The colour goes from inner to outer along the visible part.
     */
    private static final String FRAGMENT_SHADER = "#version 100\n" +
            "precision highp float;\n" +
            "const float halfwidth = 0.035;\n" +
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

    /**
     * Scale from bar coordinate space (height 1) to view space, so a full bar is 0.3 view units
     * long.
     */
    private static final float FULL_LENGTH = 0.3f;

    /**
     * Slots in bufferObjects. Every index must stay below NUM_BUFFERS.
     */
    private static final int BUFFER_ELEMENTS = 0;

    private static final int BUFFER_POSITIONS = 1;

    private static final int BUFFER_COORDS = 2;

    private static final int BUFFER_INSTANCE = 3;

    private static final int BUFFER_DIRECTIONS = 4;

    private static final int NUM_BUFFERS = 5;

    /** Number of bytes per float. */
    private static final int BYTES_PER_FLOAT = 4;

    /** Number of bytes per short. */
    private static final int BYTES_PER_SHORT = 2;

    /** The OpenGL ID of the shader program. */
    private int program;

    /** Index for the position attribute variable. */
    private int positionAttribIndex;

    /** Index for the coordinate attribute variable. */
    private int coordAttribIndex;

    /** Index for the instance ID attribute variable. */
    private int instanceIdAttribIndex;

    /** Index for the rotation direction attribute variable. */
    private int directionAttribIndex;

    /** Index for the uniform variable that holds the transform matrix. */
    private int transformUniformIndex;

    /** Index for the uniform variable that holds the bar lengths. */
    private int lengthUniformIndex;

    /** Index for the uniform variable that represents the inner/lower color. */
    private int innerColorUniformIndex;

    /** Index for the uniform variable that represents the outer/upper color. */
    private int outerColorUniformIndex;

    /** Index for the uniform variable that represents the inner radius. */
    private int innerRadiusUniformIndex;

    /** The view matrix. */
    private float[] viewMatrix = new float[16];

    /** The transform matrix used to transform the bars when rendering. */
    private float[] transform = new float[16];

    /** Associated SoundEffectController. Methods will be called by the GL thread. */
    private SoundBarsSurface.SoundEffectController controller;

    /** Time (in milliseconds) when beginning rendering. */
    private long lastTime;

    /** The OpenGL buffer object IDs. */
    private int[] bufferObjects;

    /** The rotation of the effect in degrees. */
    private float rotation = 0;

    /** X center of the effect in [-1,1] view space. */
    private float centerX = 0;

    /** Y center of the effect in [-1,1] view space. */
    private float centerY = 0;

    /** The radius of the inner circle in view coordinates. */
    private float innerRadius = 0.5f;

    /** The current rendering bar lengths. Valid lengths are in range [0,1]. */
    private float[] lengths = new float[NUM_BARS];

    /** The current inner color. */
    private float[] innerColor = new float[] { 0.0f, 0.5f, 0.0f, 1.0f };

    /** The current outer color. */
    private float[] outerColor = new float[] { 0.3f, 1.0f, 0.3f, 1.0f };

    /** The color to clear with at the start of every frame. */
    private float[] clearColor = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };

    /**
     * Whether the effect should be enabled (visible) or not.
     */
    private boolean isEnabled = false;

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // The effect state is read under the lock, but the controller runs without it, so setters
        // called from other threads are not blocked while it works.
        SoundBarsSurface.SoundEffectController c = null;
        synchronized (this) {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // A disabled frame still clears, so it shows only the background colour.
            if (!isEnabled) {
                return;
            }
            c = controller;
        }
        if (c != null) {
            c.onNextFrame(this);
        }
        synchronized (this) {
            // Transformation
            Matrix.translateM(transform, 0, viewMatrix, 0, centerX, centerY, 0);
            // Matrix.rotateM turns counterclockwise for positive angles, so the negation makes
            // positive degrees turn clockwise about the effect centre.
            Matrix.rotateM(transform, 0, -rotation, 0.0f, 0.0f, 1.0f);

            GLES20.glUniformMatrix4fv(transformUniformIndex, 1, false, transform, 0);

            // Lengths
            GLES20.glUniform1fv(lengthUniformIndex, NUM_BARS, lengths, 0);

            // Colors
            GLES20.glUniform4fv(innerColorUniformIndex, 1, innerColor, 0);
            GLES20.glUniform4fv(outerColorUniformIndex, 1, outerColor, 0);

            // Inner radius
            GLES20.glUniform1f(innerRadiusUniformIndex, innerRadius);

            // Draw
            int numIndices = 3 * 2 * NUM_BARS;
            // There is no GLES20.glDrawElementsInstanced function, so all bars are stored in
            // the buffers and drawn with a single call.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, numIndices, GLES20.GL_UNSIGNED_SHORT, 0);

            // Advance the timer by whole seconds
            long now = System.currentTimeMillis();
            if (now - lastTime >= 1000) {
                lastTime += 1000;
            }
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Widens the shorter-to-longer axis so [-1,1] fits the short side. For example, 1080x1920
        // gives extraX = 1 and extraY ≈ 1.78.
        float extraX = Math.max(1.0f, width / (float) height);
        float extraY = Math.max(1.0f, height / (float) width);
        // Adjust view matrix so that we see a square space of [-1,1]x[-1,1] on CENTER.
        Matrix.orthoM(viewMatrix, 0, -extraX, extraX, -extraY, extraY, 0, 1f);
    }

    /**
     * Runs for every new GL context. The program, attribute bindings and buffers from an earlier
     * context are not valid there, so all of them are rebuilt.
     */
    @Override
    public synchronized void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Create GL program
        program = createShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        // Get the shader variable indices
        positionAttribIndex = GLES20.glGetAttribLocation(program, "aPosition");
        checkGlError("glGetAttribLocation aPosition");
        coordAttribIndex = GLES20.glGetAttribLocation(program, "aCoord");
        checkGlError("glGetAttribLocation aCoord");
        instanceIdAttribIndex = GLES20.glGetAttribLocation(program, "aInstanceId");
        checkGlError("glGetAttribLocation aInstanceId");
        directionAttribIndex = GLES20.glGetAttribLocation(program, "aDirection");
        checkGlError("glGetAttribLocation aDirection");
        transformUniformIndex = GLES20.glGetUniformLocation(program, "uTransform");
        checkGlError("glGetUniformLocation uTransform");
        lengthUniformIndex = GLES20.glGetUniformLocation(program, "uLength");
        checkGlError("glGetUniformLocation uLength");
        innerColorUniformIndex = GLES20.glGetUniformLocation(program, "uInnerColor");
        checkGlError("glGetUniformLocation uInnerColor");
        outerColorUniformIndex = GLES20.glGetUniformLocation(program, "uOuterColor");
        checkGlError("glGetUniformLocation uOuterColor");
        innerRadiusUniformIndex = GLES20.glGetUniformLocation(program, "uInnerRadius");
        checkGlError("glGetUniformLocation uInnerRadius");

        // Create the vertices for a single bar
        final float left = -0.010500001f;
        final float right = 0.010500001f;
        final float bottom = 0;
        final float top = FULL_LENGTH;
        // left and right are ±0.5 * BAR_WIDTH * FULL_LENGTH = ±0.0105 and top is FULL_LENGTH. This
        // keeps the quad's aspect equal to the coordinate space's, so the capsule ends stay round.
        // Only the first 8 floats (bar 0) are filled here.
        float[] singleCoordsRatio = new float[2 * 4 * NUM_BARS];
        singleCoordsRatio[0] = left;
        singleCoordsRatio[1] = bottom;
        singleCoordsRatio[2] = right;
        singleCoordsRatio[3] = bottom;
        singleCoordsRatio[4] = left;
        singleCoordsRatio[5] = top;
        singleCoordsRatio[6] = right;
        singleCoordsRatio[7] = top;
        float[] singleDirRatio = new float[2 * 4 * NUM_BARS];
        // Bar 0 points straight up, so its outward direction is (0,1).
        for (int i = 0; i < 4; ++i) {
            singleDirRatio[2 * i + 0] = 0;
            singleDirRatio[2 * i + 1] = 1;
        }

        // Rotate the vertices and directions to make all the bars
        for (int i = 1; i < NUM_BARS; ++i) {
            // Angle of bar i. For example, bar 20 of 80 sits at π/2 (90°).
            float rotation = (float) (2 * i * Math.PI / NUM_BARS);
            float cosRot = (float) Math.cos(rotation);
            float sinRot = (float) Math.sin(rotation);
            for (int j = 0; j < 4; ++j) {
                float x = singleCoordsRatio[2 * j + 0];
                float y = singleCoordsRatio[2 * j + 1];
                // Rotates clockwise by the angle. The direction (sin, cos) is (0,1) rotated the
                // same way, so uInnerRadius pushes each bar outward along its own axis.
                singleCoordsRatio[8 * i + 2 * j + 0] = x * cosRot + y * sinRot;
                singleCoordsRatio[8 * i + 2 * j + 1] = y * cosRot - x * sinRot;
                singleDirRatio[8 * i + 2 * j + 0] = sinRot;
                singleDirRatio[8 * i + 2 * j + 1] = cosRot;
            }
        }

        // Vertex coordinates
        float[] coords = new float[2 * 4 * NUM_BARS];
        // Every bar uses the same unscaled coordinates. x spans ±BAR_WIDTH/2 and y spans 0 to 1,
        // which matches the constants in the shaders.
        for (int i = 0; i < NUM_BARS; ++i) {
            coords[2 * 4 * i + 2 * 0 + 0] = -0.5f * BAR_WIDTH;
            coords[2 * 4 * i + 2 * 0 + 1] = 0;
            coords[2 * 4 * i + 2 * 1 + 0] = 0.5f * BAR_WIDTH;
            coords[2 * 4 * i + 2 * 1 + 1] = 0;
            coords[2 * 4 * i + 2 * 2 + 0] = -0.5f * BAR_WIDTH;
            coords[2 * 4 * i + 2 * 2 + 1] = 1;
            coords[2 * 4 * i + 2 * 3 + 0] = 0.5f * BAR_WIDTH;
            coords[2 * 4 * i + 2 * 3 + 1] = 1;
        }

        // Instance IDs
        float[] instanceNumbers = new float[4 * NUM_BARS];
        // All 4 vertices of bar i carry i, so the shader reads uLength[i] for that bar.
        for (int i = 0; i < NUM_BARS; ++i) {
            for (int j = 0; j < 4; ++j) {
                instanceNumbers[4 * i + j] = i;
            }
        }

        // Element indices
        short[] elements = new short[3 * 2 * NUM_BARS];
        // Bar i uses triangles (4i, 4i+1, 4i+2) and (4i+1, 4i+2, 4i+3). The largest index is 4 *
        // NUM_BARS - 1 = 319, which must stay within unsigned short.
        for (int i = 0; i < NUM_BARS; ++i) {
            for (int j = 0; j < 2; ++j) {
                for (int k = 0; k < 3; ++k) {
                    elements[3 * 2 * i + 3 * j + k] = (short) (4 * i + j + k);
                }
            }
        }

        // Buffer coordinates, create buffers and bind data
        bufferObjects = new int[NUM_BUFFERS];
        // Each array is uploaded once with STATIC_DRAW. Per frame only the uniforms change.
        GLES20.glGenBuffers(NUM_BUFFERS, bufferObjects, 0);
        checkGlError("glGenBuffers");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_POSITIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                singleCoordsRatio.length * BYTES_PER_FLOAT, FloatBuffer.wrap(singleCoordsRatio),
                GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_DIRECTIONS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER,
                singleDirRatio.length * BYTES_PER_FLOAT, FloatBuffer.wrap(singleDirRatio),
                GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_COORDS]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, coords.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(coords), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_INSTANCE]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, instanceNumbers.length * BYTES_PER_FLOAT,
                FloatBuffer.wrap(instanceNumbers), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferObjects[BUFFER_ELEMENTS]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, elements.length * BYTES_PER_SHORT,
                ShortBuffer.wrap(elements), GLES20.GL_STATIC_DRAW);
        checkGlError("glBufferData");

        // Connect coordinate vectors to buffer objects
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");

        // The attribute pointers capture whichever buffer is bound at the time of each call. They
        // are set only once, so nothing else may change them between frames.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_POSITIONS]);
        GLES20.glVertexAttribPointer(positionAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(positionAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_DIRECTIONS]);
        GLES20.glVertexAttribPointer(directionAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(directionAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_COORDS]);
        GLES20.glVertexAttribPointer(coordAttribIndex, 2, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(coordAttribIndex);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferObjects[BUFFER_INSTANCE]);
        GLES20.glVertexAttribPointer(instanceIdAttribIndex, 1, GLES20.GL_FLOAT, false, 0, 0);
        checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(instanceIdAttribIndex);

        // glDrawElements with offset 0 reads from this binding, so it must stay bound.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferObjects[BUFFER_ELEMENTS]);

        // Update common GL settings
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The two triangles of each quad have opposite winding, so face culling would drop half of
        // every bar.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Keeps the previous enabled state across context loss and resets the timer.
        setEnabled(isEnabled);
    }

    /**
     * Create an OpenGL shader program from a vertex and fragment shader.
     *
     * @param vs Vertex shader source.
     * @param fs Fragment shader source.
     *
     * @return The created program, or 0 if creation fails.
     */
    private int createShaderProgram(String vs, String fs) {
        // A compile failure is only logged. Linking then fails and 0 is returned.
        int[] compiled = new int[1];

        // Create vertex shader object
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

        // Load the vertex source code into the shader object
        GLES20.glShaderSource(vertexShader, vs);

        // Compile the vertex shader
        GLES20.glCompileShader(vertexShader);

        // Check if vertex compilation was successful
        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("Could not compile vertex shader:");
            Log.e(GLES20.glGetShaderInfoLog(vertexShader));
        }

        // Create fragment shader object
        int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

        // Load the fragment source code into the shader object
        GLES20.glShaderSource(fragmentShader, fs);

        // Compile the fragment shader
        GLES20.glCompileShader(fragmentShader);

        // Check if fragment compilation was successful
        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("Could not compile fragment shader:");
            Log.e(GLES20.glGetShaderInfoLog(fragmentShader));
        }

        // Create program object
        int program = GLES20.glCreateProgram();

        if (program != 0) {
            // Attach the vertex and fragment shaders to the program
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");

            // Link the program
            GLES20.glLinkProgram(program);

            // Check whether linking was successful
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            // GL_TRUE is 1.
            if (linked[0] != 1) {
                Log.e("Could not link shader program: ");
                Log.e(GLES20.glGetProgramInfoLog(program));
                program = 0;
            }
        }
        return program;
    }

    /**
     * Print OpenGL error messages to logcat.
     *
     * @param op Where the call was made that caused an error.
     */
    private void checkGlError(String op) {
        int error;
        // Several error flags can be queued, so the loop drains all of them.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(op + ": glError " + error);
        }
    }

    /**
     * Set the SoundEffectController that will be called before every render iteration.
     *
     * @param c The controller.
     */
    public synchronized void setController(SoundBarsSurface.SoundEffectController c) {
        // onInit runs on the caller's thread while this renderer's lock is held.
        this.controller = c;
        if (c != null) {
            c.onInit(this);
        }
    }

    /**
     * Sets the rotation for the effect.
     *
     * @param rotation Rotation in degrees.
     */
    public synchronized void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Set the lengths of all bars. Only the length values can be set, all other settings cannot
     * be modified.
     *
     * @param lengths Array of length values, one length value per bar. Each value must be in the
     * range [0,1] and there must be no more values than bars specified by
     * <code>NUM_BARS</code>.
     */
    public synchronized void setLengths(float[] lengths) {
        // A longer array throws from arraycopy. A shorter array updates only the first bars, and
        // the rest keep their previous lengths. Values outside [0,1] are clamped in the shader.
        if (this.lengths.length != NUM_BARS) {
            throw new RuntimeException("Invalid lengths array.");
        }
        System.arraycopy(lengths, 0, this.lengths, 0, lengths.length);
    }

    /**
     * Get the number of bars used when rendering.
     *
     * @return The number of bars.
     */
    public synchronized int getNumBars() {
        return SoundBarsRenderer.NUM_BARS;
    }

    /**
     * Set the inner color (the color at length 0).
     *
     * @param color The new color, in the form of a float[4] with elements in [RGBA] order. All
     * values should be in the range [0,1].
     *
     * @throws RuntimeException if the color array is not of length 4.
     */
    public synchronized void setInnerColor(float[] color) {
        // The array is copied, so the caller may reuse it.
        if (color.length != 4) {
            throw new RuntimeException(
                    "Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, innerColor, 0, color.length);
    }

    /**
     * Set the outer color (the color at length 1).
     *
     * @param color The new color, in the form of a float[4] with elements in [RGBA] order. All
     * values should be in the range [0,1].
     *
     * @throws RuntimeException if the color array is not of length 4.
     */
    public synchronized void setOuterColor(float[] color) {
        if (color.length != 4) {
            throw new RuntimeException(
                    "Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, outerColor, 0, color.length);
    }

    /**
     * Set the background color.
     *
     * @param color The new color, in the form of a float[4] with elements in [RGBA] order. All
     * values should be in the range [0,1].
     *
     * @throws RuntimeException if the color array is not of length 4.
     */
    public synchronized void setBackgroundColor(float[] color) {
        if (color.length != 4) {
            throw new RuntimeException(
                    "Invalid color array. Must be of length 4.");
        }
        System.arraycopy(color, 0, clearColor, 0, color.length);
    }

    /**
     * Set the center position of the effect in [-1,1] view coordinates.
     *
     * @param x X-value of the center.
     * @param y Y-value of the center.
     */
    public synchronized void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    /**
     * Sets whether the effect should be enabled or not. When enabled the effect is drawn.
     * This also resets the internal timer.
     *
     * @param enable True if the effect should be enabled, false if it should be disabled.
     */
    public synchronized void setEnabled(boolean enable) {
        isEnabled = enable;
        // Restarts the timer from now whether the effect is enabled or disabled.
        lastTime = System.currentTimeMillis();
    }

    /**
     * Set the inner radius in view coordinates. The outer radius is set implicitly when setting
     * the lengths of the bars. The full length of the bars is currently fixed at 0.3.
     *
     * @param radius The inner circle radius.
     */
    public synchronized void setInnerRadius(float radius) {
        innerRadius = radius;
    }
}
