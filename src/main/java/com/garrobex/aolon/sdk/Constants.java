package com.garrobex.aolon.sdk;

/**
 * General constants
 *
 */
public final class Constants {
	
	/**
	 * This SDK name and version
	 */
	public static final String SDK_VERSION_NAME = "aolon_android_v1.0.9";	
	
	/**
	 * Current version of the data structure used in the event loggers.
	 */
	public static final int EVENT_LOGGERS_PROTOCOL_VERSION = 1;
	
	/**
	 * Name of the preferences file
	 */
	public static final String PREFS_NAME = "com.garrobex.aolon.sdk.Prefs";
	
	/**
	 * Key of the user id to be stored in shared preferences
	 */
	public static final String PREF_KEY_EVENT_LOGGERS_UID = "event_loggers_uid";
}
