/*
 * Stand-in for Amazon's In-App Purchasing SDK's FulfillmentResult.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
