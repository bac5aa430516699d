/*
 * Enum with two log settings: full output, or none at all.
 */
package com.selnolix.onlineplayer.util;

public enum LogLevel {
    FULL,
    NONE
}
