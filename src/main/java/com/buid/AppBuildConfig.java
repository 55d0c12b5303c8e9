package com.buid;

/**
 * Build flag: true for release builds; false makes MaApplication.isDebugMode() true (e.g. device search lists
 * every found device, not only those of the app's P2P prefix).
 */
public class AppBuildConfig {
	public static boolean isReleaseVersion = true;
}
