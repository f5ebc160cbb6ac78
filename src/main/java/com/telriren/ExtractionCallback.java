package com.telriren;

/** Listener that PluginLoader.extract receives from the caller that asked for the extraction. */
public interface ExtractionCallback {
}
