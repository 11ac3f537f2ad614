// Stand-in for Play Billing's client (the store is not rebuilt). It answers unpaid: the
// connection and every feature are OK, each requested in-app id has details, a purchase flow ends
// USER_CANCELED, and the owned purchases are none unless a test's own call adds one with
// addOwnedPurchase; consuming an owned token answers OK and it is owned no more. Answers are
// posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";
    /**
     * Static, so owned purchases are shared by every client and last between tests unless
     * consumed; the library asks the store instead.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store now holds this purchase for the user. */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public int getConnectionState() {
        return ready ? 2 : 0;
    }

    /**
     * Never calls onBillingServiceDisconnected, which the library calls when the service
     * connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature answers OK here; the library answers FEATURE_NOT_SUPPORTED for a feature the
     * device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return OK;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(OK, details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(OK, details));
    }

    /**
     * Shows no purchase screen and always posts USER_CANCELED with null purchases; the library
     * lets the user pay.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "purchase flow launched for account " + params.obfuscatedAccountId);
        handler.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
        return OK;
    }

    /**
     * Ignores the product type in params and returns every owned purchase; the library queries by
     * type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        Log.i(TAG, "purchases queried: " + purchases.size() + " owned");
        handler.post(() -> responseListener.onQueryPurchasesResponse(OK, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = removed ? OK : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
