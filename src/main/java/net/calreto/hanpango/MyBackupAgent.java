/*
 * Registers backup helpers so that Android backup saves the app's preferences and two data files.
 * onCreate adds one helper for the FILEDATAKEY preferences and one for SINGLEDATAFILE and
 * BILLDATAFILE.
 */
package net.calreto.hanpango;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyBackupAgent extends BackupAgentHelper {

	final static String PREFS_BACKUP_KEY = "hanpangoprefs";
	final static String FILE_BACKUP_KEY = "hanpangofiles";
	public static final String FILEDATAKEY = "filedatakey_prefrence";
	/**
	 * The leading "../" points FileBackupHelper, which resolves names against the files directory,
	 * one level above it.
	 */
	public static final String BILLDATAFILE = "../billing_0701.zxy";
	public final static String SINGLEDATAFILE = "../v435play0.exr";

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Allocate a helper and add it to the backup agent
		SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(
				getApplicationContext(), FILEDATAKEY);
		addHelper(PREFS_BACKUP_KEY, prefs);
		FileBackupHelper file = 
				new FileBackupHelper(getApplicationContext(), SINGLEDATAFILE,BILLDATAFILE);
		addHelper(FILE_BACKUP_KEY, file);
	}
}
