/*
 * Robolectric tests for the gift flow. givePresent lists those contacts whose numbers GameServer
 * knows as players. Picking one opens a confirm dialog, and confirming records the present on the
 * server. The game then hears nativeGivePresentSuccess, or nativeGivePresentFail with a reason
 * code: 0 when the user backs out, 1 when no friend plays, 2 when the pick cannot be completed.
 */
package com.lorriza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.NativeGame;
import net.calreto.hanpango.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testutil.Contacts;

@RunWith(RobolectricTestRunner.class)
public class GivePresentTest {
	private GameServer mServer;
	private HanpanGo mActivity;
	private Contacts mContacts;

	@Before
	public void setUp() throws Exception {
		mServer = GameServer.start();
		mActivity = Robolectric.buildActivity(HanpanGo.class).setup().get();
		// The own line number matches the "Me" contact, which keeps it off the list.
		shadowOf((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("010-1111-2222");
		mContacts = Contacts.install().add("Me", "010-1111-2222").add("Kim", "010-3333-4444").add("Lee", "010-5555-6666")
				.add("Oh", "+82 10-7777-8888").add("Office", "02-555-6666");
		// Players are keyed by digits-only numbers. Oh's "+82 10-" number must normalize to
		// 01077778888 to match, so the list holds Kim and Oh.
		mServer.players.put("01033334444", 1);
		mServer.players.put("01077778888", 2);
		NativeGame.CALLS.clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private ListView present(String itemCode) {
		HanpanGo.givePresent(itemCode);
		ShadowLooper.idleMainLooper();
		return (ListView) mActivity.findViewById(R.id.giftlistview);
	}

	@Test
	public void friendsWhoPlayAreListedAndThePickedOneGetsThePresent() throws Exception {
		ListView list = present("giftgold110");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The contacts cursor must be closed once the list is built.
		assertTrue(mContacts.cursors.get(0).isClosed());
		// The item code giftgold110 selects the gift_info_1 image.
		assertEquals(R.drawable.gift_info_1,
				shadowOf(((ImageView) mActivity.findViewById(R.id.giftcontentimg)).getDrawable()).getCreatedFromResId());

		list.getAdapter().getView(0, null, list).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Kim(010-3333-4444)"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeGivePresentSuccess[giftgold110, 010-3333-4444, Kim]"));
		// The server receives the UGDID, the friend's digits-only number and the item code, in
		// that order.
		assertArrayEquals(new String[] { HanpanGo.getUGDID(), "01033334444", "giftgold110" }, mServer.presents.get(0));
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void presentFailuresReachTheGameWithTheirReason() throws Exception {
		// The server no longer knows the picked friend.
		ListView list = present("giftgold55");
		// Oh is dropped from the server after the list is shown, so picking entry 1 fails with
		// reason 2.
		mServer.players.remove("01077778888");
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(NativeGame.CALLS.contains("nativeGivePresentFail[2]"));
		// The server's answer to the pick is cut off.
		list = present("giftgold55");
		// A cut-off addgiftlist.php answer also fails with reason 2 and hides the list.
		mServer.garbled.add("addgiftlist.php");
		list.getAdapter().getView(0, null, list).performClick();
		mServer.garbled.clear();
		assertEquals(2, java.util.Collections.frequency(NativeGame.CALLS, "nativeGivePresentFail[2]"));
		assertEquals(View.INVISIBLE, list.getVisibility());

		present("giftgold55");
		// SetPresent with the own number or with a landline is refused with reason 2. That brings
		// the count of reason-2 failures to four.
		GivePresent.SetPresent("010-1111-2222", "Me");
		present("giftgold55");
		GivePresent.SetPresent("02-555-6666", "Office");
		assertEquals(4, java.util.Collections.frequency(NativeGame.CALLS, "nativeGivePresentFail[2]"));

		present("giftgold55");
		// The close button and cancelGivePresent each report reason 0.
		mActivity.findViewById(R.id.friendinviteclosebtn).performClick();
		present("giftgold55");
		HanpanGo.cancelGivePresent();
		ShadowLooper.idleMainLooper();
		assertEquals(2, java.util.Collections.frequency(NativeGame.CALLS, "nativeGivePresentFail[0]"));

		// With no players known, the list cannot be filled and the game gets reason 1.
		mServer.players.clear();
		present("giftgold55");
		assertTrue(NativeGame.CALLS.contains("nativeGivePresentFail[1]"));
	}
}
