// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

import java.nio.FloatBuffer;

public class Frame {
    private final Camera camera;
    private final long timestamp;
    private final int rotation;
    private final boolean displayGeometryChanged;

    Frame(Camera camera, long timestamp, int rotation, boolean displayGeometryChanged) {
        this.camera = camera;
        this.timestamp = timestamp;
        this.rotation = rotation;
        this.displayGeometryChanged = displayGeometryChanged;
    }

    /** True for the first frame after the display's rotation or size changed. */
    public boolean hasDisplayGeometryChanged() {
        return displayGeometryChanged;
    }

    /**
     * Maps points of the screen (x, y in -1..1) to the camera image (u, v in 0..1). The image is
     * the sensor's landscape one, so each quarter turn of the display from landscape turns the
     * points a quarter back.
     */
    public void transformCoordinates2d(Coordinates2d from, FloatBuffer input, Coordinates2d to, FloatBuffer output) {
        if (from != Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES || to != Coordinates2d.TEXTURE_NORMALIZED)
            throw new IllegalArgumentException("Unsupported transform " + from + " -> " + to);
        int turns = Math.floorMod(1 - rotation, 4);
        for (int i = 0; i + 1 < input.limit(); i += 2) {
            float u = (input.get(i) + 1f) / 2f;
            float v = (1f - input.get(i + 1)) / 2f;
            for (int t = 0; t < turns; t++) {
                float turned = 1f - u;
                u = v;
                v = turned;
            }
            output.put(i, u);
            output.put(i + 1, v);
        }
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
