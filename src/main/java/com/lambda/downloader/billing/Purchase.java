/*
 * Holds a purchase's item type and SKU exactly as passed to the constructor; the getters return
 * them unchanged.
 */
package com.lambda.downloader.billing;

/**
 * Represents an in-app billing purchase.
 */
public class Purchase {

    String itemType;
    String sku;

    public Purchase(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
