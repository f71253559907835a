package com.dropbox.sync.android;

/**
 * Stands in for the Dropbox Sync SDK's DbxAccount: the account linked through DbxAccountManager.
 */
public class DbxAccount {

    final DbxAccountManager manager;

    DbxAccount(DbxAccountManager manager) {
        this.manager = manager;
    }
}
