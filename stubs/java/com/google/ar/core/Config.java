// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

public class Config {
    public enum AugmentedFaceMode { DISABLED, MESH3D }

    public enum DepthMode { DISABLED, AUTOMATIC, RAW_DEPTH_ONLY }

    private AugmentedFaceMode augmentedFaceMode = AugmentedFaceMode.DISABLED;
    private DepthMode depthMode = DepthMode.DISABLED;

    public Config(Session session) {
    }

    public AugmentedFaceMode getAugmentedFaceMode() {
        return augmentedFaceMode;
    }

    public void setAugmentedFaceMode(AugmentedFaceMode augmentedFaceMode) {
        this.augmentedFaceMode = augmentedFaceMode;
    }

    public DepthMode getDepthMode() {
        return depthMode;
    }

    public void setDepthMode(DepthMode depthMode) {
        this.depthMode = depthMode;
    }
}
