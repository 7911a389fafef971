/*
 * Stand-in for Google Play Billing Library's BillingClient (3.x API); no store is reached. Its
 * store knows only the products that a test's own call puts in its catalogue, it connects at
 * once, and a purchase answers unpaid (USER_CANCELED) unless a test's own call lets the next one
 * pay. Owned purchases stay until consumed. Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * Only five codes, with the library's values; the library also defines others such as ERROR
     * and BILLING_UNAVAILABLE.
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /**
     * Only INAPP here, while the library also has SUBS; queryPurchases ignores the type anyway.
     */
    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePays = false;
    private static int purchaseCount = 0;

    /** A test's own call: the store sells this product. */
    public static void putInCatalogue(String sku, String title, String description, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, title, description, priceAmountMicros, currencyCode));
    }

    /** A test's own call: the next purchase is paid. */
    public static void letNextPurchasePay() {
        nextPurchasePays = true;
    }

    /** A test's own call: an empty store, nothing owned. */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
        nextPurchasePays = false;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() checks neither this call nor the listener, whereas the
         * library's build() throws IllegalArgumentException when either is missing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * Marks the client ready before the callback is posted, so isReady() is true at once;
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        mainThread.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        final BillingResult result = result(BillingResponseCode.OK);
        mainThread.post(() -> detailsListener.onSkuDetailsResponse(result, ready ? found : null));
    }

    /**
     * Unlike the library, no purchase screen opens: the outcome is decided here and posted to the
     * PurchasesUpdatedListener, and the return is OK whenever connected, even for
     * ITEM_ALREADY_OWNED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.getSkuDetails().getSku();
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        if (owned.containsKey(sku)) {
            result = result(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else if (nextPurchasePays) {
            Purchase purchase = new Purchase(sku, sku + ":" + (++purchaseCount));
            owned.put(sku, purchase);
            purchases.add(purchase);
            result = result(BillingResponseCode.OK);
        } else {
            result = result(BillingResponseCode.USER_CANCELED);
        }
        nextPurchasePays = false;
        mainThread.post(() -> listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), ready ? new ArrayList<>(owned.values()) : null);
    }

    private Purchase ownedWithToken(String purchaseToken) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        if (ready && purchase != null) {
            purchase.acknowledged = true;
        }
        final BillingResult result = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainThread.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(final ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = ownedWithToken(params.getPurchaseToken());
        if (ready && purchase != null) {
            owned.remove(purchase.getSku());
        }
        final BillingResult result = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainThread.post(() -> consumeListener.onConsumeResponse(result, params.getPurchaseToken()));
    }
}
