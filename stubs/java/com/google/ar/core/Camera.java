// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

import android.opengl.Matrix;

/** A camera at the origin looking down -z, with a 60 degree vertical field of view. */
public class Camera {
    private final TrackingState trackingState;
    private final float aspect;

    Camera(TrackingState trackingState, float aspect) {
        this.trackingState = trackingState;
        this.aspect = aspect;
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        Matrix.perspectiveM(dest, offset, 60f, aspect, near, far);
    }

    public void getViewMatrix(float[] dest, int offset) {
        Matrix.setIdentityM(dest, offset);
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }
}
