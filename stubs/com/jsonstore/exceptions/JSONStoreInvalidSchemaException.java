package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): Invalid collection or search field.
 */
public class JSONStoreInvalidSchemaException extends JSONStoreException {
    public JSONStoreInvalidSchemaException(String message) {
        super(message);
    }

    public JSONStoreInvalidSchemaException(String message, Throwable cause) {
        super(message, cause);
    }
}
