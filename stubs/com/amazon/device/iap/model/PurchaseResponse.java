/*
 * Stand-in for Amazon's In-App Purchasing SDK's PurchaseResponse.
 */
package com.amazon.device.iap.model;

/**
 * Unlike the SDK's class, it holds no request ID or user data.
 */
public final class PurchaseResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_PURCHASED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Receipt value;

    public PurchaseResponse(RequestStatus requestStatus, Receipt value) {
        this.requestStatus = requestStatus;
        this.value = value;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Receipt getReceipt() {
        return value;
    }
}
