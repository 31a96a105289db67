package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no registry serves. It reports nothing.
 */
public class Crashlytics {
}
