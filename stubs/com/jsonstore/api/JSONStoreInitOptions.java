package com.jsonstore.api;

/**
 * Stand-in for the JSONStore library (not served by any registry): the user whose store is
 * opened (one SQLite file per user) and its password (kept; this stand-in does not encrypt).
 */
public class JSONStoreInitOptions {
    private String username = "jsonstore";
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String getUsername() {
        return username;
    }
}
