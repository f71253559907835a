package com.dropbox.sync.android;

/**
 * Stands in for the Dropbox Sync SDK's DbxException (not served by any registry): a failed
 * datastore operation; Unauthorized when the account is not linked.
 */
public class DbxException extends Exception {

    DbxException(String message) {
        super(message);
    }

    public static class Unauthorized extends DbxException {
        Unauthorized(String message) {
            super(message);
        }
    }
}
