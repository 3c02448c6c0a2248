package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): The store's file could not be opened.
 */
public class JSONStoreFileAccessException extends JSONStoreException {
    public JSONStoreFileAccessException(String message) {
        super(message);
    }

    public JSONStoreFileAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
