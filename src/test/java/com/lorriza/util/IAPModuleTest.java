/*
 * Robolectric tests for Google Play billing (purchase mode 1), using PlayStore on the store side
 * and GameServer for payment records. StartIAPService must complete first. It hands the game each
 * item's details and the restorable payments, then nativeOnIAPReady. A purchase creates a server
 * payment, goes through the store's purchase screen via an intent sender and ends in
 * onActivityResult. The server then decides the result sent to the game. Restore and refresh
 * follow the server's paid payments.
 */
package com.lorriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.lorriza.util.iap.IabResult;
import com.lorriza.util.iap.Purchase;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubs.PlayStore;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class IAPModuleTest {
	private GameServer mServer;
	private PlayStore mStore;
	private HanpanGo mActivity;

	@Before
	public void setUp() throws Exception {
		// IAPModule keeps its lists and flags in static fields, which are cleared so tests do not
		// share registered items or an in-progress purchase.
		IAPModule.mRegisteredItemList = null;
		IAPModule.mRegisteredItemDetailInfoList = null;
		IAPModule.mRestoreItemList = null;
		IAPModule.mbNowProcessing = false;
		IAPModule.mbCanPurchasable = false;
		IAPModule.setPurchaseMode(1);
		// ShadowIAPModule.CONSUMABLE decides which item codes are treated as consumable.
		ShadowIAPModule.CONSUMABLE.clear();
		mServer = GameServer.start();
		mActivity = Robolectric.buildActivity(HanpanGo.class).setup().get();
		mStore = PlayStore.install(mActivity.getApplication());
		// Each catalogue entry is a title, a description and a price. The game gets the title
		// without the " (HanpanGo)" suffix.
		mStore.catalogue.put("gold100", new String[] {"Gold 100 (HanpanGo)", "100 gold", "1,100"});
		mStore.catalogue.put("ruby10", new String[] {"Ruby 10 (HanpanGo)", "10 rubies", "3,300"});
		IAPModule.AddRegisteredItem("gold100");
		IAPModule.AddRegisteredItem("ruby10");
		// gold100 is registered twice, but the list ends up with two items, so the duplicate is
		// ignored.
		IAPModule.AddRegisteredItem("gold100");
		NativeGame.CALLS.clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/**
	 * Polls every 10 ms for up to 10 s. IAPDanalTest also uses it.
	 */
	static void awaitCall(String call) throws Exception {
		Await.until(() -> NativeGame.CALLS.contains(call), 10000, 10);
	}

	private void startReady() throws Exception {
		// Starts the service and waits for ready code 0. The start-up calls are then cleared so
		// later checks see only the purchase's calls.
		IAPModule.StartIAPService("hanpango", "pid1");
		awaitCall("nativeOnIAPReady[0]");
		NativeGame.CALLS.clear();
	}

	/** Buys in Google mode up to the store's purchase screen; returns its request code. */
	private int buyUpToPurchaseScreen(String code, int seed) throws Exception {
		ShadowActivity shadow = shadowOf(mActivity);
		// Waits for a new intent-sender request: the store's purchase screen. Its request code is
		// what onActivityResult needs to route the result back.
		ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
		HanpanGo.PurchaseItem(code, seed);
		Await.until(() -> shadow.getLastIntentSenderRequest() != before, 10000, 10);
		return shadow.getLastIntentSenderRequest().requestCode;
	}

	@Test
	public void startHandsTheGameItemDetailsAndRestoreListThenReady() throws Exception {
		// ruby10 is paid on the server, and gem5 is owned at the store with no signature.
		GameServer.Payment earlier = mServer.addPaidPayment(HanpanGo.getUGDID(), "ruby10");
		mStore.owned.put("gem5", "{\"productId\":\"gem5\",\"purchaseToken\":\"t\"}");

		IAPModule.StartIAPService("hanpango", "pid1");
		awaitCall("nativeOnIAPReady[0]");
		assertTrue(NativeGame.CALLS.contains("nativeOnItemDetailInfo[gold100, Gold 100, 100 gold, 1,100]"));
		assertTrue(NativeGame.CALLS.contains("nativeOnItemDetailInfo[ruby10, Ruby 10, 10 rubies, 3,300]"));
		// Our server's purchase is restorable; the store's unsigned one is refused.
		assertTrue(NativeGame.CALLS.contains("nativeOnItemRestoreInfo[ruby10, 0, " + earlier.tranId + ", 0]"));
		assertFalse(NativeGame.CALLS.toString().contains("gem5"));

		assertEquals("Gold 100", IAPModule.getItemName("gold100"));
		assertEquals("3,300", IAPModule.getItemPrice("ruby10"));
		// Unknown items give an empty name and the price "0".
		assertEquals("", IAPModule.getItemName("none"));
		assertEquals("0", IAPModule.getItemPrice("none"));
		assertTrue(IAPModule.hasPurchased("ruby10"));
		assertFalse(IAPModule.hasPurchased("gold100"));
		assertEquals(2, IAPModule.mRegisteredItemList.size());
	}

	@Test
	public void startWithTheServerDownReportsNoResponse() throws Exception {
		mServer.stop();
		IAPModule.StartIAPService("hanpango", "pid1");
		awaitCall("nativeOnIAPReady[" + IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE + "]");
	}

	@Test
	public void googlePurchaseFailuresReachTheGame() throws Exception {
		// Before StartIAPService, a purchase is refused as out of service.
		HanpanGo.PurchaseItem("gold100", 7);
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_PURCHASE_OUFOFSERVICE + ", 7]");
		startReady();

		// Unpaid: the store's purchase screen comes back cancelled.
		int requestCode = buyUpToPurchaseScreen("gold100", 7);
		// The server payment is created before the store screen opens.
		assertEquals(1, mServer.payments.size());
		Instrumentation.ActivityResult screen = mStore.purchaseScreenResult();
		shadowOf(mActivity).callOnActivityResult(requestCode, screen.getResultCode(), screen.getResultData());
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_USER_CANCELED + ", 7]");

		// Paid, but the store's signature does not verify.
		mStore.letPurchaseThrough("gold100");
		requestCode = buyUpToPurchaseScreen("gold100", 8);
		screen = mStore.purchaseScreenResult();
		shadowOf(mActivity).callOnActivityResult(requestCode, screen.getResultCode(), screen.getResultData());
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_IN_PURCHASING + ", 8]");

		// Owned already.
		HanpanGo.PurchaseItem("gold100", 9);
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_ALREADY_HAVE + ", 9]");

		// Another purchase still running.
		HanpanGo.PurchaseItem("ruby10", 10);
		HanpanGo.PurchaseItem("ruby10", 11);
		awaitCall("nativeOnItemPurchased[ruby10, " + IAPModule.ERROR_IN_PURCHASING + ", 11]");
	}

	/** A purchase that passed the store's signature check reaches the listener as verified. */
	private void verifiedPurchase(String code, int seed) throws Exception {
		mStore.letPurchaseThrough(code);
		buyUpToPurchaseScreen(code, seed);
		Instrumentation.ActivityResult screen = mStore.purchaseScreenResult();
		// Reads the private mIAPGoogle field and calls its purchase listener directly with
		// response 0 and signature "verified". This hands the module a purchase that counts as
		// store-verified.
		IAPGoogle google = ReflectionHelpers.getField(IAPModule.GetIAPModule(), "mIAPGoogle");
		google.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "verified"),
				new Purchase(screen.getResultData().getStringExtra("INAPP_PURCHASE_DATA"), "verified"));
	}

	@Test
	public void verifiedPurchaseEndsAsTheServerAnswers() throws Exception {
		startReady();
		verifiedPurchase("gold100", 1);
		// The server does not list gold100 as paid, so a store-verified purchase ends as
		// PURCHASED_BUT_VERIFYFAILED.
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_PURCHASED_BUT_VERIFYFAILED + ", 1]");

		mServer.paidItems.add("ruby10");
		verifiedPurchase("ruby10", 2);
		awaitCall("nativeOnItemPurchased[ruby10, " + IAPModule.OK_SUCCESS + ", 2]");

		// A consumable item is consumed at the store before the server ends the payment.
		mServer.paidItems.add("gold100");
		mStore.owned.clear();
		ShadowIAPModule.CONSUMABLE.add("gold100");
		verifiedPurchase("gold100", 3);
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.OK_SUCCESS + ", 3]");
		// The consumable gold100 is no longer owned at the store, which shows it was consumed
		// there.
		assertFalse(mStore.owned.containsKey("gold100"));

		// With endpayment.php down the server cannot close the payment, so the result is
		// PURCHASED_BUT_CLOSEFAILED.
		mServer.down.add("endpayment.php");
		verifiedPurchase("gold100", 4);
		awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_PURCHASED_BUT_CLOSEFAILED + ", 4]");
	}

	@Test
	public void restoreAndRefreshFollowOurServer() throws Exception {
		GameServer.Payment earlier = mServer.addPaidPayment(HanpanGo.getUGDID(), "ruby10");
		startReady();

		IAPModule.RestoreItem("ruby10", true);
		awaitCall("nativeOnItemRestored[ruby10, " + IAPModule.OK_SUCCESS + ", 0]");
		// Restoring ends the server payment, so a second restore finds nothing and reports
		// ERROR_RESTORE_CANNOT_FIND_ITEM.
		assertEquals("ended", earlier.state);

		IAPModule.RestoreItem("ruby10", true);
		awaitCall("nativeOnItemRestored[ruby10, " + IAPModule.ERROR_RESTORE_CANNOT_FIND_ITEM + ", 0]");

		GameServer.Payment later = mServer.addPaidPayment(HanpanGo.getUGDID(), "gold100");
		// A refresh reports the new server payment as restorable, with its tranId.
		IAPModule.GetItemFromServer();
		awaitCall("nativeOnItemRestoreInfo[gold100, 0, " + later.tranId + ", 0]");
	}
}
