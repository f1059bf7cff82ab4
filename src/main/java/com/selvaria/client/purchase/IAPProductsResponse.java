/*
 * Holds the result of a product query. It carries either a product list with status OK, or a
 * status on its own with products left null.
 */
package com.selvaria.client.purchase;

import android.support.annotation.Nullable;

import java.util.List;

public class IAPProductsResponse implements IAPProductsResponseInterface {
    private List<IAPProduct> products;
    private IAPResponseStatus status;

    IAPProductsResponse(List<IAPProduct> products) {
        this.status = IAPResponseStatus.OK;
        this.products = products;
    }

    /**
     * Products stay null with this constructor, so callers must null-check getProducts.
     */
    IAPProductsResponse(IAPResponseStatus status) {
        this.status = status;
    }

    @Override
    public IAPResponseStatus getStatus() {
        return status;
    }

    @Nullable
    @Override
    public List<IAPProduct> getProducts() {
        return products;
    }
}
