/*
 * Holds one store product: its four text fields are fixed at construction, and only the purchased
 * flag can change, through setPurchased; the flag starts false.
 */
package com.selvaria.client.purchase;

/**
 * IAP Product offered by the store, marked purchased once the user owns it.
 */
public class IAPProduct {
    private final String sku;
    private final String name;
    private final String description;
    private final String price;
    private boolean purchased;

    /**
     * Package-private, so products are built only inside this package; the price is kept as the
     * text given, with no parsing.
     */
    IAPProduct(String sku, String name, String description, String price) {
        this.sku = sku;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
