// Stand-in for the Google Play in-app billing helper's IabHelper: no billing service is reached
// here, and the answer is UNPAID. Every call answers its listener before returning:
// - startSetup succeeds, so the app's flow runs;
// - queryInventoryAsync answers an inventory with no purchase;
// - launchPurchaseFlow answers a failed IabResult (response 3, billing unavailable) and no Purchase;
// - consumeAsync succeeds only for a purchase the inventory holds, else fails (response 8, not owned);
// - handleActivityResult answers false: no store screen is ever started.
//
// Test hook: IabHelper.setPurchaseForTest(Purchase p). After it, the next launchPurchaseFlow
// answers success with that Purchase (a null sku or developer payload in it filled from the
// launch), and the inventory holds it until it is consumed. setPurchaseForTest(null) forgets the
// pending purchase and empties the inventory. Only a test calls it.
package telvivio.sirez.com.telvivio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    /** Thrown by the real helper while another call is under way; never thrown here. */
    public static class IabAsyncInProgressException extends Exception {
    }

    /** The store's side, shared by all helpers: the purchase a test set, and what is owned. */
    private static Purchase pendingPurchase;
    private static final List<Purchase> owned = new ArrayList<>();

    private final Context context;
    private final String base64PublicKey;
    private boolean debugLogging;
    private boolean disposed;

    /**
     * The key is only kept: no purchase is ever checked against it, unlike the sample helper,
     * whose handleActivityResult verifies signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /** Test hook: the next purchase flow succeeds with this purchase (null: forget and empty). */
    public static synchronized void setPurchaseForTest(Purchase purchase) {
        pendingPurchase = purchase;
        if (purchase == null) {
            owned.clear();
        }
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed || listener == null) {
            return;
        }
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (disposed || listener == null) {
            return;
        }
        Inventory inventory;
        synchronized (IabHelper.class) {
            inventory = new Inventory(owned);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed"), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Nothing checks that startSetup ran; the sample helper throws IllegalStateException when
        // setup has not finished.
        if (disposed) {
            return;
        }
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (pendingPurchase != null) {
                Purchase p = pendingPurchase;
                purchase = new Purchase(
                        p.getSku() != null ? p.getSku() : sku,
                        p.getOrderId(),
                        p.getToken(),
                        p.getDeveloperPayload() != null ? p.getDeveloperPayload() : extraData);
                pendingPurchase = null;
                owned.add(purchase);
            }
        }
        if (listener == null) {
            return;
        }
        if (purchase != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "In-app billing is not available here"), null);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (disposed) {
            return;
        }
        IabResult result = consume(purchase);
        if (listener != null) {
            listener.onConsumeFinished(purchase, result);
        }
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        if (disposed) {
            return;
        }
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        if (listener != null) {
            listener.onConsumeMultiFinished(purchases, results);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * After this, calls return without telling their listener, unlike the sample helper, which
     * throws IllegalStateException once disposed.
     */
    public void disposeWhenFinished() {
        disposed = true;
    }

    private static synchronized IabResult consume(Purchase purchase) {
        if (purchase != null && owned.remove(purchase)) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned");
    }
}
