/*
 * Holds only a product's SKU string, which getSku returns unchanged.
 */
package com.lambda.downloader.billing;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {

    String sku;

    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
