// Stand-in for ARCore (com.google.ar:core, a device library no registry here serves): only the members the app calls.
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
