// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

/** Neutral white light of middle intensity. */
public class LightEstimate {
    public void getColorCorrection(float[] dest, int offset) {
        dest[offset] = 1f;
        dest[offset + 1] = 1f;
        dest[offset + 2] = 1f;
        dest[offset + 3] = 0.5f;
    }
}
