package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): The store could not be migrated.
 */
public class JSONStoreMigrationException extends JSONStoreException {
    public JSONStoreMigrationException(String message) {
        super(message);
    }

    public JSONStoreMigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
