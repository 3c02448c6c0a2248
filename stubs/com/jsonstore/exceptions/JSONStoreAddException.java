package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): A document could not be added.
 */
public class JSONStoreAddException extends JSONStoreException {
    public JSONStoreAddException(String message) {
        super(message);
    }

    public JSONStoreAddException(String message, Throwable cause) {
        super(message, cause);
    }
}
