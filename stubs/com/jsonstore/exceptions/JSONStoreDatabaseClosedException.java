package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): The store is not open.
 */
public class JSONStoreDatabaseClosedException extends JSONStoreException {
    public JSONStoreDatabaseClosedException(String message) {
        super(message);
    }

    public JSONStoreDatabaseClosedException(String message, Throwable cause) {
        super(message, cause);
    }
}
