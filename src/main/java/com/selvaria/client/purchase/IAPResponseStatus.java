/*
 * Outcomes a purchase or query can report; IAPFragment stores purchase lists only on OK and
 * ALREADY_PURCHASED.
 */
package com.selvaria.client.purchase;

public enum IAPResponseStatus {
    OK,
    FAILED,
    ALREADY_PURCHASED,
    CANCELLED,
}
