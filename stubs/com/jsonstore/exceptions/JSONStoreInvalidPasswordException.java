package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): Wrong password for the store.
 */
public class JSONStoreInvalidPasswordException extends JSONStoreException {
    public JSONStoreInvalidPasswordException(String message) {
        super(message);
    }

    public JSONStoreInvalidPasswordException(String message, Throwable cause) {
        super(message, cause);
    }
}
