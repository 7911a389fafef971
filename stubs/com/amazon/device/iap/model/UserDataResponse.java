/*
 * Stand-in for Amazon's In-App Purchasing SDK's UserDataResponse.
 */
package com.amazon.device.iap.model;

/**
 * Unlike the SDK's class, it holds no request ID.
 */
public final class UserDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final UserData value;

    public UserDataResponse(RequestStatus requestStatus, UserData value) {
        this.requestStatus = requestStatus;
        this.value = value;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return value;
    }
}
