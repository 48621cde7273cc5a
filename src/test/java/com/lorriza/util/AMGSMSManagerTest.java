/*
 * Robolectric tests for the SMS invite flow, driven through HanpanGo's static entry points.
 * sendSMS fills a list view with the contacts' numbers. Clicking an entry sends the text through
 * SmsManager. The SENT_SMS_ACTION broadcast's result code is then reported to NativeGame as
 * success or failure, tagged with the invite's ticket. Assertions read NativeGame.CALLS, which
 * holds each native call as a "name[args]" string.
 */
package com.lorriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.NativeGame;
import net.calreto.hanpango.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import testutil.Contacts;

@RunWith(RobolectricTestRunner.class)
public class AMGSMSManagerTest {
	private HanpanGo mActivity;
	private Contacts mContacts;

	@Before
	public void setUp() throws Exception {
		// AMGSMSManager keeps its availability flag and manager in static fields, which survive
		// from one test to the next. They are put back to 0 and null here so each test has them
		// checked afresh.
		AMGSMSManager.mnSMSAvailable = 0;
		AMGSMSManager.mSMSManager = null;
		mActivity = Robolectric.buildActivity(HanpanGo.class).setup().get();
		// The device's own number is given in +82 form, while the "Me" contact uses 010 form. The
		// first test's count shows the two still match, so "Me" is left off the list.
		shadowOf((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+82 10-1111-2222");
		mContacts = Contacts.install();
		NativeGame.CALLS.clear();
	}

	/**
	 * Registers an activity that answers ACTION_SENDTO for an "sms:" URI, so the manager finds an
	 * SMS app on the device.
	 */
	private void installSmsApp() {
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.applicationInfo = new ApplicationInfo();
		sms.activityInfo.applicationInfo.packageName = "com.android.mms";
		shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")), sms);
	}

	/** Starts an invite and returns the list shown. */
	private ListView invite(String ticket) {
		HanpanGo.sendSMS("Play HanpanGo with me", ticket);
		ShadowLooper.idleMainLooper();
		return (ListView) mActivity.findViewById(R.id.smslistView);
	}

	/** The radio reports the sent SMS. */
	private void smsSent(int resultCode) {
		mActivity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, resultCode, null, null);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void inviteListsOthersMobileNumbersAndReportsTheSend() throws Exception {
		installSmsApp();
		// todaysentlist.txt starts with the current "yyyy/MM" month. The numbers under it have
		// already been invited that month, so Park's 01077778888, written in digits only, is
		// dropped from the list.
		String month = new SimpleDateFormat("yyyy/MM").format(new Date());
		try (FileOutputStream out = mActivity.openFileOutput("todaysentlist.txt", Context.MODE_PRIVATE)) {
			out.write((month + "\n01077778888\n").getBytes());
		}
		mContacts.add("Me", "010-1111-2222").add("Kim", "010-3333-4444").add("Office", "02-555-6666")
				.add("Park", "010-7777-8888").add("Choi", "010-9999-0000").add("Yoon", "+82 10-2222-3333");

		ListView list = invite("t1");
		assertEquals(View.VISIBLE, list.getVisibility());
		// Six contacts give three entries. "Me" is the own line, "Office" is a 02 landline and
		// Park is on this month's list, which leaves Kim, Choi and Yoon in that order.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("010-3333-4444", list.getAdapter().getItem(0));
		assertEquals("+82 10-2222-3333", list.getAdapter().getItem(2));
		// Picking entry 0 sends the invite text to Kim's number, in the same form it has in the
		// contacts.
		list.performItemClick(null, 0, 0);
		assertEquals("010-3333-4444", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Play HanpanGo with me", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// The ordered broadcast carries the result code, and the sent-receiver reads it as the
		// radio's verdict.
		smsSent(Activity.RESULT_OK);
		assertTrue(NativeGame.CALLS.contains("nativeSMSSendSuccess[t1]"));

		// Kim is now on this month's list; a failed send to Choi is reported as a failure.
		list = invite("t2");
		// After the success Kim is on this month's list too, so only Choi and Yoon remain.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("010-9999-0000", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		smsSent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertTrue(NativeGame.CALLS.contains("nativeSMSSendFail[t2, false]"));

		// Cancelling an open invite reports a failure whose flag is true, unlike the false flag of
		// a send error.
		invite("t3");
		HanpanGo.cancelSendingSMS();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeSMSSendFail[t3, true]"));
	}

	@Test
	public void noSmsAppOrNoContactsFails() throws Exception {
		// No SMS app is installed yet, so the invite fails at once even though a contact exists.
		mContacts.add("Kim", "010-3333-4444");
		invite("t1");
		assertTrue(NativeGame.CALLS.contains("nativeSMSSendFail[t1, false]"));

		// The flag is reset again so the newly installed SMS app is noticed. Contacts.install()
		// then leaves the address book empty, so this invite fails for lack of numbers.
		AMGSMSManager.mnSMSAvailable = 0;
		installSmsApp();
		Contacts.install();
		invite("t2");
		assertTrue(NativeGame.CALLS.contains("nativeSMSSendFail[t2, false]"));
	}
}
