/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {

    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    PurchaseResponse(PurchaseRequestStatus status, Receipt receipt) {
        this.status = status;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    /** The receipt of a successful purchase, else null. */
    public Receipt getReceipt() {
        return receipt;
    }
}
