/*
 * Read-only view of a product query result: its status and a possibly null product list.
 */
package com.selvaria.client.purchase;

import android.support.annotation.Nullable;

import java.util.List;

public interface IAPProductsResponseInterface {
    public IAPResponseStatus getStatus();

    @Nullable
    public List<IAPProduct> getProducts();
}
