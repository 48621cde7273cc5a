/*
 * Holds item details and owned purchases in two maps keyed by sku. Package-private adders fill
 * them and public lookups read them.
 */
package com.lorriza.util.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's answer to an inventory query: item details and the purchases owned.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addSkuDetails(SkuDetails details) {
		// A later entry with the same sku replaces the earlier one.
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// Returns a new list, so changing it leaves the map untouched; the order follows HashMap
		// iteration, not insertion.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
