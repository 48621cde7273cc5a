/*
 * Checks, by reflection on the backup dispatcher, that MyBackupAgent registers two helpers: one
 * for the preferences file named by FILEDATAKEY and one for two data files.
 */
package net.calreto.hanpango;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.backup.BackupHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {
	@Test
	public void registersPreferencesAndBothDataFiles() {
		MyBackupAgent agent = Robolectric.buildBackupAgent(MyBackupAgent.class).create().get();
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");

		assertEquals(Arrays.asList("hanpangofiles", "hanpangoprefs"), Arrays.asList(helpers.keySet().toArray()));
		assertArrayEquals(new String[] {MyBackupAgent.FILEDATAKEY},
				(String[]) ReflectionHelpers.getField(helpers.get("hanpangoprefs"), "mPrefGroups"));
		// The ../ prefix climbs out of the files folder that FileBackupHelper resolves names
		// against.
		assertArrayEquals(new String[] {"../v435play0.exr", "../billing_0701.zxy"},
				(String[]) ReflectionHelpers.getField(helpers.get("hanpangofiles"), "mFiles"));
	}
}
