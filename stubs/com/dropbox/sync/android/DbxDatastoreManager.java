package com.dropbox.sync.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Dropbox Sync SDK's DbxDatastoreManager. The local datastore is a file in the
 * app's files directory; the account's datastore, standing for the Dropbox server, is a file in
 * the directory named by the system property "dropbox.store.dir" (default: the files directory),
 * so app instances given the same directory share it.
 */
public class DbxDatastoreManager {

    private final File file;
    /** The manager of the linked account, null for the local manager. */
    private final DbxAccountManager accountManager;
    private final List<DbxDatastore> opened = new ArrayList<>();

    private DbxDatastoreManager(File file, DbxAccountManager accountManager) {
        this.file = file;
        this.accountManager = accountManager;
    }

    public static DbxDatastoreManager localManager(DbxAccountManager accountManager) {
        return new DbxDatastoreManager(new File(accountManager.context.getFilesDir(), "dropbox-local.json"), null);
    }

    public static DbxDatastoreManager forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (!account.manager.hasLinkedAccount()) throw new DbxException.Unauthorized("Account is not linked");
        String dir = System.getProperty("dropbox.store.dir", account.manager.context.getFilesDir().getPath());
        return new DbxDatastoreManager(new File(dir, "dropbox-account.json"), account.manager);
    }

    public boolean isLocal() {
        return accountManager == null;
    }

    public DbxDatastore openDefaultDatastore() throws DbxException {
        file.getParentFile().mkdirs();
        DbxDatastore datastore = new DbxDatastore(file, accountManager);
        opened.add(datastore);
        return datastore;
    }

    /** Copies the local records into the account's datastore and empties the local one. */
    public void migrateToAccount(DbxAccount account) throws DbxException {
        DbxDatastore from = new DbxDatastore(file, null);
        DbxDatastore to = forAccount(account).openDefaultDatastore();
        for (DbxTable table : from.tables.values()) {
            for (DbxRecord record : table.query()) {
                DbxRecord copy = to.getTable(table.id).getOrInsert(record.id, record);
                for (Map.Entry<String, Object> field : record.values.entrySet()) copy.put(field.getKey(), field.getValue());
            }
        }
        to.sync();
        to.close();
        from.close();
        file.delete();
    }

    public void shutDown() {
        for (DbxDatastore datastore : opened) datastore.close();
        opened.clear();
    }
}
