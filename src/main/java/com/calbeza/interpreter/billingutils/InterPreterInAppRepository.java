/*
 * Links the remove-ads product to the preferences and gives static access to the billing source.
 * The constructor stores the source in a static field and observes the remove-ads LiveData, so the
 * static isPurchased and buySku work only after one instance has been constructed.
 */
package com.calbeza.interpreter.billingutils;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.zenvilio.persistence.PreferenceManager;
import com.zenvilio.utils.Constants;

/**
 * The app's in-app products on top of BillingDataSource. A remove-ads purchase is recorded in the
 * preferences, which the screens read.
 */
public class InterPreterInAppRepository {

    public static final String[] INAPP_SKUS = {Constants.REMOVE_ADDS_SKU};

    private static BillingDataSource billingDataSource;

    public InterPreterInAppRepository(BillingDataSource billingDataSource, final PreferenceManager preferenceManager) {
        InterPreterInAppRepository.billingDataSource = billingDataSource;
        // observeForever has no lifecycle owner and nothing here removes the observer; only true
        // is acted on, so a false value never clears the flag.
        billingDataSource.isPurchased(Constants.REMOVE_ADDS_SKU).observeForever(new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean purchased) {
                if (purchased) {
                    preferenceManager.setAddRemoved();
                }
            }
        });
    }

    public static LiveData<Boolean> isPurchased(String sku) {
        return billingDataSource.isPurchased(sku);
    }

    public static void buySku(Activity activity, String sku) {
        billingDataSource.launchBillingFlow(activity, sku);
    }
}
