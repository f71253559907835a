/*
 * Selects which analytics tracker BluenoteApp.getTracker returns.
 */
package com.ralvatec.bluenote;

public enum TrackerId
{
    APP_TRACKER,
    GLOBAL_TRACKER
}
