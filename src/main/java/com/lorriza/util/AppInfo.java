package com.lorriza.util;

import net.calreto.hanpango.BuildConfig;

/**
 * The app version told to the game server.
 */
class AppInfo
{
	/**
	 * Whatever versionName the build sets.
	 */
	static final String VERSION_INFO = BuildConfig.VERSION_NAME;
}
