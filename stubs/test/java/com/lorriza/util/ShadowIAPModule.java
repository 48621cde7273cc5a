/*
 * Native-game stand-in for IAPModule's native methods (see net.calreto.hanpango.NativeGame).
 * nativeIsConsummableItem answers from CONSUMABLE, which a test fills.
 */
package com.lorriza.util;

import net.calreto.hanpango.NativeGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(IAPModule.class)
public class ShadowIAPModule {
    public static final Set<String> CONSUMABLE = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static void nativeOnIAPReady(int state) {
        NativeGame.record("nativeOnIAPReady", state);
    }

    @Implementation
    protected static void nativeOnItemDetailInfo(ItemDetailInfo item) {
        NativeGame.record("nativeOnItemDetailInfo", item.mItemCode, item.mItemName, item.mItemDesc, item.mItemPrice);
    }

    @Implementation
    protected static void nativeOnItemRestoreInfo(PurchasedItemInfo item) {
        NativeGame.record("nativeOnItemRestoreInfo", item.mItemCode, item.mItemState, item.mPayLoad, item.mWhere);
    }

    @Implementation
    protected static void nativeOnItemPurchased(String itemCode, int errorCode, int seed) {
        NativeGame.record("nativeOnItemPurchased", itemCode, errorCode, seed);
    }

    @Implementation
    protected static void nativeOnItemRestored(String itemCode, int errorCode, int seed) {
        NativeGame.record("nativeOnItemRestored", itemCode, errorCode, seed);
    }

    @Implementation
    protected static boolean nativeIsConsummableItem(String itemCode) {
        NativeGame.record("nativeIsConsummableItem", itemCode);
        // The answer comes only from CONSUMABLE, not from the game's native code, so an item a
        // test has not added counts as not consumable.
        return CONSUMABLE.contains(itemCode);
    }

    @Implementation
    protected static void nativeOnSupportSmallBilling(int state) {
        NativeGame.record("nativeOnSupportSmallBilling", state);
    }
}
