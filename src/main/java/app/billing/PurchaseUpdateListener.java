/*
 * Receives Play Billing purchase-update callbacks and holds an enabled flag fixed at construction;
 * purchase results are not acted on here.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * 구매 상태 이벤트 리스너
 */
public final class PurchaseUpdateListener implements PurchasesUpdatedListener {

    /**
     * Final, so it cannot change after construction.
     */
    public final boolean enabled;


    public PurchaseUpdateListener(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Neither billingResult nor purchases is read.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

}
