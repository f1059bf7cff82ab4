/*
 * Result of a purchase update. The list constructor sets status OK; the status constructor leaves
 * the list null.
 */
package com.selvaria.client.purchase;

import java.util.List;

public class IAPPurchasesResponse {
    private List<IAPPurchase> purchaseList;
    private IAPResponseStatus status;

    IAPPurchasesResponse(IAPResponseStatus status) {
        this.status = status;
    }

    IAPPurchasesResponse(List<IAPPurchase> purchaseList) {
        this.status = IAPResponseStatus.OK;
        this.purchaseList = purchaseList;
    }

    public IAPResponseStatus getStatus() {
        return status;
    }

    /**
     * Status can change after construction, so a response built with a list may carry a status
     * other than OK.
     */
    public void setStatus(IAPResponseStatus status) {
        this.status = status;
    }

    public List<IAPPurchase> getPurchaseList() {
        return purchaseList;
    }
}
