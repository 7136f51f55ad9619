package net.mellalor.sdk;

/**
 * Marker of the activity listeners SdkActivity dispatches to.
 */
public interface ISdkActivityListener {
}
