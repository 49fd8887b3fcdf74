/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {

    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final Offset offset;
    private final boolean more;

    PurchaseUpdatesResponse(PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
            Set<String> revokedSkus, Offset offset, boolean more) {
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.offset = offset;
        this.more = more;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }

    /** Where the next request for updates goes on from. */
    public Offset getOffset() {
        return offset;
    }

    /** Whether more updates wait past getOffset(). */
    public boolean isMore() {
        return more;
    }
}
