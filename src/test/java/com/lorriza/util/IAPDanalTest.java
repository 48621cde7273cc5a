/*
 * Robolectric tests for the Danal purchase path (purchase mode 0). PurchaseItem opens a dialog
 * whose WebView loads the GameServer's Danal page, with the user and item encrypted in the query.
 * Closing the dialog makes the module ask the server whether the item was paid. The answer is
 * reported through nativeOnItemPurchased with the item, a result code and a number. Restore
 * reports every paid item through nativeOnItemRestored.
 */
package com.lorriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.WebView;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.NativeGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import testutil.Await;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class IAPDanalTest {
	private GameServer mServer;
	private HanpanGo mActivity;

	@Before
	public void setUp() throws Exception {
		// IAPDanal is a static singleton. Clearing it, and setting purchase mode 0, gives each
		// test a fresh Danal module.
		IAPDanal.mIAPDanal = null;
		IAPModule.setPurchaseMode(0);
		mServer = GameServer.start();
		mActivity = Robolectric.buildActivity(HanpanGo.class).setup().get();
		NativeGame.CALLS.clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Buys in Danal mode; returns the payment dialog and the page it shows. */
	private Dialog buy(String code, int seed, String[] page) throws Exception {
		// The dialog shown before the call is remembered, so the wait ends only when a new one
		// appears. The WebView's last loaded URL is passed back through page[0].
		Dialog before = ShadowDialog.getLatestDialog();
		HanpanGo.PurchaseItem(code, seed);
		Await.until(() -> ShadowDialog.getLatestDialog() != before, 5000, 10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) Views.find(dialog.getWindow().getDecorView(), v -> v instanceof WebView);
		page[0] = shadowOf(web).getLastLoadedUrl();
		return dialog;
	}

	@Test
	public void paymentPageThenWhatWasBoughtWhenItCloses() throws Exception {
		String[] page = new String[1];
		Dialog dialog = buy("gold100", 3, page);
		assertTrue(page[0].startsWith(mServer.url("/hanpango-danal/index.php?")));
		Uri uri = Uri.parse(page[0]);
		// kakaoid and itemcode are encrypted with a null key. Decrypting them gives back the UGDID
		// and the item code.
		assertEquals(HanpanGo.getUGDID(), AndromedaUtil.getDecryptedStr(uri.getQueryParameter("kakaoid"), null));
		assertEquals("gold100", AndromedaUtil.getDecryptedStr(uri.getQueryParameter("itemcode"), null));

		dialog.dismiss();
		// No payment is recorded, so closing the page reports a user cancel and keeps the seed, 3.
		IAPModuleTest.awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_USER_CANCELED + ", 3]");

		dialog = buy("gold100", 4, page);
		// Once the server has the payment, closing the page reports success. The last number then
		// is 0, not the seed.
		mServer.recordDanalPayment(HanpanGo.getUGDID(), "gold100");
		dialog.dismiss();
		IAPModuleTest.awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.OK_SUCCESS + ", 0]");

		// With the server down the dialog still opens, but the check after closing reports no web
		// response.
		mServer.stop();
		buy("gold100", 5, page).dismiss();
		IAPModuleTest.awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE + ", 5]");
	}

	@Test
	public void blockedDeviceGetsNoPage() throws Exception {
		// With this Wi-Fi MAC address the purchase is refused as out of service, and no dialog is
		// created.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("AB:CD:EF:12:34:56");
		shadowOf((WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		HanpanGo.PurchaseItem("gold100", 6);
		IAPModuleTest.awaitCall("nativeOnItemPurchased[gold100, " + IAPModule.ERROR_PURCHASE_OUFOFSERVICE + ", 6]");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void restoreReportsEachPaidItem() throws Exception {
		mServer.recordDanalPayment(HanpanGo.getUGDID(), "gold100");
		mServer.recordDanalPayment(HanpanGo.getUGDID(), "ruby10");
		IAPDanal.GetItemFromServer(true);
		IAPModuleTest.awaitCall("nativeOnItemRestored[gold100, " + IAPModule.OK_SUCCESS + ", 0]");
		IAPModuleTest.awaitCall("nativeOnItemRestored[ruby10, " + IAPModule.OK_SUCCESS + ", 0]");
	}
}
