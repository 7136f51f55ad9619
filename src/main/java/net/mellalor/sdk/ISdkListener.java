package net.mellalor.sdk;

/**
 * Marker of the app-level listeners SDK dispatches to.
 */
public interface ISdkListener {
}
