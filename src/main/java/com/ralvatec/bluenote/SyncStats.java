package com.ralvatec.bluenote;

/**
 * Holds start, end and elapsed times in milliseconds for one sync.
 */
class SyncStats {

    final BluenoteApp app;

    long startTime;

    long endTime;

    long elapsed;

    SyncStats(BluenoteApp app)
    {
        this.app = app;
    }
}
