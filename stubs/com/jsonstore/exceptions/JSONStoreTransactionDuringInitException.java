package com.jsonstore.exceptions;

/**
 * Stand-in for the JSONStore library (not served by any registry): Collections cannot be opened during a transaction.
 */
public class JSONStoreTransactionDuringInitException extends JSONStoreException {
    public JSONStoreTransactionDuringInitException(String message) {
        super(message);
    }

    public JSONStoreTransactionDuringInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
