package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): The collection exists with other search fields.
 */
public class JSONStoreSchemaMismatchException extends JSONStoreException {
    public JSONStoreSchemaMismatchException(String message) {
        super(message);
    }

    public JSONStoreSchemaMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
