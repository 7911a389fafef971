/*
 * Stand-in for Amazon's In-App Purchasing SDK's ProductDataResponse.
 */
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Map<String, Product> value;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> value) {
        this.requestStatus = requestStatus;
        this.value = value;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    /**
     * Lacks the SDK's getUnavailableSkus, so unknown SKUs are simply absent.
     */
    public Map<String, Product> getProductData() {
        return value;
    }
}
