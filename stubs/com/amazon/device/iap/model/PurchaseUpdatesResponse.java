/*
 * Stand-in for Amazon's In-App Purchasing SDK's PurchaseUpdatesResponse.
 */
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final List<Receipt> value;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> value) {
        this.requestStatus = requestStatus;
        this.value = value;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Lacks the SDK's hasMore(); all receipts come in one response.
     */
    public List<Receipt> getReceipts() {
        return value;
    }
}
