/*
 * Wraps one BillingClient for the process. Construction starts the connection, and once setup
 * succeeds the SKU details are fetched into a cache and existing purchases are queried. Purchases
 * from that query and from purchase-flow updates both go through processPurchases, which sets the
 * SKU's LiveData to true and then acknowledges or consumes the purchase. isPurchased hands out one
 * shared LiveData per SKU, creating it on demand. launchBillingFlow works only after the details
 * cache holds the SKU. Purchase state is published with postValue, which may be called from any
 * thread.
 */
package com.calbeza.interpreter.billingutils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one connection to Play Billing: knows which of the given SKUs are purchased (a LiveData per
 * SKU) and launches the purchase flow for a SKU.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingDataSource";
    /**
     * Volatile so that the double-checked lock in getInstance sees a fully constructed instance.
     */
    private static volatile BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final List<String> inAppSkus;
    private final List<String> subscriptionSkus;
    /**
     * SKUs whose purchases are consumed rather than acknowledged, which lets them be bought again.
     */
    private final List<String> autoConsumeSkus;
    /**
     * One LiveData per SKU, shared by every observer; entries are added but never removed.
     */
    private final Map<String, MutableLiveData<Boolean>> skuPurchased = new HashMap<>();
    /**
     * Filled only by successful detail queries; launchBillingFlow refuses any SKU that has no
     * entry here.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    private BillingDataSource(Application application, String[] inAppSkus, String[] subscriptionSkus,
                              String[] autoConsumeSkus, Context context) {
        this.inAppSkus = list(inAppSkus);
        this.subscriptionSkus = list(subscriptionSkus);
        this.autoConsumeSkus = list(autoConsumeSkus);
        for (String sku : this.inAppSkus) {
            // Every known SKU starts as not purchased until a purchase query reports otherwise.
            skuPurchased.put(sku, new MutableLiveData<>(false));
        }
        for (String sku : this.subscriptionSkus) {
            skuPurchased.put(sku, new MutableLiveData<>(false));
        }
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // The outcome arrives through onBillingSetupFinished on this same object.
        billingClient.startConnection(this);
    }

    public static BillingDataSource getInstance(Application application, String[] inAppSkus,
                                                String[] subscriptionSkus, String[] autoConsumeSkus,
                                                Context context) {
        // Only the first call's arguments are used; later calls get the same instance whatever
        // they pass.
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    sInstance = new BillingDataSource(application, inAppSkus, subscriptionSkus, autoConsumeSkus, context);
                }
            }
        }
        return sInstance;
    }

    private static List<String> list(String[] skus) {
        // A null array becomes an empty list, which querySkuDetails skips; the list from
        // Arrays.asList is fixed-size.
        return skus == null ? new ArrayList<String>() : Arrays.asList(skus);
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // On any other response code nothing is queried, and every SKU keeps its false state.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails(BillingClient.SkuType.INAPP, inAppSkus);
            querySkuDetails(BillingClient.SkuType.SUBS, subscriptionSkus);
            // One listener serves both purchase queries; a failed response is ignored and leaves
            // earlier states unchanged.
            PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        processPurchases(purchases);
                    }
                }
            };
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesListener);
            // In-app purchases are always queried, while subscriptions are queried only when
            // subscription SKUs were given.
            if (!subscriptionSkus.isEmpty()) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, purchasesListener);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    private void querySkuDetails(String type, List<String> skus) {
        // With no SKUs of this type, no request is sent.
        if (skus.isEmpty()) {
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (SkuDetails details : list) {
                                // Keyed by the SKU string, so a later response for the same SKU
                                // replaces the earlier details.
                                skuDetails.put(details.getSku(), details);
                            }
                        }
                    }
                });
    }

    /**
     * Creates and stores a false LiveData for an unknown SKU, so a caller can observe a SKU before
     * any purchase of it arrives and later updates reach that same object.
     */
    public LiveData<Boolean> isPurchased(String sku) {
        MutableLiveData<Boolean> purchased = skuPurchased.get(sku);
        if (purchased == null) {
            purchased = new MutableLiveData<>(false);
            skuPurchased.put(sku, purchased);
        }
        return purchased;
    }

    /**
     * Asks Play Billing for the purchase flow of the SKU; returns whether the flow was launched. The
     * SKU's details must have come from the store first.
     */
    public boolean launchBillingFlow(Activity activity, String sku) {
        SkuDetails details = skuDetails.get(sku);
        // Needs both a ready client and cached details, and those details exist only after a
        // successful setup and detail query.
        if (details == null || !billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow " + sku + ": billing not ready, no details from the store");
            return false;
        }
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        Log.d(TAG, "launchBillingFlow " + sku + ": " + result.getResponseCode() + " " + result.getDebugMessage());
        // OK means the flow was shown, not that the purchase finished; the outcome arrives later
        // in onPurchasesUpdated.
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Canceled or failed flows, and a null list, change nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases);
        }
    }

    /**
     * Marks each purchased SKU as purchased, then acknowledges the purchase, or consumes it for an
     * auto-consumed SKU.
     */
    private void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Pending and other non-purchased states are skipped, so they are neither marked as
            // owned nor acknowledged.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            boolean consume = false;
            for (String sku : purchase.getSkus()) {
                // Called for its side effect: it creates the LiveData for a SKU not given at
                // construction, so the get below never returns null.
                isPurchased(sku);
                skuPurchased.get(sku).postValue(true);
                // A single auto-consumed SKU makes the whole purchase consumed.
                consume |= autoConsumeSkus.contains(sku);
            }
            if (consume) {
                // Consuming also completes the purchase, so no separate acknowledgement is sent.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String token) {
                                Log.d(TAG, "consumed: " + result.getResponseCode());
                            }
                        });
            } else if (!purchase.isAcknowledged()) {
                // Reached only for purchases not yet acknowledged, so purchases that each query
                // returns again are not acknowledged twice.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                                Log.d(TAG, "acknowledged: " + result.getResponseCode());
                            }
                        });
            }
        }
    }
}
