/*
 * Renders one device's video view through the native agent on GLSurfaceView's render thread,
 * passing the device id with every native call. The surface size goes to native InitDeviceView in
 * onSurfaceChanged before onDrawFrame steps the view. Zoom and pan are static, so every instance
 * draws with whatever zoom() last stored; clear() makes the next frame a plain black clear instead
 * of a native render.
 */
package com.base.avplayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;
import com.base.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DeviecesGLRenderer implements GLSurfaceView.Renderer {
    private static final Log LOG = Log.Companion.getLog();
    private static float zoom_ratio = 1.f;
    private static float translationX = 0.f;
    private static float translationY = 0.f;
    private String deviceId;
    /**
     * Volatile because clear() can run on a thread other than the GL thread that reads and resets
     * this flag.
     */
    private volatile boolean clearRequested = false;

    public DeviecesGLRenderer(String deviceId) {
        this.deviceId = deviceId;
    }

    public void onDrawFrame(GL10 gl) {
        if (clearRequested) {
            // Reset before clearing so exactly one frame is blanked; the next frame goes back to
            // native rendering.
            clearRequested = false;
            GLES20.glClearColor(0,0,0,0);// black
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        NativeAgent.getInstance().StepViewGlRender(deviceId,zoom_ratio, translationX, translationY);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeAgent.getInstance().InitDeviceView(deviceId,width, height);
        gl.glViewport(0, 0, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0,0,0,0);// black
    }

    public static void zoom(float zoom_r, float dx, float dy) {
        zoom_ratio = zoom_r;
        translationX = dx;
        translationY = dy;
    }

    public void clear() {
       clearRequested = true;
    }
}
