/*
 * Stand-in for Amazon's In-App Purchasing SDK's Product: a product in the stand-in store's
 * catalogue. Its price is the amount formatted for the device's locale.
 */
package com.amazon.device.iap.model;

import java.math.BigDecimal;
import java.text.NumberFormat;

public final class Product {
    private final String sku;
    private final String title;
    private final String description;
    private final String amount;

    public Product(String sku, String title, String description, String amount) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.amount = amount;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Formats the stored amount with the default locale's currency, whereas the SDK gives the
     * price string sent by the Appstore.
     */
    public String getPrice() {
        return NumberFormat.getCurrencyInstance().format(new BigDecimal(amount));
    }
}
