package com.jsonstore.api;

/**
 * Stand-in for the JSONStore library (not served by any registry): whether an added document is
 * marked dirty (not yet pushed to a server).
 */
public class JSONStoreAddOptions {
    private boolean markDirty;

    public void setMarkDirty(boolean markDirty) {
        this.markDirty = markDirty;
    }

    boolean isMarkDirty() {
        return markDirty;
    }
}
