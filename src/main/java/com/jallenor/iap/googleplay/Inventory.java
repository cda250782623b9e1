/*
 * Holds purchases in the order they were found; only this package can add them, and
 * getAllPurchases hands out a copy that callers can't use to change this one.
 */
package com.jallenor.iap.googleplay;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that an inventory query found.
 */
public class Inventory {

	private final List<Purchase> purchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.add(purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
