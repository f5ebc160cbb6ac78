// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The camera has a front and a back configuration; depth needs the back one. Once resumed, each
 * update gives a new frame, and with augmented faces on the front camera one face is tracked.
 */
public class Session {
    public enum Feature { FRONT_CAMERA }

    private final Context context;
    private CameraConfig cameraConfig = new CameraConfig(CameraConfig.FacingDirection.BACK);
    private Config config;
    private boolean resumed;
    private boolean closed;
    private int width = 1;
    private int height = 1;
    private int rotation;
    private boolean displayGeometryChanged;
    private long frames;
    private AugmentedFace face;

    public Session(Context context, Set<Feature> features) {
        this.context = context;
        this.config = new Config(this);
    }

    public List<CameraConfig> getSupportedCameraConfigs(CameraConfigFilter filter) {
        check();
        List<CameraConfig> list = new ArrayList<>();
        for (CameraConfig.FacingDirection d : CameraConfig.FacingDirection.values())
            if (filter.getFacingDirection() == null || filter.getFacingDirection() == d) list.add(new CameraConfig(d));
        return list;
    }

    public void setCameraConfig(CameraConfig cameraConfig) {
        check();
        this.cameraConfig = cameraConfig;
    }

    public boolean isDepthModeSupported(Config.DepthMode mode) {
        return mode == Config.DepthMode.DISABLED || cameraConfig.getFacingDirection() == CameraConfig.FacingDirection.BACK;
    }

    public void configure(Config config) {
        check();
        this.config = config;
    }

    public void setDisplayGeometry(int rotation, int width, int height) {
        displayGeometryChanged |= rotation != this.rotation || Math.max(width, 1) != this.width || Math.max(height, 1) != this.height;
        this.rotation = rotation;
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
    }

    /** Needs the camera permission, as the camera opens here. */
    public void resume() throws CameraNotAvailableException {
        check();
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Camera permission is not granted");
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void close() {
        resumed = false;
        closed = true;
    }

    public void setCameraTextureName(int textureName) {
        check();
    }

    public Frame update() throws CameraNotAvailableException {
        check();
        if (!resumed) throw new IllegalStateException("Session is paused");
        frames++;
        boolean faces = config.getAugmentedFaceMode() == Config.AugmentedFaceMode.MESH3D
                && cameraConfig.getFacingDirection() == CameraConfig.FacingDirection.FRONT;
        face = faces ? new AugmentedFace(frames) : null;
        boolean changed = displayGeometryChanged || frames == 1;
        displayGeometryChanged = false;
        return new Frame(new Camera(TrackingState.TRACKING, (float) width / height), frames * 33_333_333L, rotation, changed);
    }

    @SuppressWarnings("unchecked")
    public <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        check();
        if (face != null && type.isInstance(face)) return (Collection<T>) Collections.singletonList(face);
        return Collections.emptyList();
    }

    private void check() {
        if (closed) throw new IllegalStateException("Session is closed");
    }
}
