package com.caltetra.FinacleMobileApp;

/**
 * Class for keeping all the constants
 */
public class PluginConstants {
    public static final String CONST_DOT = ".";
    public static final String CONST_HYPHEN = "-";
    public static final String CONST_SLASH = "/";
}
