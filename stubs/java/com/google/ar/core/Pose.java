// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

/** A translation and a unit rotation quaternion (x, y, z, w). */
public class Pose {
    private final float[] t;
    private final float[] q;

    public Pose(float[] translation, float[] rotation) {
        t = translation.clone();
        q = rotation.clone();
    }

    public Pose extractRotation() {
        return new Pose(new float[3], q);
    }

    public float[] getRotationQuaternion() {
        return q.clone();
    }

    /** Column-major 4x4 matrix, as android.opengl.Matrix uses. */
    public void toMatrix(float[] m, int o) {
        float x = q[0], y = q[1], z = q[2], w = q[3];
        m[o] = 1 - 2 * (y * y + z * z);
        m[o + 1] = 2 * (x * y + z * w);
        m[o + 2] = 2 * (x * z - y * w);
        m[o + 3] = 0;
        m[o + 4] = 2 * (x * y - z * w);
        m[o + 5] = 1 - 2 * (x * x + z * z);
        m[o + 6] = 2 * (y * z + x * w);
        m[o + 7] = 0;
        m[o + 8] = 2 * (x * z + y * w);
        m[o + 9] = 2 * (y * z - x * w);
        m[o + 10] = 1 - 2 * (x * x + y * y);
        m[o + 11] = 0;
        m[o + 12] = t[0];
        m[o + 13] = t[1];
        m[o + 14] = t[2];
        m[o + 15] = 1;
    }
}
