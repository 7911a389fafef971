/*
 * Stand-in for Google Play Billing Library's SkuDetailsResponseListener (3.x API).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
