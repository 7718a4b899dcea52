// Stand-in for the Play in-app billing v3 AIDL interface. Stub.asInterface returns the binder's own
// local IInAppBillingService when it has one (a test's), otherwise a service that answers unpaid.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            // A null binder gives the unpaid service here, whereas the AIDL-generated asInterface
            // returns null for it.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            return new Stub() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle b = new Bundle();
                    b.putInt("RESPONSE_CODE", 0); // OK, nothing owned
                    b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return b;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle b = new Bundle();
                    b.putInt("RESPONSE_CODE", 3); // BILLING_UNAVAILABLE, no BUY_INTENT
                    return b;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
