package com.ralvatec.bluenote;

import com.crashlytics.android.Crashlytics;

class PurchaseListener implements com.b.a.a.a.e {

    private static final String PRO_SKU = "com.ralvatec.bluenote.pro";

    final MainActivity activity;

    PurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String s, com.b.a.a.a.h transactionDetails) {
        if (!PRO_SKU.equals(s)) {
            return;
        }
        activity.showToast("Thank you");
        activity.preferences.edit().putBoolean("IsPro", true).apply();
        activity.refreshNoteList();
    }

    @Override
    public void a() {
        for (String sku : activity.licenseChecker.e()) {
            if (PRO_SKU.equals(sku)) {
                activity.preferences.edit().putBoolean("IsPro", true).apply();
                activity.refreshNoteList();
            }
        }
    }

    @Override
    public void a(int i, Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    @Override
    public void b() {
        activity.billingReady = true;
    }
}
