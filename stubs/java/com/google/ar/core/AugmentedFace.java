// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

/** A face 40 cm in front of the camera whose head turns slowly from side to side, frame by frame. */
public class AugmentedFace implements Trackable {
    public enum RegionType { NOSE_TIP }

    private final Pose center;

    AugmentedFace(long frame) {
        double half = Math.toRadians(20 * Math.sin(frame / 15.0)) / 2;
        center = new Pose(new float[] {0f, 0f, -0.4f}, new float[] {0f, (float) Math.sin(half), 0f, (float) Math.cos(half)});
    }

    public Pose getCenterPose() {
        return center;
    }

    public Pose getRegionPose(RegionType region) {
        return new Pose(new float[] {0f, -0.01f, -0.34f}, center.getRotationQuaternion());
    }

    @Override
    public TrackingState getTrackingState() {
        return TrackingState.TRACKING;
    }
}
