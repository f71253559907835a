package com.ralvatec.bluenote;

/**
 * Holds a local note's row id and its creation and last update times in milliseconds.
 */
class SyncRecord {

    final BluenoteApp app;

    long rowId;

    long timeCreated;

    long timeLastUpdated;

    /**
     * All three fields start at 0 until a caller sets them.
     */
    SyncRecord(BluenoteApp app)
    {
        this.app = app;
    }
}
