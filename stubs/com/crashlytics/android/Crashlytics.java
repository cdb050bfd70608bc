// Stand-in for the Crashlytics kit: a plain object handed to Fabric.with; reports nothing.
package com.crashlytics.android;

/**
 * Extends no Kit, unlike the library class, and starts no crash reporting.
 */
public class Crashlytics {

    public Crashlytics() {
    }
}
