/*
 * Draws a cube with one colour per face using OpenGL ES 1.x and animates a roll. roll stores the
 * target face and a start time from the UI thread. Each frame on the GL thread turns the elapsed
 * time into a remaining spin and adds it to the rotation that brings that face to the viewer. The
 * spin falls off quadratically over ROLL_TIME and reaches zero exactly then, so the cube settles
 * on the chosen face.
 */
package com.velrevo.dice;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DiceRenderer implements GLSurfaceView.Renderer {

    // full turns the die tumbles in one roll (set from dice_round)
    public static float mInitialRotation = 2f;
    public static final long ROLL_TIME = 2000;

    // faces 1 to 6: front, top, right, left, bottom, back (opposite faces add up to 7)
    private static final float[] VERTICES = {
            -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1,
            -1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1,
            1, -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1,
            -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1,
            -1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1,
            1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1
    };

    private static final float[][] FACE_COLORS = {
            {1f, 0f, 0f, 1f},
            {0f, 0.6f, 0f, 1f},
            {0f, 0f, 1f, 1f},
            {1f, 0.8f, 0f, 1f},
            {0.6f, 0f, 0.6f, 1f},
            {0f, 0.7f, 0.7f, 1f}
    };

    // rotation about X and about Y that turns each face towards the viewer
    private static final float[] REST_X = {0, 90, 0, 0, -90, 0};
    private static final float[] REST_Y = {0, 0, -90, 90, 0, 180};

    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;
    /**
     * These fields are volatile because roll writes them on the UI thread while onDrawFrame reads
     * them on the GL thread. face must stay between 1 and 6, since it indexes REST_X and REST_Y.
     */
    private volatile int face = 1;
    /**
     * With startTime 0, the elapsed time is the whole uptime, so before the first roll the cube
     * rests on face 1 with no spin.
     */
    private volatile long startTime = 0;

    public DiceRenderer() {
        // GL10 pointer calls need direct buffers in native byte order. At 4 bytes per float, the
        // 72 floats take 288 bytes, and position(0) rewinds after put so drawing reads from the
        // start.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);

        // One RGBA colour per vertex for 24 vertices (6 faces of 4). i / 4 gives the face, so
        // vertices 4 to 7 all take FACE_COLORS[1] and each face is one flat colour.
        float[] colors = new float[24 * 4];
        for (int i = 0; i < 24; i++) {
            System.arraycopy(FACE_COLORS[i / 4], 0, colors, i * 4, 4);
        }
        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colors).position(0);
    }

    /*
     * To start a roll that comes to rest on the given face (1 to 6) */
    public void roll(int face) {
        this.face = face;
        this.startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A 45-degree field of view at the surface's aspect ratio. The near and far planes, at 1
        // and 100, enclose the cube, which is drawn 6 units away.
        GLU.gluPerspective(gl, 45f, (float) width / height, 1f, 100f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // left runs from 1 at the start of a roll to 0 at ROLL_TIME and stays 0 after that. With
        // the default 2 turns, spin is 720 degrees at 0 ms, and at 1000 ms left is 0.5, so spin is
        // 0.25 × 2 × 360 = 180.
        float left = 1f - Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ROLL_TIME);
        float spin = left * left * mInitialRotation * 360f;

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, 0f, -6f);
        // The same spin is added about both axes, so once spin is 0 only the rest angles for the
        // face remain.
        gl.glRotatef(REST_X[face - 1] + spin, 1f, 0f, 0f);
        gl.glRotatef(REST_Y[face - 1] + spin, 0f, 1f, 0f);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        for (int i = 0; i < 6; i++) {
            // Each face is drawn as a 4-vertex fan (two triangles) starting at vertex i * 4.
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, i * 4, 4);
        }
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
