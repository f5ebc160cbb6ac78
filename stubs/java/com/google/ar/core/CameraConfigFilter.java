// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

public class CameraConfigFilter {
    private CameraConfig.FacingDirection facingDirection;

    public CameraConfigFilter(Session session) {
    }

    public CameraConfig.FacingDirection getFacingDirection() {
        return facingDirection;
    }

    public void setFacingDirection(CameraConfig.FacingDirection facingDirection) {
        this.facingDirection = facingDirection;
    }
}
