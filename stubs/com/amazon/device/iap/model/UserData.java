/*
 * Stand-in for Amazon's In-App Purchasing SDK's UserData: the user's marketplace (a country code).
 */
package com.amazon.device.iap.model;

/**
 * Lacks the SDK's getUserId.
 */
public final class UserData {
    private final String marketplace;

    public UserData(String marketplace) {
        this.marketplace = marketplace;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
