package com.jsonstore.database;

/**
 * Stand-in for the JSONStore library (not served by any registry): the type of a search field,
 * which is the type of its column in the collection's table.
 */
public enum SearchFieldType {
    STRING("TEXT"),
    INTEGER("INTEGER");

    private final String sqlType;

    SearchFieldType(String sqlType) {
        this.sqlType = sqlType;
    }

    public String getSqlType() {
        return sqlType;
    }
}
