/*
 * Stand-in for Amazon's In-App Purchasing SDK's PurchasingService; no store is reached. Its store
 * knows only the products that a test's own call puts in its catalogue, a purchase answers FAILED
 * (unpaid) unless a test's own call lets the next one pay, and fulfilling a consumable's receipt
 * uses it up. Responses reach the registered listener on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Set<String> consumables = new HashSet<>();
    private static final Map<String, Receipt> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePays = false;
    private static int receiptCount = 0;
    private static PurchasingListener listener;

    /** A test's own call: the store sells this product at this amount. */
    public static void putInCatalogue(String sku, String title, String description, String amount, boolean consumable) {
        catalogue.put(sku, new Product(sku, title, description, amount));
        if (consumable) {
            consumables.add(sku);
        }
    }

    /** A test's own call: the next purchase is paid. */
    public static void letNextPurchasePay() {
        nextPurchasePays = true;
    }

    /** A test's own call: an empty store, nothing owned. */
    public static void clearStore() {
        catalogue.clear();
        consumables.clear();
        owned.clear();
        nextPurchasePays = false;
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    /**
     * The context is ignored here; only the listener is kept, replacing any earlier one.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** The user's marketplace is the device's country. */
    public static void getUserData() {
        final UserData userData = new UserData(Locale.getDefault().getCountry());
        answer(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData)));
    }

    public static void getProductData(Set<String> skus) {
        final Map<String, Product> found = new LinkedHashMap<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                found.put(sku, catalogue.get(sku));
            }
        }
        answer(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found)));
    }

    public static void purchase(String sku) {
        PurchaseResponse.RequestStatus status;
        Receipt receipt = null;
        if (!catalogue.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (owned.containsKey(sku)) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (nextPurchasePays) {
            receipt = new Receipt("receipt-" + (++receiptCount), sku);
            owned.put(sku, receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED;
        }
        nextPurchasePays = false;
        final PurchaseResponse response = new PurchaseResponse(status, receipt);
        answer(() -> listener.onPurchaseResponse(response));
    }

    /**
     * reset is ignored: every owned receipt comes back each time, whereas the SDK with reset false
     * returns only receipts changed since the previous call.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(owned.values()));
        answer(() -> listener.onPurchaseUpdatesResponse(response));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        for (Receipt receipt : new ArrayList<>(owned.values())) {
            if (receipt.getReceiptId().equals(receiptId) && fulfillmentResult == FulfillmentResult.FULFILLED && consumables.contains(receipt.getSku())) {
                owned.remove(receipt.getSku());
            }
        }
    }
}
