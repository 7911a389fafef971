/*
 * Stand-in for Google Play Billing Library's SkuDetailsParams (3.x API): the products asked for.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /**
         * Ignores the type in this stub; the library keeps it for the query.
         */
        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
