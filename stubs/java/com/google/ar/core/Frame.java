// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

public class Frame {
    private final Camera camera;
    private final long timestamp;

    Frame(Camera camera, long timestamp) {
        this.camera = camera;
        this.timestamp = timestamp;
    }

    public Camera getCamera() {
        return camera;
    }

    public LightEstimate getLightEstimate() {
        return new LightEstimate();
    }

    /** Nanoseconds of the camera image; 0 until the camera has given one. */
    public long getTimestamp() {
        return timestamp;
    }
}
