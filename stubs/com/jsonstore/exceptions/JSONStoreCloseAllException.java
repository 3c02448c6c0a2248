package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): The store could not be closed.
 */
public class JSONStoreCloseAllException extends JSONStoreException {
    public JSONStoreCloseAllException(String message) {
        super(message);
    }

    public JSONStoreCloseAllException(String message, Throwable cause) {
        super(message, cause);
    }
}
