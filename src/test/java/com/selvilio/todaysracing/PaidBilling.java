package com.selvilio.todaysracing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.selvilio.todaysracing.util.Constants;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: a paid in-app billing service. It owns the premium subscription when made with
 * {@code owned}; getBuyIntent answers OK with a BUY_INTENT, and purchaseResult() is what the
 * purchase screen hands back. Only test code hands it to the app: call install() before AppDriver.start().
 */
public class PaidBilling extends IInAppBillingService.Stub {

    public static final String SKU_PREMIUM = "premium_subscription";

    private final boolean mOwned;

    public PaidBilling(boolean owned) {
        mOwned = owned;
    }

    /** Makes bindService hand this service to the app (Robolectric resets it after each test). */
    public static PaidBilling install(boolean owned) {
        PaidBilling billing = new PaidBilling(owned);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        return billing;
    }

    /** The data Play hands back to onActivityResult after a completed purchase. */
    public static Intent purchaseResult() {
        return new Intent().putExtra("RESPONSE_CODE", Constants.BILLING_RESPONSE_RESULT_OK);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        if (mOwned) {
            items.add(SKU_PREMIUM);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", Constants.BILLING_RESPONSE_RESULT_OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", Constants.BILLING_RESPONSE_RESULT_OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
        return b;
    }
}
