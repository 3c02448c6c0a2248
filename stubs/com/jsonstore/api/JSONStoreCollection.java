package com.jsonstore.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jsonstore.database.SearchFieldType;
import com.jsonstore.exceptions.JSONStoreAddException;
import com.jsonstore.exceptions.JSONStoreDatabaseClosedException;
import com.jsonstore.exceptions.JSONStoreInvalidSchemaException;
import com.jsonstore.exceptions.JSONStoreSchemaMismatchException;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the JSONStore library (not served by any registry): a collection of JSON documents,
 * one table of the user's SQLite store, with a column per search field beside the document.
 */
public class JSONStoreCollection {
    private static final String NAME = "[A-Za-z][A-Za-z0-9_]*";
    private final String name;
    private final Map<String, SearchFieldType> searchFields = new LinkedHashMap<>();
    private SQLiteDatabase db;

    public JSONStoreCollection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSearchField(String field, SearchFieldType type) {
        searchFields.put(field, type);
    }

    /** Creates the collection's table, or checks that the one there has the same search fields. */
    void open(SQLiteDatabase database) throws JSONStoreInvalidSchemaException, JSONStoreSchemaMismatchException {
        if (name == null || !name.matches(NAME)) {
            throw new JSONStoreInvalidSchemaException("Invalid collection name: " + name);
        }
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY AUTOINCREMENT, _json TEXT NOT NULL, _dirty INTEGER NOT NULL DEFAULT 0, _operation TEXT");
        Set<String> expected = new HashSet<>();
        for (Map.Entry<String, SearchFieldType> field : searchFields.entrySet()) {
            // Only a plain identifier passes, so a dotted path is rejected as an invalid schema
            // and addData reads top-level keys only, whereas JSONStore accepts dotted search
            // fields that reach into nested objects.
            if (!field.getKey().matches(NAME)) {
                throw new JSONStoreInvalidSchemaException("Invalid search field: " + field.getKey());
            }
            columns.append(", \"").append(field.getKey()).append("\" ").append(field.getValue().getSqlType());
            expected.add(field.getKey() + " " + field.getValue().getSqlType());
        }
        Set<String> existing = new HashSet<>();
        Cursor cursor = database.rawQuery("PRAGMA table_info(\"" + name + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String column = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (!column.startsWith("_")) {
                    existing.add(column + " " + cursor.getString(cursor.getColumnIndexOrThrow("type")));
                }
            }
        } finally {
            cursor.close();
        }
        if (existing.isEmpty()) {
            database.execSQL("CREATE TABLE \"" + name + "\" (" + columns + ")");
        } else if (!existing.equals(expected)) {
            throw new JSONStoreSchemaMismatchException("Collection " + name + " has the search fields " + existing);
        }
        db = database;
    }

    /** Adds one document; its search fields are copied into their columns. Returns the number added. */
    public int addData(JSONObject data, JSONStoreAddOptions options) throws JSONStoreAddException, JSONStoreDatabaseClosedException {
        if (db == null || !db.isOpen()) {
            throw new JSONStoreDatabaseClosedException("Collection " + name + " is not open");
        }
        ContentValues values = new ContentValues();
        values.put("_json", data.toString());
        values.put("_dirty", options != null && options.isMarkDirty() ? 1 : 0);
        values.put("_operation", "add");
        for (String field : searchFields.keySet()) {
            Object value = data.opt(field);
            if (value != null && value != JSONObject.NULL) {
                values.put("\"" + field + "\"", value.toString());
            }
        }
        if (db.insert("\"" + name + "\"", null, values) == -1) {
            throw new JSONStoreAddException("Could not add to collection " + name);
        }
        return 1;
    }
}
