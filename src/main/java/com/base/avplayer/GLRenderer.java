/*
 * Drives the native view renderer for a device type chosen from the device id when the renderer is
 * built. onSurfaceChanged passes that type and the surface size to native InitView, and each
 * onDrawFrame steps the native view with the current zoom and pan. zoom() can be called from any
 * thread and stores those values in static fields that all instances share, guarded by the class
 * lock.
 */
package com.base.avplayer;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.base.jninative.NativeAgent;
import com.base.utils.FGI;
import com.base.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
    private static final Log LOG = Log.Companion.getLog();
    private static float zoom_ratio = 1.f;
    private static float translationX = 0.f;
    private static float translationY = 0.f;
    private int deviceType = 1;

    /**
     * Later checks override earlier ones, so P70 wins over DB20, which wins over DB30 or Pt180H.
     * An id that matches none keeps type 1. For example, an id accepted by both isDB20Device and
     * isP70Device ends with type 0.
     */
    public GLRenderer(String deviceId) {
        if (FGI.INSTANCE.isDB30Device(deviceId)) {
            deviceType = 3;
        }else if(FGI.INSTANCE.isPt180HDevice(deviceId)){
            deviceType = 1;
        }
        if (FGI.INSTANCE.isDB20Device(deviceId)) {
            deviceType = 2;
        }
        if (FGI.INSTANCE.isP70Device(deviceId)) {
            deviceType = 0;
        }
    }

    public void onDrawFrame(GL10 gl) {
        float z, x, y;
        // All three values are copied under the same lock zoom() holds, so a frame never pairs a
        // new ratio with an old offset.
        synchronized (GLRenderer.class) {
            z = zoom_ratio;
            x = translationX;
            y = translationY;
        }
        NativeAgent.getInstance().StepView(z, x, y);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NativeAgent.getInstance().InitView(deviceType, width, height);
        gl.glViewport(0, 0, width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0,0,0,0);// black
    }

    public static void zoom(float zoom_r, float dx, float dy) {
        synchronized (GLRenderer.class) {
            zoom_ratio = zoom_r;
            translationX = dx;
            translationY = dy;
        }
        LOG.e("ddddd==" + zoom_r);
    }
}
