/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 * The stand-in store has no items, so it never makes one.
 */
package com.amazon.inapp.purchasing;

public class Item {

    public enum ItemType { ENTITLED }

    private final String sku;
    private final String price;

    Item(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** The price as the store shows it, currency included. */
    public String getPrice() {
        return price;
    }
}
