/*
 * Receives billing events for the main screen. A purchase, or restored history, that includes the
 * pro product sets the IsPro preference and refreshes the note list; other products are ignored.
 * Errors are only logged, and initialization marks billing as ready on the activity.
 */
package com.ralvatec.bluenote;

import com.crashlytics.android.Crashlytics;

class PurchaseListener implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

    private static final String PRO_SKU = "com.ralvatec.bluenote.pro";

    final MainActivity activity;

    PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductPurchased(String s, com.anjlab.android.iab.v3.TransactionDetails transactionDetails) {
        if (!PRO_SKU.equals(s)) {
            return;
        }
        activity.showToast("Thank you");
        activity.preferences.edit().putBoolean("IsPro", true).apply();
        activity.refreshNoteList();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Every owned product is checked; only the pro product saves the flag and refreshes the
        // list.
        for (String sku : activity.licenseChecker.listOwnedProducts()) {
            if (PRO_SKU.equals(sku)) {
                activity.preferences.edit().putBoolean("IsPro", true).apply();
                activity.refreshNoteList();
            }
        }
    }

    @Override
    public void onBillingError(int i, Throwable throwable) {
        // Only the throwable is logged; the error code i is dropped.
        Crashlytics.logException(throwable);
    }

    @Override
    public void onBillingInitialized() {
        activity.billingReady = true;
    }
}
