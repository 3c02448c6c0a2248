package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): the base of its errors.
 */
public class JSONStoreException extends Exception {
    public JSONStoreException(String message) {
        super(message);
    }

    public JSONStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
