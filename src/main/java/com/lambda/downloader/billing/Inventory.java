/*
 * Holds SKU details and purchases, each keyed by SKU, filled through the package-level add methods
 * and read through isPurchased and getSkusByType.
 */
package com.lambda.downloader.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    /**
     * One entry per SKU: adding a second purchase with the same SKU replaces the first.
     */
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /**
     * Returns whether or not there exists a purchase of the given product.
     */
    public boolean isPurchased(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * Returns the product IDs of all purchases of the given item type.
     */
    List<String> getSkusByType(String itemType) {
        // Returns SKUs in HashMap iteration order, which is unspecified, and an empty list when
        // nothing matches.
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    // Package-level internal accessors for Iab helper

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
