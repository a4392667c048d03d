package com.syvedex.common;

/**
 * Flag values stored in the database ("Y"/"N") and the empty string.
 */
public final class AppConstants {
    /**
     * These exact one-letter values are what the database flag columns hold.
     */
    public static final String YES = "Y";
    public static final String NO = "N";
    public static final String EMPTY = "";

    private AppConstants() {
    }
}
