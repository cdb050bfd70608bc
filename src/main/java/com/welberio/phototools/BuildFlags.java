/*
 * Holds one build-wide switch, DEBUG, which is set to false.
 */
package com.welberio.phototools;

public final class BuildFlags {
    public static final Boolean DEBUG = false;
}
