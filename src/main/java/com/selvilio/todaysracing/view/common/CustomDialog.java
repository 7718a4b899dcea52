/*
 * Shows an alert that offers the premium subscription. Its positive button calls onBuyNowClicked
 * on the parent fragment with Constants.PREMIUM_PURCHASE as the dialog id, and cancel only closes
 * the dialog.
 */
package com.selvilio.todaysracing.view.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.util.Constants;

/**
 * Offers the premium subscription. "Buy now" is reported to the parent fragment, which implements
 * OnBuyNowClickListener.
 */
public class CustomDialog extends DialogFragment {

    public static interface OnBuyNowClickListener {
        void onBuyNowClicked(int dialogId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_purchase_premium)
                .setMessage(R.string.dialog_premium_message)
                .setPositiveButton(R.string.dialog_buy_now, new DialogInterface.OnClickListener() {
                    // The cast requires the parent fragment to implement OnBuyNowClickListener, so
                    // this dialog must be shown through that fragment's child fragment manager;
                    // otherwise the tap throws ClassCastException.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnBuyNowClickListener) getParentFragment()).onBuyNowClicked(Constants.PREMIUM_PURCHASE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
