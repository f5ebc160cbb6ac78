// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

public class CameraConfig {
    public enum FacingDirection { BACK, FRONT }

    private final FacingDirection facingDirection;

    CameraConfig(FacingDirection facingDirection) {
        this.facingDirection = facingDirection;
    }

    public FacingDirection getFacingDirection() {
        return facingDirection;
    }
}
