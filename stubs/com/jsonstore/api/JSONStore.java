package com.jsonstore.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jsonstore.exceptions.JSONStoreCloseAllException;
import com.jsonstore.exceptions.JSONStoreFileAccessException;
import com.jsonstore.exceptions.JSONStoreInvalidPasswordException;
import com.jsonstore.exceptions.JSONStoreInvalidSchemaException;
import com.jsonstore.exceptions.JSONStoreMigrationException;
import com.jsonstore.exceptions.JSONStoreSchemaMismatchException;
import com.jsonstore.exceptions.JSONStoreTransactionDuringInitException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JSONStore library (not served by any registry): a store of JSON documents kept
 * on the device, one SQLite file per user (&lt;username&gt;.sqlite, not encrypted), with the
 * collections opened in it.
 */
public class JSONStore {
    private static JSONStore instance;
    private final Context context;
    private final Map<String, JSONStoreCollection> collections = new HashMap<>();
    private SQLiteDatabase db;
    private String username;

    private JSONStore(Context context) {
        this.context = context;
    }

    public static synchronized JSONStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new JSONStore(app);
        }
        return instance;
    }

    public synchronized void openCollections(List<JSONStoreCollection> toOpen, JSONStoreInitOptions options)
            throws JSONStoreInvalidSchemaException, JSONStoreFileAccessException, JSONStoreMigrationException,
            JSONStoreCloseAllException, JSONStoreInvalidPasswordException, JSONStoreSchemaMismatchException,
            JSONStoreTransactionDuringInitException {
        String user = options != null ? options.getUsername() : "jsonstore";
        if (db != null && db.inTransaction()) {
            throw new JSONStoreTransactionDuringInitException("A transaction is open");
        }
        if (db == null || !db.isOpen() || !user.equals(username)) {
            if (db != null) {
                db.close();
                collections.clear();
            }
            try {
                // The password in the options is never read, so JSONStoreInvalidPasswordException
                // is never thrown, whereas JSONStore opens a store given a password as an
                // encrypted file and rejects a wrong password.
                db = context.openOrCreateDatabase(user + ".sqlite", Context.MODE_PRIVATE, null);
            } catch (SQLiteException e) {
                throw new JSONStoreFileAccessException("Cannot open the store of " + user, e);
            }
            username = user;
        }
        for (JSONStoreCollection collection : toOpen) {
            collection.open(db);
            collections.put(collection.getName(), collection);
        }
    }

    public JSONStoreCollection getCollectionByName(String name) {
        return collections.get(name);
    }
}
